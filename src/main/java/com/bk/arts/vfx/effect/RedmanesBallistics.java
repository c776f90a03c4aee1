/*
 * Flight of the sixteen Redmane fire projectiles: a fan of yaw offsets, a drag-slowed distance
 * along the launch direction and a ballistic lift, over 0..1.22 s.
 */
package com.bk.arts.vfx.effect;

public final class RedmanesBallistics {
    /** Launch speed (blocks/s), drag rate (1/s), upward speed (blocks/s) and gravity (blocks/s²). */
    private static final double SPEED = 16.0, DRAG = 1.2, RISE = 2.4, GRAVITY = 5.0;

    private RedmanesBallistics() {}

    /** Evenly fanned: 7° apart, from -52.5° (index 0) to +52.5° (index 15), in radians. */
    public static double yaw(int index) {
        return Math.toRadians((index - 7.5) * 7.0);
    }

    /** Distance under linear drag: SPEED·(1 − e^(−DRAG·t))/DRAG, about 10.2 blocks at 1.22 s. */
    public static double distance(double seconds) {
        return SPEED * (1.0 - Math.exp(-DRAG * seconds)) / DRAG;
    }

    /** Height change: rises to about 0.58 at 0.48 s, then falls to about −0.8 at 1.22 s. */
    public static double lift(double seconds) {
        return RISE * seconds - GRAVITY * seconds * seconds / 2.0;
    }
}
