/*
 * Casts the consort release surges from the first timeline row of the clip. It checks that they
 * hurt a target in front but not one behind a wall, and that an unloaded chunk on the path stops
 * the graph. cast wraps ConsortSurges.cast with the glint school, mid tier and 5 damage, and
 * bursts counts flight packets whose f0 is 7.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.Example;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class ConsortSurgesTest {
    static final String CLIP = "biped_weapon_skill_consort_release";
    final ServerLevel level = Example.world();
    final ServerPlayer caster = Example.wielder(level, 0, -10);
    final ServerPlayerPatch patch = new ServerPlayerPatch(caster);
    final Mob front = Example.target(level, 0, Example.FLOOR, -5);
    final JsonObject row = RosterAnimations.timeline().clip(CLIP).effects().get(0).args().getAsJsonObject("row");

    boolean cast(String profile) {
        return ConsortSurges.cast(level, caster, CLIP, 1, row, SkillFx.spec(School.GLINT, FlightSpec.Tier.MID, 1f, 0, 0),
                5f, EffectCombatProfile.named(profile), false);
    }

    long bursts() {
        return level.packets.stream().filter(p -> p instanceof FlightPacket f && f.f0() == 7f).count();
    }

    @Test
    void releaseClipLaunchesSourcesThatHurtInFrontButNotBehindAWall() {
        level.addFreshEntity(caster);
        // Stone one block above the floor at x 1 to 4, z −3, shields the walled target at x 2.1
        // from the sources.
        for (int x = 1; x <= 4; x++) level.setBlock(new BlockPos(x, Example.FLOOR + 1, -3), Blocks.STONE.defaultBlockState(), 3);
        Mob walled = Example.target(level, 2.1, Example.FLOOR, 0);
        // Both direct casts return false: the first before the clip plays, the second under
        // another profile while it plays. The damage checked later follows the clip being started.
        assertFalse(cast("consort_surge"));
        patch.getAnimator().playAnimation(RosterAnimations.byName(CLIP), 0);
        assertFalse(cast("ignition_seed"));
        Example.tick(level, 40);
        assertEquals(20f - 1.4f, front.getHealth(), 1e-4);
        assertEquals(20f, walled.getHealth());
        // The walled source ends on a side face: no child. The other two burst, one explosion cue.
        assertEquals(2, bursts());
        assertEquals(1, level.sounds.size());
    }

    @Test
    void anUnloadedChunkOnThePathHaltsTheGraph() {
        level.addFreshEntity(caster);
        level.unloadChunk(0, 0);
        patch.getAnimator().playAnimation(RosterAnimations.byName(CLIP), 0);
        Example.tick(level, 40);
        // The front target at z −5 lies in chunk (0, −1), outside the unloaded chunk (0, 0) that
        // covers z 0 to 15, so its hit still lands while no burst or sound follows.
        assertEquals(20f - 1.4f, front.getHealth(), 1e-4);
        assertEquals(0, bursts());
        assertEquals(0, level.sounds.size());
    }
}
