/*
 * Runs a Blizzard storm centred on one target for 75 ticks and records the ages at which that
 * target loses health. It checks damage, freezing, slowness, sound and particle counts, with a
 * second target outside the storm kept unharmed.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.example.Example;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BlizzardTest {
    @Test
    void stormChillsTargetsInsideAndHurtsThemEvery12TicksFor70() {
        ServerLevel level = Example.world();
        Mob inside = Example.target(level, 0.5, Example.FLOOR, 6.5), outside = Example.target(level, 5.5, Example.FLOOR, 6.5);
        // Full knockback resistance keeps the inside target at the storm centre, so every hit can
        // land.
        inside.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        EffectTicker.add(new Blizzard(level, Example.wielder(level, 0.5, 0.5), new Vec3(0.5, Example.FLOOR, 6.5), 4, 2));
        List<Integer> hitAges = new ArrayList<>();
        for (int age = 1; age <= 75; age++) {
            float before = inside.getHealth();
            Example.tick(level, 1);
            // A health drop during this tick marks a hit; five land, at ages 12 through 60.
            if (inside.getHealth() < before) hitAges.add(age);
            if (age == 70) assertEquals(1 + 3, level.sounds.size());
        }
        assertEquals(List.of(12, 24, 36, 48, 60), hitAges);
        // Five hits of 2.8 leave 20 − 14 = 6 health.
        assertEquals(20 - 5 * 2.8f, inside.getHealth(), 1e-4);
        assertEquals(140 + 40 - 6 * 2, inside.getTicksFrozen()); // capped, then thaws 2 a tick from tick 70
        assertTrue(inside.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(20f, outside.getHealth());
        assertEquals(0, outside.getTicksFrozen());
        assertEquals(69 * (24 + 5), level.particles.size());
    }
}
