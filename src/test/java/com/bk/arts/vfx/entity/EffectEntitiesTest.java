/*
 * Spawns wave, surge and beam entities through Bursts in front of a wielder at z -12. The tests
 * check mob health, entity removal, impact callbacks and beam state. wall fills a stone slab 5
 * blocks wide and 4 high at a chosen z, and tests use it to stop the entities. Beam tests play the
 * vacuum slash clip first, because the beam follows that clip's release: it is discarded when
 * another clip cuts the release or when its owner is gone.
 */
package com.bk.arts.vfx.entity;

import static com.bk.arts.example.Example.FLOOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.example.Example;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.WeaponDirection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class EffectEntitiesTest {
    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0, -12);

    private void wall(int z) {
        // The wall covers x from -2 to 2 and y from FLOOR to FLOOR + 3.
        for (int x = -2; x <= 2; x++) for (int y = FLOOR; y < FLOOR + 4; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @Test
    void waveCutsTargetsOnItsPathAndDetonatesAtTheWallInTheCapturedFrame() {
        wall(4);
        Mob near = Example.target(level, 0, FLOOR, -6), aside = Example.target(level, 7, FLOOR, -2), behind = Example.target(level, 0, FLOOR, 8);
        List<Object> impacts = new ArrayList<>();
        // The impact callback reads WeaponDirection.current() when it fires, ticks after run has
        // returned; the expected Frame(0, 0) shows the callback sees the frame captured at spawn.
        WeaponDirection.run(wielder, () -> Bursts.wave(level, new Vec3(0, FLOOR + 1, -11), 0, SurgePalette.ARCANE)
                .hits(wielder, 4).onImpact(at -> impacts.add(List.of(at, WeaponDirection.current()))).spawn());
        Example.tick(level, 40);
        // near takes one 4 × 1.4 hit; aside at x 7 is off the path, and behind at z 8 lies past
        // the wall.
        assertEquals(20 - 5.6f, near.getHealth(), 1e-4);
        assertEquals(20, aside.getHealth());
        assertEquals(20, behind.getHealth());
        // There is exactly one impact, at the wall's face at z 4 and chest height.
        assertEquals(List.of(List.of(new Vec3(0, FLOOR + 1, 4), new WeaponDirection.Frame(0, 0))), impacts);
    }

    @Test
    void surgeCutsEachTargetOnceAndAStoppingOneEndsAtItsFirstCut() {
        Mob lingering = Example.target(level, 0, FLOOR, -9);
        SurgeEntity slow = Bursts.surge(level, new Vec3(0, FLOOR + 1, -11), SurgeShape.CRESCENT, SurgePalette.ASH, 0, 0, 0.1f)
                .lifetime(30).hits(wielder, 2).spawn();
        Example.tick(level, 30);
        // lingering, 2 blocks ahead of the slow surge, stays in its reach for all 30 ticks yet
        // loses only one 2 × 1.4 = 2.8.
        assertEquals(20 - 2.8f, lingering.getHealth(), 1e-4);

        Mob first = Example.target(level, 4, FLOOR, 0), second = Example.target(level, 7, FLOOR, 0);
        List<Vec3> impacts = new ArrayList<>();
        // first at x 4 and second at x 7 stand on one line from the start; after cutting first,
        // the stopping surge is removed with a single impact and never reaches second.
        SurgeEntity stopping = Bursts.surge(level, new Vec3(0, FLOOR + 1, 0), SurgeShape.CRESCENT, SurgePalette.ASH, -90, 0, 0.8f)
                .radius(0.6f, 0.6f).stopOnHit().hits(wielder, 2).onImpact(impacts::add).spawn();
        Example.tick(level, 20);
        assertTrue(stopping.isRemoved());
        assertEquals(1, impacts.size());
        assertTrue(first.getHealth() < 20);
        assertEquals(20, second.getHealth());
    }

    @Test
    void beamChargesOnTheReleaseThenFiresUpToTheWall() {
        wall(4);
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        Mob inRay = Example.target(level, 0, FLOOR, -4), behind = Example.target(level, 0, FLOOR, 8);
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        BeamEntity beam = Bursts.beam(level, wielder, Bursts.muzzle(wielder), BeamStyle.SHAFT, SurgePalette.ARCANE, 30, 0)
                .charge(12).lifetime(30).hits(wielder, 1, 4).spawn();
        // With charge 12 the beam is still charging after 11 ticks; on the 12th tick it fires and
        // deals 1 × 1.4.
        Example.tick(level, 11);
        assertFalse(beam.isFiring());
        assertEquals(20, inRay.getHealth());
        Example.tick(level, 1);
        assertTrue(beam.isFiring());
        assertEquals(20 - 1.4f, inRay.getHealth(), 1e-4);
        // The beam length runs from the muzzle's z to the wall at z 4, so it stops at the wall.
        assertEquals(4 - beam.muzzle().z, beam.length(), 1e-3);
        // At 32 ticks the lifetime of 30 is past, so the beam has been removed, and behind the
        // wall nothing was hit.
        Example.tick(level, 20);
        assertTrue(beam.isRemoved());
        assertEquals(20, behind.getHealth());
    }

    @Test
    void beamFromACasterWhoseClipHasEndedStillChargesAndFires() {
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        Mob inRay = Example.target(level, 0, FLOOR, -8);
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        // The 30 ticks here let the clip run out before the beam is created; the beam still
        // charges for 5 ticks and fires.
        Example.tick(level, 30);
        BeamEntity beam = Bursts.beam(level, wielder, Bursts.muzzle(wielder), BeamStyle.SHAFT, SurgePalette.ARCANE, 0, 0)
                .charge(5).lifetime(20).hits(wielder, 1, 4).spawn();
        Example.tick(level, 5);
        assertTrue(beam.isFiring());
        assertEquals(20 - 1.4f, inRay.getHealth(), 1e-4);
    }

    @Test
    void beamIsDiscardedWhenTheReleaseIsCancelledOrTheOwnerIsGone() {
        ServerPlayerPatch patch = new ServerPlayerPatch(wielder);
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_greatsword_weapon_art_vacuum_slash"), 0);
        BeamEntity cancelled = Bursts.beam(level, wielder, Bursts.muzzle(wielder), BeamStyle.SHAFT, SurgePalette.ARCANE, 0, 0)
                .charge(12).hits(wielder, 1, 4).spawn();
        Example.tick(level, 3);
        assertFalse(cancelled.isRemoved());
        // Playing a different clip cuts the release, and the charging beam is removed within one
        // tick.
        patch.getAnimator().playAnimation(RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1"), 0);
        Example.tick(level, 1);
        assertTrue(cancelled.isRemoved());

        Mob owner = Example.target(level, 5, FLOOR, 0);
        // The owner is a plain Mob with no Epic Fight patch; once the owner is discarded, the beam
        // is removed on the next tick.
        BeamEntity orphan = Bursts.beam(level, owner, owner.position(), BeamStyle.SHAFT, SurgePalette.ARCANE, 0, 0).lifetime(40).spawn();
        Example.tick(level, 2);
        owner.discard();
        Example.tick(level, 1);
        assertTrue(orphan.isRemoved());
    }
}
