/*
 * Data-component registry: ART is the art id stamped on one weapon stack.
 */
package com.bk.arts.registry;

import com.bk.arts.BKWeaponArts;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * TYPES only collects the ART entry; it becomes a real registry entry once register attaches TYPES
 * to the mod bus, as the mod constructor does, and ART resolves only after that registration runs.
 */
public final class ArtDataComponents {
    private static final DeferredRegister<DataComponentType<?>> TYPES =
            DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, BKWeaponArts.MODID);

    /**
     * The persistent codec saves the art id with the stack, and the network codec sends it to
     * clients so both sides read the same id.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ART =
            TYPES.register("art", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

    private ArtDataComponents() {}

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
