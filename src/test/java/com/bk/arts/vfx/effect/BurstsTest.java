/*
 * Checks the area helpers in Bursts. Blasts and eruption rings spawn effect entities that rest on
 * the floor and hit only targets in reach that are not on the caster's team. The hit helpers put a
 * target's motion back and skip damage that is zero, negative or NaN.
 */
package com.bk.arts.vfx.effect;

import static com.bk.arts.example.Example.FLOOR;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.example.Example;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.VfxEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BurstsTest {
    private final ServerLevel level = Example.world();
    private final ServerPlayer caster = Example.wielder(level, 0, 0);
    private final Vec3 at = new Vec3(0, FLOOR, 0);
    private final Mob near = Example.target(level, 0, FLOOR, 1.5), out = Example.target(level, 0, FLOOR, -5),
            ally = Example.target(level, 2, FLOOR, 0);

    /**
     * Putting the ally on the caster's team is what spares it from the caster's hits below.
     */
    BurstsTest() {
        ally.setTeam("arts");
        caster.setTeam("arts");
    }

    @Test
    void blastAndEruptionPlaceTheirEntitiesOnTheFloorAndHitOnlyTargetsInReach() {
        // Places four stone blocks at x 3 and 4, z −1 and 0, on the floor level, so one spike of
        // the ring lands on top of them.
        for (int i = 0; i < 4; i++) level.setBlock(new BlockPos(3 + i / 2, FLOOR, i % 2 - 1), Blocks.STONE.defaultBlockState(), 3);
        Bursts.blast(level, caster, at, 2, 0xFFFFFF, 0xFFFFFF, 2);
        Bursts.eruptRing(level, at, 3.5, 8, "minecraft:stone", 1.5f, 20, 10, 3, 0);
        assertEquals(4, level.getEntitiesOfClass(VfxEntity.class, new AABB(-9, 0, -9, 9, 99, 9)).size());
        assertEquals(20 - 2.8f, near.getHealth(), 1e-4);
        assertEquals(20, out.getHealth());
        assertEquals(20, ally.getHealth());
        // The caster takes no damage from its own blast.
        assertEquals(20, caster.getHealth());
        Example.tick(level, 10);
        List<Double> floors = level.getEntitiesOfClass(SpikeEntity.class, new AABB(-9, 0, -9, 9, 99, 9)).stream()
                .map(SpikeEntity::getY).sorted().toList();
        // Seven of the eight spikes rest at y 64; the one over the stone rests a block higher, at
        // 65.
        assertEquals(List.of(64.0, 64.0, 64.0, 64.0, 64.0, 64.0, 64.0, 65.0), floors);
    }

    @Test
    void hitsPutTheTargetsMotionBackAndIgnoreNonPositiveDamage() {
        near.setDeltaMovement(0, 0, 0.2);
        Bursts.hitStill(level, caster, at, 3, 1);
        Bursts.hitExcept(level, caster, at, 3, 1, t -> false);
        Bursts.hitWeaponExcept(level, caster, at, 3, 1, t -> false);
        assertEquals(new Vec3(0, 0, 0.2), near.getDeltaMovement());
        // Two hits of 1.4 plus one of 1 from the weapon variant: 20 − 3.8.
        assertEquals(20 - 1.4f - 1.4f - 1f, near.getHealth(), 1e-4);
        Bursts.hit(level, caster, at, 3, 0);
        Bursts.hitStill(level, caster, at, 3, -1);
        Bursts.hit(level, caster, at, 3, Float.NaN);
        assertEquals(20 - 3.8f, near.getHealth(), 1e-4);
        // With near as the source, near is not hit by its own burst, while the ally, not on near's
        // team, takes 1.4.
        Bursts.hit(level, near, at, 3, 1);
        assertEquals(20 - 3.8f, near.getHealth(), 1e-4);
        assertEquals(20 - 1.4f, ally.getHealth(), 1e-4);
    }
}
