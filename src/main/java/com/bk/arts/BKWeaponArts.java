/*
 * The mod's start: the host constructs it with the mod event bus. It registers the mod's sounds,
 * entity types, data component, payloads and clips, and hooks the parts the host reaches through
 * events: held stances each player tick and when motions are chosen, the vacuum blade trail when
 * a client patch begins an animation, and the effect maps cleared when the server stops.
 */
package com.bk.arts;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterStances;
import com.bk.arts.network.RosterStancePacket;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.effect.DestinedDeathAftermath;
import com.bk.arts.vfx.effect.DestinedDeathTrail;
import com.bk.arts.vfx.effect.IgnitionArt;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.VacuumBladeParticles;
import com.bk.arts.vfx.registry.WAEntities;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import yesman.epicfight.api.animation.AnimationBeginEvent;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@Mod(BKWeaponArts.MODID)
public final class BKWeaponArts {
    public static final String MODID = "bks_weapon_arts";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public BKWeaponArts(IEventBus bus) {
        ReviewedIgnitionSounds.register(bus);
        ReviewedSkillSounds.register(bus);
        WAEntities.register(bus);
        ArtDataComponents.register(bus);
        bus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            RosterStancePacket.register(event);
            FlightPacket.register(event);
        });
        bus.addListener(AnimationManager.AnimationRegistryEvent.class, RosterAnimations::register);
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) RosterStances.updateDirection(player);
        });
        ServerPlayerPatch.livingMotionOverride = RosterStances::override;
        NeoForge.EVENT_BUS.addListener(AnimationBeginEvent.class, event -> {
            if (event.getPatch().getOriginal().level().isClientSide) {
                VacuumBladeParticles.started(event.getPatch(), event.getAnimation().registryName());
            }
        });
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> {
            IgnitionArt.clear();
            DestinedDeathAftermath.clear();
            DestinedDeathTrail.clear();
        });
    }
}
