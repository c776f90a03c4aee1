/*
 * Entity types of the art effects (surge, beam, spike, vfx), registered on the mod bus.
 */
package com.bk.arts.vfx.registry;

import com.bk.arts.vfx.entity.BeamEntity;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.VfxEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class WAEntities {
    /**
     * The namespace gives each type's registry id, such as bks_weapon_arts:surge.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "bks_weapon_arts");

    /**
     * Each builder runs only when the deferred register fires, so SURGE and the other holders have
     * no value before registration. Surge, beam and vfx get a 0.5 × 0.5 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SurgeEntity>> SURGE = ENTITIES.register("surge",
            () -> EntityType.Builder.<SurgeEntity>of(SurgeEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).build("surge"));
    public static final DeferredHolder<EntityType<?>, EntityType<BeamEntity>> BEAM = ENTITIES.register("beam",
            () -> EntityType.Builder.<BeamEntity>of(BeamEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).build("beam"));
    /**
     * Spikes are twice as tall as they are wide (0.5 wide, 1.0 tall).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpikeEntity>> SPIKE = ENTITIES.register("spike",
            () -> EntityType.Builder.<SpikeEntity>of(SpikeEntity::new, MobCategory.MISC).sized(0.5F, 1.0F).build("spike"));
    public static final DeferredHolder<EntityType<?>, EntityType<VfxEntity>> VFX = ENTITIES.register("vfx",
            () -> EntityType.Builder.<VfxEntity>of(VfxEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).build("vfx"));

    private WAEntities() {}

    /**
     * Must be given the mod event bus during mod construction, or none of the four types is
     * registered and the holders never resolve.
     */
    public static void register(IEventBus bus) { ENTITIES.register(bus); }
}
