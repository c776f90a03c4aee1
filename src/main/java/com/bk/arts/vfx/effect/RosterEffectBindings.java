/*
 * Dispatches roster timeline effects to the effect code their binding names
 * ("destined_death_aftermath", "consort", "ignition", and "crucible_wings", which spawns the effect
 * entity the wings are drawn for, following the caster for the rest of the clip) and answers
 * questions about those bindings. Binding damage is the caster's ATTACK_DAMAGE times the effect's
 * "damageFactor" (default 1); the wings deal none.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class RosterEffectBindings {
    /** The wings binding: it spawns the follower the wings are drawn for and deals no damage. */
    private static final String WINGS = "crucible_wings";

    private RosterEffectBindings() {}

    /** True when the clip has any damaging binding effect (its effects deal their own damage). */
    public static boolean hasIndependentDamage(String clipName, LivingEntity owner) {
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipName);
        return clip != null && clip.effects().stream().anyMatch(e -> !WINGS.equals(e.binding()));
    }

    private static float damage(LivingEntity caster, RosterTimeline.Effect effect) {
        JsonObject args = effect.args();
        float factor = args.has("damageFactor") ? args.get("damageFactor").getAsFloat() : 1.0f;
        return (float) caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * factor;
    }

    public static float destinedDeathDamage(LivingEntity caster) {
        return RosterAnimations.timeline().clip(DestinedDeathAftermath.CLIP).effects().stream()
                .filter(e -> "destined_death_aftermath".equals(e.binding()))
                .findFirst().map(e -> damage(caster, e)).orElse(-1.0f);
    }

    /** School.name() to coat with: the ignition school rules (stored school, element, ...) over fallback. */
    public static String resolvedCoatingSchool(String clipId, LivingEntity caster, EffectStageConfig.SchoolChoice fallback) {
        return IgnitionArt.school(caster, fallback).name();
    }

    /** Runs one timeline effect of clip for the patch's entity (server side). */
    public static void fire(LivingEntityPatch<?> patch, String clip, RosterTimeline.Effect effect) {
        LivingEntity caster = patch.getOriginal();
        if (caster == null || !(caster.level() instanceof ServerLevel level)) return;
        JsonObject args = effect.args();
        switch (effect.binding()) {
            case "destined_death_aftermath" -> DestinedDeathAftermath.emit(level, caster, clip,
                    effect.sourceEvent(), damage(caster, effect), false);
            case "consort" -> ConsortSurges.cast(level, caster, clip, effect.sourceEvent(),
                    args.getAsJsonObject("row"),
                    SkillFx.spec(School.valueOf(args.get("visual").getAsString()), FlightSpec.Tier.MID, 1f, 0, 0),
                    damage(caster, effect), EffectCombatProfile.named(args.get("profile").getAsString()), false);
            case "ignition" -> {
                JsonObject choice = args.getAsJsonObject("choice");
                IgnitionArt.cast(level, caster, clip, effect.sourceEvent(), new EffectStageConfig.Choice(
                        EffectStageConfig.SchoolChoice.valueOf(choice.get("school").getAsString()),
                        choice.get("explosionLevel").getAsInt()), damage(caster, effect), false);
            }
            case WINGS -> VfxEntity.of(level, caster.position(), VfxStyle.SHOCKWAVE).follow(caster)
                    .lifetime((int) Math.round((RosterAnimations.timeline().clip(clip).duration() - effect.start()) * 20))
                    .spawn();
            default -> { }
        }
    }
}
