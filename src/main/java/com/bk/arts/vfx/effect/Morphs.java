/*
 * The command-morph table: for each skill, the art type it takes in each element family (fire,
 * frost, lightning, holy, dark, glint, blood, poison) and with no element. The no-element column
 * only holds types whose ElementalArts template has its own NONE form (or NONE: nothing is cast).
 * Trail pages force an element, cast nothing and only show the look and coat the weapon.
 */
package com.bk.arts.vfx.effect;

import static com.bk.arts.vfx.effect.Morphs.Type.*;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public final class Morphs {
    private Morphs() {}

    public enum Type { SLASH, ARC, SPECTRAL, SPEW, BEAM, SPEAR, PATH, BLAST, HAIMA, POOL, AWAKENING, MIST, DOT, CONJURE, STORM, METEOR, NONE }

    public enum Skill {
        // (no element, then fire frost lightning holy dark glint blood poison; one type = all eight)
        ELEMENTAL_SLASH(NONE, SLASH),
        ELEMENTAL_STRIKE_1(NONE, ARC, ARC, ARC, ARC, ARC, SPECTRAL, ARC, ARC),
        ELEMENTAL_STRIKE_2(NONE, BLAST, CONJURE, CONJURE, CONJURE, BLAST, CONJURE, BLAST, DOT),
        GS_STANCE_1(NONE, POOL, CONJURE, CONJURE, AWAKENING, MIST, CONJURE, POOL, DOT),
        GS_STANCE_2(BEAM, BEAM),
        KATANA_STANCE_1(NONE, SLASH),
        KATANA_STANCE_2(NONE, ARC, ARC, ARC, ARC, ARC, SPECTRAL, ARC, ARC),
        STOMP(PATH, PATH),
        GROUND_SLAM(NONE, BLAST),
        IMPALING_THRUST(SPEAR, SPEAR, SPEAR, BEAM, BEAM, SPEAR, BEAM, SPEAR, SPEAR),
        VACUUM_SLASH(NONE, ARC, ARC, ARC, ARC, ARC, SPECTRAL, ARC, ARC),
        VORTEX(NONE, BLAST),
        SWORD_DANCE(STORM, SPEW, STORM, STORM, ARC, MIST, ARC, ARC, DOT),
        LIONS_CLAW(NONE, METEOR, BLAST, BLAST, BLAST, BLAST, HAIMA, BLAST, BLAST),
        SPINNING_SLASH_1(NONE, SLASH),
        SPINNING_SLASH_2(STORM, SPEW, MIST, STORM, AWAKENING, MIST, SPECTRAL, POOL, DOT),
        FLAME_TRAIL(Element.FIRE),
        FROST_TRAIL(Element.FROST);

        final Type none;
        final Type[] types;
        final Element forced;

        Skill(Type none, Type... types) {
            this.none = none;
            this.types = types;
            this.forced = null;
        }

        Skill(Element forced) {
            this.none = NONE;
            this.types = new Type[]{NONE};
            this.forced = forced;
        }

        /** Bare clip name of a trail page, e.g. "biped_weapon_skill_flame_trail". */
        String clip() {
            return "biped_weapon_skill_" + name().toLowerCase(Locale.ROOT);
        }
    }

    public static Element elementFor(Skill skill, Element fallback) {
        return skill.forced != null ? skill.forced : fallback;
    }

    public static Type of(Skill skill, Element element) {
        int family = switch (element) {
            case FIRE, FRENZY -> 0;
            case FROST -> 1;
            case LIGHTNING -> 2;
            case HOLY -> 3;
            case DARK, OCCULT -> 4;
            case GLINT, MAGIC, VELVET -> 5;
            case BLOOD -> 6;
            case POISON -> 7;
            case NONE -> -1;
        };
        return family < 0 ? skill.none : skill.types[skill.types.length == 1 ? 0 : family];
    }

    public static boolean trailOnly(Skill skill) {
        return skill.forced != null;
    }

    /** Bare clip names of the trail pages, built once (trailOnlyAnimation runs on every hurt). */
    private static final Set<String> TRAIL_CLIPS = Arrays.stream(Skill.values())
            .filter(Morphs::trailOnly).map(Skill::clip).collect(Collectors.toUnmodifiableSet());

    /** True for this mod's trail-page clips; takes the full id path ("biped/skill/<clip>"). */
    public static boolean trailOnlyAnimation(String animationPath) {
        return TRAIL_CLIPS.contains(animationPath.substring(animationPath.lastIndexOf('/') + 1));
    }

    /** Ticks the elemental slash look lasts. */
    public static int lookTicks(Skill skill) {
        return switch (skill) {
            case SWORD_DANCE, FLAME_TRAIL, FROST_TRAIL -> 30;
            case SPINNING_SLASH_1, SPINNING_SLASH_2, VORTEX -> 20;
            case GS_STANCE_1, GS_STANCE_2, GROUND_SLAM, LIONS_CLAW -> 16;
            default -> 12;
        };
    }

    /** Whether a SLASH cast draws its crescent (spinning slashes show their own trail instead). */
    public static boolean drawsSlash(Skill skill) {
        return skill != Skill.SPINNING_SLASH_1;
    }

    public static boolean bigArc(Skill skill) {
        return skill == Skill.KATANA_STANCE_2 || skill == Skill.VACUUM_SLASH;
    }
}
