/*
 * Tests for CrucibleQuake's cue and eruption, run in the Example test world with the wielder at
 * (0.5, 0.5) on the floor at height F. Most tests place targets, then call assertHits, which sets
 * the wielder's attack damage and erupts once. The tests pin down which targets are hit: those in
 * a cone along the body facing and standing near a floor, but not allies, creative players or
 * dodgers. They also check what the cue sends out: sounds, a pairing packet and particles. The
 * fields are initialisers, and JUnit makes a new instance for each test, so each test starts with
 * a fresh world, wielder and patch.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.example.Example;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import yesman.epicfight.network.server.SPEntityPairingPacket;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class CrucibleQuakeTest {
    /**
     * Floor height of the Example world. Targets placed at y = F stand on the floor.
     */
    private static final int F = Example.FLOOR;
    private final ServerLevel level = Example.world();
    private final ServerPlayer wielder = Example.wielder(level, 0.5, 0.5);
    private final ServerPlayerPatch patch = new ServerPlayerPatch(wielder);

    /** Hit targets lose 5 × 1.4; the others keep 20. */
    private void assertHits(List<Mob> hit, List<LivingEntity> spared) {
        // Base damage 5, with the art's 1.4 multiplier, gives 7 damage, so a hit target drops from
        // 20 to 13.
        wielder.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(5);
        CrucibleQuake.erupt(patch);
        // Hit targets are compared with a small tolerance because the damage is float arithmetic.
        // Spared targets must stay at exactly 20.
        hit.forEach(t -> assertEquals(13f, t.getHealth(), 1e-4, t + " at " + t.position()));
        spared.forEach(t -> assertEquals(20f, t.getHealth(), t + " at " + t.position()));
    }

    @Test
    void cueThenEruptHitsThroughInvulnerabilityAndPutsMotionBack() {
        // At the default body rotation the wielder faces +Z, so near is in front of them and
        // behind is directly behind.
        Mob near = Example.target(level, 0.5, F, 2.5), behind = Example.target(level, 0.5, F, -2.5);
        // The target starts with hurt immunity that would normally block the hit. The test expects
        // the hit to land anyway and the immunity to be left at 15 afterwards.
        near.invulnerableTime = 15;
        CrucibleQuake.cue(patch);
        // The cue plays exactly these two sounds, in this order, before anything else.
        assertTrue(level.sounds.get(0).startsWith("epicfight:sfx.enduracne") && level.sounds.get(1).startsWith("epicfight:sfx.slam_light"));
        assertTrue(level.packets.get(0) instanceof SPEntityPairingPacket p && p.entityId() == wielder.getId());
        // The first particle is a 24-count block burst at the wielder's feet.
        assertTrue(level.particles.get(0).startsWith("minecraft:block @ 0.50 64.10 0.50 x24"));
        assertHits(List.of(near), List.of(behind));
        assertEquals(15, near.invulnerableTime);
        assertEquals(Vec3.ZERO, near.getDeltaMovement());
        // Exactly three slam_fracture particle entries are expected after one eruption.
        assertEquals(3, level.particles.stream().filter(p -> p.startsWith("epicfight:slam_fracture")).count());
    }

    @Test
    void coneFollowsTheBodyFacingAndWidensAwayFromTheWielder() {
        // With a body rotation of -90 the wielder faces +X. A point (along, side) is placed at
        // (0.5 + along, F, 0.5 + side).
        wielder.yBodyRot = -90; // facing +X; (along, side) = (x - 0.5, z - 0.5)
        double[][] in = {{0, 2.5}, {-0.2, 0}, {5.85, -4.1}, {6.1, 0}};
        // Paired with the in list, these points bound the cone. At along 0 the half-width lies
        // between 2.5 and 2.7. At along 5.85 it has grown past 4.1 but not to 4.3. Reach lies
        // between 6.1 and 6.2, and at most a little under 0.4 behind the wielder is covered.
        double[][] out = {{0, 2.7}, {-0.4, 0}, {5.85, -4.3}, {6.2, 0}, {0.5, 4}};
        assertHits(List.of(in).stream().map(a -> Example.target(level, 0.5 + a[0], F, 0.5 + a[1])).toList(),
                List.of(out).stream().map(a -> (LivingEntity) Example.target(level, 0.5 + a[0], F, 0.5 + a[1])).toList());
    }

    @Test
    void onlyTargetsWithin06OfAFloorAreHit() {
        // A slab in block (-1, F, 2) gives a floor at F + 0.5 under onSlab.
        level.setBlock(new BlockPos(-1, F, 2), Blocks.STONE_SLAB.defaultBlockState(), 3);
        // Removing the block under (2.5, F, 3.5) leaves overHole standing over air.
        level.setBlock(new BlockPos(2, F - 1, 3), Blocks.AIR.defaultBlockState(), 3);
        Mob hovering = Example.target(level, 0.5, F + 0.5, 2.5), onSlab = Example.target(level, -0.5, F + 0.5, 2.5);
        // hovering is 0.5 above the floor and onSlab stands on the slab top, so both are within
        // 0.6. tooHigh is 0.65 up, so it is out.
        Mob tooHigh = Example.target(level, 1.5, F + 0.65, 2.5), overHole = Example.target(level, 2.5, F, 3.5);
        assertHits(List.of(hovering, onSlab), List.of(tooHigh, overHole));
    }

    @Test
    void sparesAlliesCreativePlayersAndDodgers() {
        Mob ally = Example.target(level, 0.5, F, 2.5), dodger = Example.target(level, 1.5, F, 2.5);
        ServerPlayer creative = new ServerPlayer(level, "creative");
        creative.setPos(-0.5, F, 2.5);
        creative.getAbilities().instabuild = true;
        ally.setTeam("red");
        // Putting the wielder on the same team as ally is what spares ally.
        wielder.setTeam("red");
        new LivingEntityPatch<>(dodger).getEntityState().dodging = true;
        // The target at (-1.5, F, 2.5) is the control case. It proves the eruption did land while
        // the other three were spared.
        assertHits(List.of(Example.target(level, -1.5, F, 2.5)), List.of(ally, dodger, creative));
    }
}
