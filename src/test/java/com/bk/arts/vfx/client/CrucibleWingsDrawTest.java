/*
 * Drives the crucible wings clip on a server player and its client copy in step, renders frames
 * into a recording buffer, and checks when the wing quads appear, how their alpha ramps, and that
 * nothing else adds quads. play starts a clip on both sides, and frameAt ticks both worlds up to a
 * target tick before it renders. Because they share the ticks counter, frame requests must come in
 * non-decreasing tick order.
 */
package com.bk.arts.vfx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.ClientJobs;
import com.bk.arts.example.Example;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.entity.BeamStyle;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.SurgeShape;
import com.bk.arts.vfx.entity.VfxEntity;

import java.util.stream.StreamSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class CrucibleWingsDrawTest {
    private static final String WINGS = "biped_weapon_skill_crucible_wings_attack1";
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0, 0);
    private final ServerPlayerPatch server = new ServerPlayerPatch(wielder);
    private final LivingEntityPatch<Player> local = ClientJobs.client(level, wielder);
    /**
     * Ticks already advanced by frameAt; it persists across calls within a test, so asking for an
     * earlier tick renders without advancing.
     */
    private int ticks;

    private void play(String clip) {
        server.getAnimator().playAnimation(RosterAnimations.byName(clip), 0);
        local.getAnimator().playAnimation(RosterAnimations.byName(clip), 0);
    }

    /**
     * Advances the server level and the client one tick each until ticks reaches tick, then
     * renders one frame at partial tick 1 into a fresh recording, so quadCount reflects only that
     * frame.
     */
    private MultiBufferSource.Recording frameAt(int tick) {
        for (; ticks < tick; ticks++) {
            Example.tick(level, 1);
            mc.tick();
        }
        MultiBufferSource.Recording buffers = MultiBufferSource.recording();
        mc.renderFrame(1f, buffers);
        return buffers;
    }

    @Test
    void wingsFadeInOpenAndFadeOut() {
        play(WINGS);
        // Tick 2 falls before the window. At tick 5 the wings draw their 48 quads at half alpha in
        // the solid glass type, they reach full alpha by tick 30, and they fade to 0.2 by tick 58.
        assertEquals(0, frameAt(2).quadCount());
        MultiBufferSource.Recording fadingIn = frameAt(5);
        assertEquals(48, fadingIn.quadCount());
        assertEquals(0.5f, fadingIn.vertices.get(0).a, 1e-4);
        assertEquals(VfxRenderTypes.solidGlass(), fadingIn.vertices.get(0).type);
        assertEquals(1f, frameAt(30).vertices.get(0).a, 1e-4);
        assertEquals(0.2f, frameAt(58).vertices.get(0).a, 1e-4);
    }

    @Test
    void nothingBeforeOrAfterTheWindowAndTheFollowerLeavesWithTheClip() {
        play(WINGS);
        // The window opens between ticks 3 and 4 and has closed by tick 60; by tick 66 the
        // follower entity is gone from the client level.
        assertEquals(0, frameAt(3).quadCount());
        assertEquals(48, frameAt(4).quadCount());
        assertEquals(0, frameAt(60).quadCount());
        frameAt(66);
        assertTrue(StreamSupport.stream(mc.level.getAllEntities().spliterator(), false).noneMatch(e -> e instanceof VfxEntity));
    }

    @Test
    void nothingForAnotherClipOrOtherEffectEntities() {
        play("biped_greatsword_weapon_art_vacuum_slash");
        assertEquals(0, frameAt(10).quadCount());
        // Started at tick 10, so the frame at tick 20 is ten ticks into the wings clip; the other
        // effect entities spawned beside it leave the count at exactly 48.
        play(WINGS);
        Vec3 at = new Vec3(2, Example.FLOOR, 2);
        Bursts.core(level, at, 1, 2, 0xFFFFFF, 40);
        Bursts.surge(level, at, SurgeShape.CRESCENT, SurgePalette.ASH, 0, 0, 0).lifetime(40).spawn();
        Bursts.beam(level, wielder, at, BeamStyle.SHAFT, SurgePalette.ASH, 0, 0).lifetime(40).spawn();
        Bursts.floatingShard(level, at, "minecraft:stone", 1, 0.2f, 40, 2, 2);
        assertEquals(48, frameAt(20).quadCount());
    }
}
