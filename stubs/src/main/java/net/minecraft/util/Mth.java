/* Stand-in for the host: math helpers (exact trigonometry instead of the vanilla sine table). */
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;

    private Mth() {}

    public static float sin(float r) { return (float) Math.sin(r); }
    public static float cos(float r) { return (float) Math.cos(r); }

    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static int floor(double v) { return (int) Math.floor(v); }
    public static int sign(double v) { return v == 0.0 ? 0 : (v > 0.0 ? 1 : -1); }
    public static double frac(double v) { return v - Math.floor(v); }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < 1.0E-5; }

    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
}
