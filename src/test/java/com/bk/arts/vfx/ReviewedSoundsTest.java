/*
 * Exercises the reviewed skill and ignition cue players by reading back the sound entries the
 * example level records. Each entry starts with the sound id followed by " @".
 */
package com.bk.arts.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.example.Example;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.flight.School;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ReviewedSoundsTest {
    /**
     * JUnit builds a fresh instance for each test, so each test starts with an empty recorded
     * sound list.
     */
    private final ServerLevel level = Example.world();
    private final Vec3 at = new Vec3(0, Example.FLOOR, 0);

    @Test
    void generatedCueRegisteredByTheStartPlays() {
        ReviewedIgnitionSounds.play(level, at, School.FIRE, "launch");
        // An explosion role with no size class comes out as the dark skill family's small impact
        // cue.
        ReviewedSkillSounds.play(level, at, School.DARK, "explosion", null);
        assertTrue(level.sounds.get(0).startsWith("bks_weapon_arts:reviewed.ignition.fire.launch @"));
        assertTrue(level.sounds.get(1).startsWith("bks_weapon_arts:reviewed.skill.dark.impact.small @"));
    }

    @Test
    void approvedSchoolSoundReplacesTheGeneratedCue() {
        ReviewedIgnitionSounds.play(level, at, School.FIRE, "explosion", ApprovedSchoolSoundPolicy.Size.LARGE);
        assertEquals(1, level.sounds.size());
        assertTrue(level.sounds.get(0).startsWith("minecraft:entity.generic.explode"));
    }

    @Test
    void bloodLaunchAddsTheSlashBeforeTheCue() {
        // For the blood school a launch plays the whoosh first and the heavy launch cue second, so
        // the order of the two entries matters.
        ReviewedSkillSounds.play(level, at, School.BLOOD, "launch", EffectStageConfig.SizeClass.HEAVY);
        assertTrue(level.sounds.get(0).startsWith("epicfight:entity.weapon.whoosh_small"));
        assertTrue(level.sounds.get(1).startsWith("bks_weapon_arts:reviewed.skill.blood.launch.heavy"));
    }

    @Test
    void unknownOrMissingRoleFallsBackToTheFamilyLanding() {
        ReviewedSkillSounds.play(level, at, School.VELVET, null, null);
        ReviewedSkillSounds.play(level, at, School.HOLY, "wobble", EffectStageConfig.SizeClass.MEDIUM);
        ReviewedIgnitionSounds.play(level, at, School.POISON, "impact");
        // Each of the three calls records exactly one sound, and none of them comes from the mod's
        // own namespace.
        assertEquals(3, level.sounds.size());
        assertTrue(level.sounds.stream().noneMatch(s -> s.startsWith("bks_weapon_arts:")));
    }
}
