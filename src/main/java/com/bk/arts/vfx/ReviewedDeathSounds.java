/*
 * The reviewed Death-school impact cue: the generated death impact of ReviewedSkillSounds at heavy
 * size (an approved sound replaces it when one is listed).
 */
package com.bk.arts.vfx;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.flight.School;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class ReviewedDeathSounds {
    private ReviewedDeathSounds() {}

    public static void impact(ServerLevel level, Vec3 at) {
        ReviewedSkillSounds.play(level, at, School.DEATH, "impact", EffectStageConfig.SizeClass.HEAVY);
    }
}
