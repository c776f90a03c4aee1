/*
 * Plays an explosion visual and then, optionally, deals area damage around a point on the server.
 * Every burst overload ends in the nine-argument version: it checks its inputs, sends the
 * explosion visual, and stops there when the damage is zero or less. Otherwise it either hands the
 * hit to Bursts.hitStill or, when a per-target callback is given, hurts each target itself and
 * restores that target's prior motion. burstRadius does the same for an explicit radius, but it
 * rescales the spec and sends a landing visual instead.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.ExplosionSize;
import com.bk.arts.vfx.effect.SkillHealth;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ExplosionFx {
    private ExplosionFx() {}
    /**
     * Uses no afterHurt callback and a power of 1.
     */
    public static void burst(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 at, Vec3 normal, ExplosionSize size, float damageEquivalent) { burst(level, caster, spec, at, normal, size, damageEquivalent, null); }
    /**
     * Uses a power of 1.
     */
    public static void burst(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 at, Vec3 normal, ExplosionSize size, float damageEquivalent, Consumer<LivingEntity> afterHurt) { burst(level, caster, spec, at, normal, size, damageEquivalent, afterHurt, 1F); }
    public static boolean supports(FlightSpec spec) { return spec != null; }

    private static void requireSupported(FlightSpec spec) {
        if (!supports(spec)) throw new IllegalArgumentException("Missing explosion visual");
    }

    public static float ringWidthPerL(FlightSpec spec, boolean explosion) {
        requireSupported(spec);
        // Lightning rings use a divisor of 2.4 and every other school uses 2.2, so the same
        // diameter gives lightning a slightly narrower ring width.
        return spec.school() == School.LIGHTNING ? 2.4f : 2.2f;
    }

    /**
     * Copies the spec with a ring width derived from the explosion diameter and a scaled
     * afterglow. For example, a non-lightning spec with diameter 6 gives rw = 6 / 2.2 ≈ 2.73, so k
     * = 1 + 0.25 · min(1, 1.14) = 1.25. A diameter of 2.2 gives rw = 1 and k ≈ 1.104.
     */
    public static FlightSpec visualSpec(FlightSpec spec, ExplosionSize size, boolean explosion) {
        Objects.requireNonNull(size, "size");
        float rw = size.diameter() / ringWidthPerL(spec, explosion);
        // Larger rings shorten the afterglow, by at most a factor of 1.25
        float k = 1f + 0.25f * Math.min(1f, rw / 2.4f);
        float after = spec.afterOf() / k;
        return new FlightSpec(spec.school(), spec.tier(), rw, spec.bodyL(), spec.rw(), spec.ribbon(),
                spec.trail(), spec.burst(), spec.rays(), spec.smokeMul(), spec.pool(), spec.pillar(),
                after, spec.afterburn(), spec.shatter(), spec.figure(), spec.tilt(), spec.roll(),
                spec.sx(), spec.streak(), spec.school() != School.LIGHTNING, 1F);
    }

    public static void burst(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 at, Vec3 normal,
                             ExplosionSize size, float damageEquivalent, Consumer<LivingEntity> afterHurt, float power) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(caster, "caster");
        Objects.requireNonNull(at, "at");
        Objects.requireNonNull(normal, "direction");
        Objects.requireNonNull(size, "size");
        requireSupported(spec);
        FlightPacket.explosion(level, spec, at, normal, size, power);
        // A damage value of zero or below sends the visual only.
        if (damageEquivalent <= 0f) return;
        if (afterHurt == null) {
            // With no callback, the hit goes to Bursts.hitStill over size.radius().
            Bursts.hitStill(level, caster, at, size.radius(), damageEquivalent);
            return;
        }
        DamageSource source = Bursts.damage(caster);
        for (LivingEntity target : Bursts.targets(level, caster, at, size.radius())) {
            // Clearing invulnerableTime lets the burst land even on an entity hit moments earlier.
            target.invulnerableTime = 0;
            // Keep the target's motion unchanged by the hit
            Vec3 vel = target.getDeltaMovement();
            // The finally block restores the saved velocity even if hurt or the callback throws.
            // Setting hurtMarked makes the server sync that velocity to clients.
            try {
                // The callback runs only for targets where hurt reported that damage was applied.
                if (target.hurt(source, SkillHealth.health(damageEquivalent))) afterHurt.accept(target);
            } finally {
                target.setDeltaMovement(vel);
                target.hurtMarked = true;
            }
        }
    }

    public static void burstRadius(ServerLevel level, LivingEntity caster, FlightSpec spec, Vec3 at, Vec3 normal,
                                   double radius, float damageEquivalent, Consumer<LivingEntity> afterHurt) {
        // Rejects NaN, infinities, zero, negative radii and anything above 64.
        if (!Double.isFinite(radius) || radius <= 0d || radius > 64d) throw new IllegalArgumentException("Invalid explosion radius");
        // The diameter is twice the radius and feeds the same ring-width and afterglow formula as
        // visualSpec. For example, radius 3 gives diameter 6, rw ≈ 2.73 and an afterglow divided
        // by 1.25.
        float rw = (float)(radius * 2d) / ringWidthPerL(spec, true);
        float k = 1f + 0.25f * Math.min(1f, rw / 2.4f);
        FlightSpec visual = new FlightSpec(spec.school(), spec.tier(), rw, spec.bodyL(), spec.rw(), spec.ribbon(),
                spec.trail(), spec.burst(), spec.rays(), spec.smokeMul(), spec.pool(), spec.pillar(),
                spec.afterOf() / k, spec.afterburn(), spec.shatter(), spec.figure(), spec.tilt(), spec.roll(),
                spec.sx(), spec.streak(), spec.school() != School.LIGHTNING, 1F);
        // Unlike burst, this sends a landing visual with the rescaled spec rather than an
        // explosion visual.
        FlightPacket.landing(level, visual, at, normal, false);
        if (damageEquivalent <= 0f) return;
        if (afterHurt == null) {
            Bursts.hitStill(level, caster, at, radius, damageEquivalent);
            return;
        }
        DamageSource source = Bursts.damage(caster);
        // The target loop matches burst's, so motion is restored in the same way.
        for (LivingEntity target : Bursts.targets(level, caster, at, radius)) {
            target.invulnerableTime = 0;
            Vec3 vel = target.getDeltaMovement();
            try {
                if (target.hurt(source, SkillHealth.health(damageEquivalent))) afterHurt.accept(target);
            } finally {
                target.setDeltaMovement(vel);
                target.hurtMarked = true;
            }
        }
    }
}
