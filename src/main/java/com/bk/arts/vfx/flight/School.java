/*
 * The magic schools a flight visual can be drawn in. Each carries a five-stop colour gradient from
 * its deepest shade to the bright marble core (stops[4]); key() is the lower-case name used by the
 * sound tables and page rows, and mote() is the particle its visuals are drawn with.
 */
package com.bk.arts.vfx.flight;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

public enum School {
    FIRE(0x3A0A00, 0x8C1A00, 0xE0461A, 0xFF9A3C, 0xFFD27A),
    FROST(0x0A2A4A, 0x1F5E9A, 0x5FB4E8, 0xA8E6FF, 0xE8FAFF),
    LIGHTNING(0x1A1440, 0x3F3AA8, 0x7F8CFF, 0xC8D2FF, 0xF4F6FF),
    HOLY(0x4A3A10, 0x9C7A22, 0xE8C350, 0xFFE79A, 0xFFF8DC),
    GLINT(0x101A4A, 0x2C3FA0, 0x5E7CFF, 0x9FC2FF, 0xD6E6FF),
    GRAVITY(0x140A24, 0x3A1A5E, 0x6E3AA8, 0xA97AE0, 0xD9C2FF),
    DARK(0x050308, 0x1A1024, 0x3A2450, 0x6A4A8A, 0x9A7AB8),
    BLOOD(0x200004, 0x5A0010, 0x9E0A1E, 0xD0303C, 0xF07070),
    POISON(0x0E1A04, 0x2E5010, 0x5E9A1E, 0x9ED04A, 0xD2F08A),
    WIND(0x2A3A36, 0x5E7A72, 0x9CC2B8, 0xCFE8E0, 0xF2FFFA),
    DEATH(0x0A0204, 0x2A0A14, 0x5A1A30, 0x9A3A5A, 0xD0A0B0),
    FRENZY(0x2A1A00, 0x7A4A00, 0xD08A10, 0xF6C23A, 0xFFF0A0),
    VELVET(0x1A0414, 0x4A0A3A, 0x8A1E6E, 0xC04AA0, 0xF0A0DA),
    ROT(0x1A0A04, 0x4A2010, 0x8A3A1E, 0xC0602E, 0xE8A070);

    /** RGB gradient, deepest first; stops[4] is the marble colour. */
    public final int[] stops;

    School(int... stops) {
        this.stops = stops;
    }

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Out-of-range ordinals fall back to the first school. */
    public static School byOrdinal(int i) {
        School[] all = values();
        return i >= 0 && i < all.length ? all[i] : all[0];
    }

    static School byKey(String key) {
        return valueOf(key.toUpperCase(Locale.ROOT));
    }

    /** The particle the school's ribbons and bursts are drawn with. */
    ParticleOptions mote() {
        return switch (this) {
            case FROST -> ParticleTypes.SNOWFLAKE;
            case GRAVITY, DARK, BLOOD, POISON, DEATH, ROT -> ParticleTypes.WHITE_ASH;
            case WIND -> ParticleTypes.CLOUD;
            default -> ParticleTypes.END_ROD;
        };
    }
}
