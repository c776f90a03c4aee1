/*
 * Sends a 12-row travelling wave from z -12 along +z toward a caster-side mob on its path and
 * another 4 blocks to the side. The test records every spike entity seen in a fixed box over 30
 * ticks. It then checks that the wave hurts only the mob on its path, and only once, and counts
 * the spikes, sounds and packets the wave produced.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.example.Example;
import com.bk.arts.vfx.entity.SpikeEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TravellingWaveTest {
    @Test
    void waveHurtsWhatStandsOnItsPathOnceAndRaisesItsSpikeRows() {
        ServerLevel level = Example.world();
        ServerPlayer caster = Example.wielder(level, 0, -14);
        Mob onPath = Example.target(level, 0, Example.FLOOR, -4), beside = Example.target(level, 4, Example.FLOOR, -4);
        EffectTicker.add(new TravellingWave(level, caster, Bursts.damage(caster), 4f, new Vec3(0, Example.FLOOR, -12),
                new Vec3(0, 0, 1), TravellingWave.deepslate(), WaveVariant.of(12)));
        Set<SpikeEntity> spikes = new HashSet<>();
        // Collecting into a set on every tick counts each spike once, including spikes that are
        // gone before the last tick.
        for (int i = 0; i < 30; i++) {
            Example.tick(level, 1);
            spikes.addAll(level.getEntitiesOfClass(SpikeEntity.class, new AABB(-16, 0, -16, 16, 128, 16)));
        }
        // Several rows cover the target and each clears its cooldown: only the first may hit.
        assertEquals(20f - 4f * 1.4f, onPath.getHealth(), 1e-4);
        assertEquals(20f, beside.getHealth());
        // 12 rows, with surges two ranks a side; travel sound on rows 1, 4, 7, 10; surges on released rows 1, 5, 9.
        assertEquals(48, spikes.size());
        assertEquals(4, level.sounds.size());
        assertEquals(3, level.packets.size());
    }
}
