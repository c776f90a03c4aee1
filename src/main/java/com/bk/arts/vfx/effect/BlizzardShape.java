/*
 * The weapon-art blizzard's volume: an upright cylinder of radius 5 and height 3 standing on the
 * ground centre.
 */
package com.bk.arts.vfx.effect;

public final class BlizzardShape {
    public static final double RADIUS = 5.0, HEIGHT = 3.0;

    private BlizzardShape() {}

    /** True when the box overlaps the cylinder: heights overlap and the box's xz rectangle comes within RADIUS. */
    public static boolean intersects(double cx, double cy, double cz, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ) {
        if (maxY < cy || minY > cy + HEIGHT) return false;
        double dx = cx - Math.max(minX, Math.min(cx, maxX));
        double dz = cz - Math.max(minZ, Math.min(cz, maxZ));
        return dx * dx + dz * dz <= RADIUS * RADIUS;
    }
}
