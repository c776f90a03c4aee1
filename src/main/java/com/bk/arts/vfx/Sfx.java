/*
 * Sound families and moments: each family names a swing, cast and impact sound, each moment picks
 * one of the three with a pitch, and moment plays it at a point for nearby players.
 */
package com.bk.arts.vfx;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * School keys map to a sound family, and each family holds three sound suppliers. A moment chooses
 * one of them by its kind and sets the pitch, and Blood-eligible moments first layer the skill
 * slash. Every sound goes out through play with no excluded player, so everyone in range hears it,
 * the caster included.
 */
public final class Sfx {
    private Sfx() {}

    public enum Family {
        /**
         * Suppliers defer reading SoundEvents until a sound plays. Holder-typed constants are
         * unwrapped through ::value, while plain SoundEvent constants are returned by lambdas.
         */
        FIRE(() -> SoundEvents.BLAZE_SHOOT, () -> SoundEvents.BLAZE_SHOOT, SoundEvents.GENERIC_EXPLODE::value),
        FROST(() -> SoundEvents.PLAYER_HURT_FREEZE, () -> SoundEvents.PLAYER_HURT_FREEZE, () -> SoundEvents.DEEPSLATE_BREAK),
        LIGHTNING(SoundEvents.TRIDENT_RIPTIDE_1::value, () -> SoundEvents.TRIDENT_RETURN, SoundEvents.GENERIC_EXPLODE::value),
        HOLY(() -> SoundEvents.TRIDENT_RETURN, () -> SoundEvents.ENCHANTMENT_TABLE_USE, () -> SoundEvents.ENCHANTMENT_TABLE_USE),
        DARK(SoundEvents.SOUL_ESCAPE::value, () -> SoundEvents.EVOKER_CAST_SPELL, SoundEvents.SOUL_ESCAPE::value),
        GLINT(() -> SoundEvents.TRIDENT_RETURN, () -> SoundEvents.ENCHANTMENT_TABLE_USE, () -> SoundEvents.DEEPSLATE_BREAK),
        BLOOD(SoundEvents.TRIDENT_RIPTIDE_1::value, () -> SoundEvents.EVOKER_CAST_SPELL, () -> SoundEvents.MUD_STEP),
        POISON(() -> SoundEvents.PUFFER_FISH_BLOW_OUT, () -> SoundEvents.PUFFER_FISH_BLOW_OUT, () -> SoundEvents.MUD_STEP),
        NONE(SoundEvents.TRIDENT_RIPTIDE_1::value, () -> SoundEvents.TRIDENT_RETURN, () -> SoundEvents.DEEPSLATE_BREAK);

        private final Supplier<SoundEvent> swing, cast, impact;

        Family(Supplier<SoundEvent> swing, Supplier<SoundEvent> cast, Supplier<SoundEvent> impact) {
            this.swing = swing;
            this.cast = cast;
            this.impact = impact;
        }
    }

    /** kind: 0 swing, 1 cast, 2 impact. */
    public enum Moment {
        /**
         * Pitch multiplies playback rate: SWING_SLOW at 0.8 sounds lower and longer than SWING at
         * 1.0, and SWING_FAST at 1.25 sounds higher.
         */
        SWING(0, 1.0F), SWING_FAST(0, 1.25F), SWING_MEDIUM(0, 1.0F), SWING_SLOW(0, 0.8F), THRUST(0, 1.15F),
        CAST(1, 1.0F), LAUNCH(1, 1.1F), BREATH(1, 0.9F), BEAM_FIRE(1, 0.85F), CALL(1, 0.75F),
        LAND(2, 1.0F), SLAM(2, 0.7F);

        private final int kind;
        private final float pitch;

        Moment(int kind, float pitch) { this.kind = kind; this.pitch = pitch; }
    }

    /** School key to family; keys without a family of their own borrow the nearest one. */
    public static Family family(String schoolKey) {
        // schoolKey must be non-null, since a string switch throws on null. The three aliases are
        // checked first, then the enum names case-insensitively: "Fire" gives FIRE, "gravity"
        // gives GLINT, and an unlisted key such as "wind" gives NONE.
        return switch (schoolKey) {
            case "gravity" -> Family.GLINT;
            case "death" -> Family.DARK;
            case "rot" -> Family.POISON;
            default -> Arrays.stream(Family.values()).filter(f -> f.name().equalsIgnoreCase(schoolKey))
                    .findFirst().orElse(Family.NONE);
        };
    }

    public static void moment(ServerLevel level, Vec3 at, Family family, Moment moment) {
        moment(level, at, family, moment, 1.0F);
    }

    /** scale is the loudness; blood swings, thrusts, casts and launches add the slash on top. */
    public static void moment(ServerLevel level, Vec3 at, Family family, Moment moment, float scale) {
        // The slash plays at the same point and volume before the family sound, so the two
        // overlap.
        if (BloodSkillSlash.eligible(family, moment)) BloodSkillSlash.play(level, at, scale);
        // Example: FROST with CAST has kind 1 and picks family.cast, PLAYER_HURT_FREEZE, at pitch
        // 1.0 and volume scale.
        play(level, at.x, at.y, at.z, (moment.kind == 0 ? family.swing : moment.kind == 1 ? family.cast : family.impact).get(), SoundSource.PLAYERS, scale, moment.pitch);
    }

    public static void play(Level level, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // A null player argument excludes no one, so every player in range hears the sound.
        level.playSound(null, x, y, z, sound, source, volume, pitch);
    }

    public static void play(Level level, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        play(level, x, y, z, sound.value(), source, volume, pitch);
    }
}
