/*
 * Keeps a per-player record of a held stance and turns it into animation overrides. The server
 * path enters, leaves and updates a stance and syncs each change to clients through
 * RosterStancePacket; the client path writes the same map through setClient and clearClient.
 * override reads the map whenever living motions are chosen.
 */
package com.bk.arts.art;

import com.bk.arts.network.RosterStancePacket;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtStamp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Held stances: which art each player is holding and in which direction he moves. While a stance
 * is held and the main-hand item carries that art, idle plays the stance's hold clip and the
 * walking motions play its directional walk clip.
 */
public final class RosterStances {
    /** Which art each player is holding (UUID → held art and direction). */
    private static final Map<UUID, Held> HELD = new ConcurrentHashMap<>();

    private RosterStances() {
    }

    /**
     * Immutable pair; a direction change stores a new record instead of editing one.
     */
    public record Held(String art, String direction) {
    }

    public static void setClient(UUID player, String art, String direction) {
        // An empty art, as sent by leave, removes the player's entry instead of storing it.
        if (art.isEmpty()) {
            HELD.remove(player);
        } else {
            HELD.put(player, new Held(art, direction));
        }
    }

    public static Held held(LivingEntity entity) {
        // Null for a null entity or for one holding no stance.
        return entity == null ? null : HELD.get(entity.getUUID());
    }

    public static void clearClient() {
        HELD.clear();
    }

    /** Enter a stance facing forward and sync it. */
    public static void enter(ServerPlayer player, String art) {
        // A new stance always starts as forward and replaces any earlier stance without a separate
        // leave.
        Held held = new Held(art, "forward");
        HELD.put(player.getUUID(), held);
        sync(player, held);
    }

    public static void leave(ServerPlayer player) {
        // A player not in a stance gets no packet.
        if (HELD.remove(player.getUUID()) == null) {
            return;
        }
        // an empty art tells the clients the stance is gone
        sync(player, new Held("", "forward"));
    }

    private static void sync(ServerPlayer player, Held held) {
        // Clients are told first, then the server patch is asked to re-evaluate its motions for
        // the current item, so the change is picked up at once.
        RosterStancePacket.sync(player, held.art(), held.direction());
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null) {
            patch.modifyLivingMotionByCurrentItem();
        }
    }

    /**
     * Derives the held player's movement direction relative to his facing and syncs only changes.
     */
    public static void updateDirection(ServerPlayer player) {
        Held held = held(player);
        if (held == null) {
            return;
        }
        // Horizontal velocity is projected onto (cos yaw, sin yaw) into leftward and onto (−sin
        // yaw, cos yaw) into ahead. Example at yaw 0: velocity (0.1, 0, 0) gives leftward 0.1 and
        // ahead 0, so the result is left; velocity (0, 0, 0.1) gives leftward 0 and the result
        // stays forward.
        Vec3 velocity = player.getDeltaMovement();
        double yawRadians = Math.toRadians(player.getYRot());
        double leftward = velocity.x * Math.cos(yawRadians) + velocity.z * Math.sin(yawRadians);
        double ahead = -velocity.x * Math.sin(yawRadians) + velocity.z * Math.cos(yawRadians);
        String direction;
        // leftward must exceed 0.015 and also 0.8 of |ahead|. Otherwise, including when standing
        // still, the direction is forward.
        if (Math.abs(leftward) > 0.015 && Math.abs(leftward) > Math.abs(ahead) * 0.8) {
            direction = leftward > 0 ? "left" : "right";
        } else {
            direction = "forward";
        }
        // Only a changed direction is stored and synced, so steady movement sends no packets.
        if (!direction.equals(held.direction())) {
            Held updated = new Held(held.art(), direction);
            HELD.put(player.getUUID(), updated);
            sync(player, updated);
        }
    }

    /**
     * The motion override — null = none. It applies only while the main-hand item carries the
     * held art.
     */
    public static Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> override(
            LivingEntity entity,
            Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> motions) {
        Held held = held(entity);
        if (held == null) {
            return null;
        }
        // No profile or no hold clip means the art has no stance to show.
        RosterArtControls.Profile profile = RosterArtControls.profile(held.art());
        if (profile == null || profile.hold() == null) {
            return null;
        }
        // only the art carried by the current item may hold
        String source = PortableArts.redirect(ArtStamp.get(entity.getMainHandItem()));
        // Example: holding muleta requires the item's redirected stamp to equal
        // bks_weapon_arts:muleta.
        if (!("bks_weapon_arts:" + held.art()).equals(source)) {
            return null;
        }
        AnimationManager.AnimationAccessor stance = RosterAnimations.stage(held.art(), profile.hold());
        // direction-keyed walk clip, falling back to forward, then to the hold clip
        String directional = profile.walks().getOrDefault(held.direction(), profile.walks().get("forward"));
        AnimationManager.AnimationAccessor walk = directional == null
                ? stance : RosterAnimations.stage(held.art(), directional);
        // For muleta with no walk entry, the shared muletaWalk clip replaces the hold clip when
        // that clip exists.
        if (directional == null && "muleta".equals(held.art())
                && RosterAnimations.muletaWalk() != null) {
            walk = RosterAnimations.muletaWalk();
        }
        if (stance == null || walk == null) {
            return null;
        }
        // keep the given motions, then pin idle and every walking motion
        Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> overrides = new HashMap<>();
        // The given map is copied, never changed, and may be null.
        if (motions != null) {
            overrides.putAll(motions);
        }
        overrides.put(LivingMotions.IDLE, stance);
        // SNEAK is pinned too, so sneaking also plays the stance walk.
        for (LivingMotion moving : List.of(LivingMotions.WALK, LivingMotions.CHASE,
                LivingMotions.RUN, LivingMotions.SNEAK)) {
            overrides.put(moving, walk);
        }
        return overrides;
    }
}
