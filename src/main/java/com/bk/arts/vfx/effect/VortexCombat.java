/*
 * Keeps no state between calls, so a target in range on every call is hit on every call.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.VfxPoise;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared hit for a vortex: damages the targets around its centre and applies
 * poise to each one that was actually hurt.
 */
final class VortexCombat {

    private VortexCombat() {
    }

    static void hit(ServerLevel level, LivingEntity caster, Vec3 centre, double radius, float damage, double poise) {
        if (!Float.isFinite(damage) || damage <= 0) {
            return;
        }
        DamageSource source = Bursts.damage(caster);
        for (LivingEntity target : Bursts.targets(level, caster, centre, radius)) {
            // The cooldown reset lets back-to-back pulses all land. Both poise arguments receive
            // the same value.
            target.invulnerableTime = 0;
            if (target.hurt(source, SkillHealth.health(damage))) {
                VfxPoise.externalHit(target, caster, poise, poise);
            }
        }
    }
}
