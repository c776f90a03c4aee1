/*
 * Tests for RosterStances: entering and leaving a held stance, installing its animation overrides,
 * reporting the walk direction, and writing the client-side map from a packet. Each test gets a
 * fresh world and a player at the origin with an Epic Fight patch. Every RosterStancePacket the
 * server sends is recorded in level.packets, and the tests compare that list against packets built
 * by sent().
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.example.Example;
import com.bk.arts.example.StanceJobs;
import com.bk.arts.network.RosterStancePacket;
import com.bk.arts.scroll.ArtStamp;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class RosterStancesTest {
    private final ServerLevel level = Example.world();
    private final ServerPlayer player = Example.wielder(level, 0, 0);
    private final ServerPlayerPatch patch = new ServerPlayerPatch(player);

    /**
     * Puts an iron sword stamped with the given art id into the main hand.
     */
    private void hold(String art) {
        player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(new ItemStack(StanceJobs.weapon("minecraft:iron_sword")), art));
    }

    /**
     * Sets the velocity and runs a single direction update, so each call is one reading.
     */
    private void move(double x, double z) {
        player.setDeltaMovement(new Vec3(x, 0, z));
        RosterStances.updateDirection(player);
    }

    private RosterStancePacket sent(String art, String direction) {
        return new RosterStancePacket(player.getUUID(), art, direction);
    }

    @Test
    void heldStanceWalksWithTheStampedWeaponThenLeaves() {
        hold("bks_weapon_arts:muleta");
        // Entering sends the first packet, ("muleta", "forward").
        RosterStances.enter(player, "muleta");
        player.setDeltaMovement(new Vec3(0.2, 0, 0));
        // One tick with +X velocity while facing +Z reads as "left". That sends the second packet
        // and swaps RUN to the walk_left animation.
        Example.tick(level, 1);
        assertSame(RosterAnimations.byName("biped_muleta_hold"), patch.getLivingAnimations().get(LivingMotions.IDLE));
        assertSame(RosterAnimations.byName("biped_muleta_walk_left"), patch.getLivingAnimations().get(LivingMotions.RUN));
        RosterStances.leave(player);
        // The second leave sends nothing more: only one ("", "forward") packet is expected.
        RosterStances.leave(player);
        assertEquals(List.of(sent("muleta", "forward"), sent("muleta", "left"), sent("", "forward")), level.packets);
        assertNull(RosterStances.held(player));
        assertTrue(patch.getLivingAnimations().isEmpty());
    }

    @Test
    void overrideOnlyWhileTheMainHandCarriesTheHeldArt() {
        hold("bks_weapon_arts:stance");
        RosterStances.enter(player, "muleta");
        // An item stamped with a different art installs no overrides, even while the stance is
        // held.
        assertTrue(patch.getLivingAnimations().isEmpty());
        hold("bks_weapon_arts:portable_muleta");
        RosterStances.enter(player, "muleta");
        assertSame(RosterAnimations.byName("biped_muleta_walk_forward"), patch.getLivingAnimations().get(LivingMotions.WALK));
    }

    @Test
    void steadyMovementSendsNothingAndAChangeSendsOneUpdate() {
        move(0.2, 0);
        RosterStances.enter(player, "muleta");
        // Packets sent while entering are dropped, so only direction changes are counted from here
        // on.
        level.packets.clear();
        move(0, 0.2);
        move(0.01, 0);
        move(0.1, 0.2);
        // A sideways reading of 0.01 and mixed forward readings send nothing.
        assertTrue(level.packets.isEmpty());
        move(0.1, 0);
        move(0.12, 0.05);
        // Two readings with +X velocity produce exactly one "left" update, not one per reading.
        assertEquals(List.of(sent("muleta", "left")), level.packets);
        // At yaw 90 the player faces -X, so -Z velocity reads as right and +Z as left, each
        // sending one update.
        player.setYRot(90);
        move(0, -0.1);
        move(0, 0.1);
        assertEquals(List.of(sent("muleta", "left"), sent("muleta", "right"), sent("muleta", "left")), level.packets);
    }

    @Test
    void stancePacketWritesTheClientMap() {
        RosterStancePacket.sync(player, "muleta", "left");
        assertEquals(new RosterStances.Held("muleta", "left"), RosterStances.held(player));
        // An empty art name clears the entry, so held() goes back to null.
        RosterStancePacket.sync(player, "", "forward");
        assertNull(RosterStances.held(player));
    }
}
