/*
 * Size of an ignition explosion: config level 1..5 maps to a diameter of 4..12 blocks.
 */
package com.bk.arts.vfx.effect;

public record ExplosionSize(float diameter) {
    public static ExplosionSize fromLevel(int level) {
        return new ExplosionSize(2F + 2F * Math.max(1, Math.min(5, level)));
    }

    public float radius() {
        return diameter / 2F;
    }
}
