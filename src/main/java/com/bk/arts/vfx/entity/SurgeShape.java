/*
 * Bead geometry of a surge. CRESCENT is a crescent-moon outline across the thick axis: the outer
 * arc (radius r, tips at +-75 degrees) for t in [-1, 0], the inner arc pulled back by span at its
 * apex for t in (0, 1]; the tips meet. NONE draws nothing.
 */
package com.bk.arts.vfx.entity;

import net.minecraft.world.phys.Vec3;

public enum SurgeShape {
    CRESCENT, NONE;

    private static final double TIP = Math.toRadians(75);
    private static final double TIP_COS = Math.cos(TIP);

    public static SurgeShape byOrdinal(int i) {
        return i >= 0 && i < values().length ? values()[i] : CRESCENT;
    }

    /** The apex of the outer arc lies a radius ahead of the centre. */
    public double lead(double radius) {
        return this == NONE ? 0 : radius;
    }

    /** Both arcs, each about 2 * TIP * radius long. */
    public double drawnLength(double radius, double span) {
        return this == NONE ? 0 : 4 * TIP * radius;
    }

    public Vec3 beadAt(double t, Vec3 thick, Vec3 forward, Vec3 wide, double radius, double span) {
        if (this == NONE) return Vec3.ZERO;
        boolean inner = t > 0;
        double a = (inner ? 2 * t - 1 : 2 * t + 1) * TIP;
        double c = Math.cos(a);
        double along = radius * c - (inner ? span * (c - TIP_COS) / (1 - TIP_COS) : 0);
        return thick.scale(radius * Math.sin(a)).add(forward.scale(along));
    }
}
