/*
 * Hit box of a flat heavy arc: the sweep between two leading-edge points, widened by the radius
 * across the ground but only a thin slab in height, so a jump clears it.
 */
package com.bk.arts.vfx;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HorizontalHeavyArc {
    /** Half height of the slab; a jump lifts the feet about 1.25 blocks, well over it. */
    private static final double HALF_HEIGHT = 0.35;

    private HorizontalHeavyArc() {}

    /** Order-independent: either point may be the older edge. */
    public static AABB sweep(Vec3 head, Vec3 tail, double radius) {
        return new AABB(head, tail).inflate(radius, HALF_HEIGHT, radius);
    }
}
