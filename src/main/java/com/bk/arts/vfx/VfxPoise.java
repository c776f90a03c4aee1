/*
 * Epic Fight poise for effect hits: the hit's poise wears down the target's stun shield, and once
 * it is gone the reaction ("none", "medium", "heavy"/"long", "knockdown", or by stance when blank)
 * applies a stun and pushes the target away from the hit origin.
 */
package com.bk.arts.vfx;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

public final class VfxPoise {
    /** Stance at or above this staggers LONG when no reaction is named. */
    private static final double HEAVY_STANCE = 8;

    private VfxPoise() {}

    /** A null reaction takes the attacker's current StaggerContext. */
    public static void effectHit(LivingEntity target, LivingEntity attacker, float damage, String reaction, Vec3 from) {
        fixedHit(target, attacker, damage, damage, reaction, from);
    }

    public static void fixedHit(LivingEntity target, LivingEntity attacker, double poise, double stance, String reaction, Vec3 source) {
        hit(target, poise, stance, reaction != null ? reaction : StaggerContext.capture(attacker), source);
    }

    /** Uses what StaggerContext.stage left for this target and caster, else the caster's context and position. */
    public static void externalHit(LivingEntity target, LivingEntity caster, double poise, double stance) {
        StaggerContext.Staged staged = StaggerContext.take(target);
        if (staged != null && staged.source() == caster) hit(target, poise, stance, staged.reaction(), staged.from());
        else hit(target, poise, stance, StaggerContext.capture(caster), caster.position());
    }

    private static void hit(LivingEntity target, double poise, double stance, String reaction, Vec3 from) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (patch == null) return;
        float left = patch.getStunShield() - (float) poise;
        patch.setStunShield(Math.max(0F, left));
        if (left > 0 || "none".equals(reaction)) return;
        StunType type = switch (reaction) {
            case "medium" -> StunType.SHORT;
            case "heavy", "long" -> StunType.LONG;
            case "knockdown" -> StunType.KNOCKDOWN;
            default -> stance >= HEAVY_STANCE ? StunType.LONG : StunType.SHORT;
        };
        float time = type == StunType.SHORT ? 0.4F : type == StunType.LONG ? 0.8F : 1.2F;
        patch.applyStun(type, time);
        Vec3 away = new Vec3(target.getX() - from.x, 0, target.getZ() - from.z).normalize();
        target.setDeltaMovement(target.getDeltaMovement().add(away.scale(time * 0.5)));
        target.hurtMarked = true;
    }
}
