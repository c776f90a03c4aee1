/*
 * Runs a 70-tick frost storm around a fixed centre. Each tick it spawns snowflakes on three
 * rotating spiral arms and ash gusts scattered over the disc, then chills every target that
 * Bursts.targets finds within the radius. The constructor plays the opening freeze sound once, and
 * the owner then calls tick until it returns true. Only age changes between ticks, and the spiral
 * rotation, the end gate, and the damage and sound cadence are all derived from it.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.VfxPoise;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Ticking stormfield: snowflakes whirling inward on spiral arms at different
 * heights, low gusts for flavor, and a cold pulse that builds up freezing,
 * slows, and periodically damages everyone inside.
 */
public class Blizzard implements TickingEffect {

    /**
     * Lifetime in ticks; the gate in tick ends the effect on the tick where age reaches this
     * value.
     */
    private static final int DURATION = 70;
    /**
     * Damage lands on ages 12, 24, 36, 48 and 60, so a full storm hits five times.
     */
    private static final int DAMAGE_EVERY = 12;
    /**
     * Split by integer division: 26 / 3 gives 8 flakes per arm, so 24 flakes per tick.
     */
    private static final int FLAKES = 26;
    private static final int ARMS = 3;
    /**
     * Radians the arms turn per tick; one full turn takes about 22 ticks.
     */
    private static final double SPIN = 0.28;

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 centre;
    private final double radius;
    private final float damage;
    private int age;
    // Terrain height cached per block column.
    private final Map<Long, Double> groundByColumn = new HashMap<>();

    private double ground(double x, double z) {
        long key = (long)Math.floor(x) << 32
                ^ Math.floorMod((long)Math.floor(z), 1L << 32);
        Double cached = groundByColumn.get(key);
        if (cached != null) return cached;
        double y = Bursts.groundNear(level, new Vec3(x, centre.y, z));
        groundByColumn.put(key, y);
        return y;
    }

    public Blizzard(ServerLevel level, LivingEntity caster, Vec3 centre, double radius,
                    float damage) {
        this.level = level;
        this.caster = caster;
        this.centre = centre;
        this.radius = radius;
        this.damage = damage;
        Sfx.play(level, centre.x, centre.y, centre.z,
                SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.4F, 0.7F);
    }

    @Override
    public boolean tick() {
        age++;
        double swell = Math.min(1.0, age / 10.0);
        double wane = Math.min(1.0, (DURATION - age) / 12.0);
        // swell is already positive on the first tick, so the product reaches zero only when wane
        // does. At age 70, (70 - 70) / 12 = 0, and the effect ends before spawning anything.
        if (swell * wane <= 0.0) return true;

        // Whirling flakes on a few spiral arms.
        double phase = age * SPIN;
        for (int a = 0; a < ARMS; a++) {
            double base = phase + a * (Math.PI * 2.0 / ARMS);
            for (int i = 0; i < FLAKES / ARMS; i++) {
                // t runs from 0 to 7/8. It pushes flakes outward from a quarter of the radius to
                // about 0.91 of it, while their angle lags the arm head by up to about 0.96
                // radians, which bends each arm into a spiral.
                double t = i / (double) (FLAKES / ARMS);
                double ang = base - t * 1.1;
                double r = radius * (0.25 + t * 0.75);
                double fx = centre.x + Math.cos(ang) * r;
                double fz = centre.z + Math.sin(ang) * r;
                double fy = Bursts.groundNear(level, new Vec3(fx, centre.y, fz))
                        + level.random.nextDouble() * 2.6;
                // (-sin, cos) is the tangent to the circle at ang, so flakes are pushed in the
                // direction the arms rotate.
                double tx = -Math.sin(ang) * 0.35;
                double tz = Math.cos(ang) * 0.35;
                VfxDensity.send(level, ParticleTypes.SNOWFLAKE,
                        fx, fy, fz, 0, tx, -0.04, tz, 1.0);
            }
        }

        // Low drifting ground gusts.
        for (int i = 0; i < 5; i++) {
            // Taking the square root of a uniform value spreads gusts evenly over the disc's area
            // instead of crowding them near the centre.
            double dist = radius * Math.sqrt(level.random.nextDouble());
            double ang = level.random.nextDouble() * Math.PI * 2.0;
            double gx = centre.x + Math.cos(ang) * dist;
            double gz = centre.z + Math.sin(ang) * dist;
            double gy = Bursts.groundNear(level, new Vec3(gx, centre.y, gz)) + 0.2;
            VfxDensity.send(level, ParticleTypes.WHITE_ASH,
                    gx, gy, gz, 2, 0.4, 0.3, 0.4, 0.01);
        }

        // Cold pulse: freeze build-up and slowness, damage every few ticks.
        for (LivingEntity target
                : Bursts.targets(level, caster, centre, radius)) {
            // Adds 6 frozen ticks per tick but caps the total at 40 past the freeze threshold.
            target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 40,
                    target.getTicksFrozen() + 6));
            // Refreshed every tick with a 25-tick duration and amplifier 1, so it lingers for 1.25
            // seconds after a target leaves.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    25, 1, false, false, true));
            // The hit effect plays only when hurt reports that the damage was applied.
            if (age % DAMAGE_EVERY == 0
                    && target.hurt(Bursts.damage(caster),
                    SkillHealth.health(damage))) {
                VfxPoise.effectHit(target, caster, damage, "none", centre);
            }
        }
        // Ambient freeze sound at ages 18, 36 and 54.
        if (age % 18 == 0) {
            Sfx.play(level, centre.x, centre.y, centre.z,
                    SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 0.7F, 1.3F);
        }
        return age >= DURATION;
    }
}
