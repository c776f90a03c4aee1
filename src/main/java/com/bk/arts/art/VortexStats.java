/*
 * Vortex ring scaling: the caster's ring count (persistent data "bk_vortex_rings", 0..3) raises
 * the health and stance damage of the vortex blasts.
 */
package com.bk.arts.art;

import net.minecraft.world.entity.LivingEntity;

public final class VortexStats {
    public static final int MAX_RINGS = 3;

    private VortexStats() {}

    public static int rings(LivingEntity caster) {
        return Math.max(0, Math.min(MAX_RINGS, caster.getPersistentData().getInt("bk_vortex_rings")));
    }

    /** Health factor of 0-based wave of waves: +15% per ring, waves build up to the full hit on the last. */
    public static float burstHealth(int rings, int wave, int waves) {
        return (1.0f + 0.15f * rings) * (0.6f + 0.4f * (wave + 1) / Math.max(1, waves));
    }

    /** Stance per wave: the total (+50% per ring) spread evenly over the waves. */
    public static double burstStance(int rings, int waves) {
        return (1.0 + 0.5 * rings) / Math.max(1, waves);
    }
}
