/*
 * Particle palettes of surges and beams; ordinal 0 is the default.
 */
package com.bk.arts.vfx.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Each constant fixes the particle that particle() returns for that palette, so reordering the
 * constants changes which palette an ordinal decodes to.
 */
public enum SurgePalette {
    ARCANE(ParticleTypes.END_ROD),
    FROST(ParticleTypes.SNOWFLAKE),
    ASH(ParticleTypes.WHITE_ASH),
    MIST(ParticleTypes.CLOUD);

    private final SimpleParticleType particle;

    SurgePalette(SimpleParticleType particle) { this.particle = particle; }

    public static SurgePalette byOrdinal(int i) {
        // Any ordinal outside the constants falls back to ARCANE instead of throwing, for example
        // -1 or 7.
        return i >= 0 && i < values().length ? values()[i] : ARCANE;
    }

    public SimpleParticleType particle() { return particle; }
}
