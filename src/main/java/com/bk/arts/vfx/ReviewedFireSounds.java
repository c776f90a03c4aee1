/*
 * The reviewed fire swing cue: the generated fire swing of ReviewedSkillSounds at medium size.
 */
package com.bk.arts.vfx;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.flight.School;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class ReviewedFireSounds {
    private ReviewedFireSounds() {}

    public static void swing(ServerLevel level, Vec3 at) {
        ReviewedSkillSounds.play(level, at, School.FIRE, "swing", EffectStageConfig.SizeClass.MEDIUM);
    }
}
