/*
 * The full description of a flight visual (marble, ribbon, burst and landing look), shared by the
 * server senders and the client drawing. Component 13 is read under two names, after() and
 * afterOf(). of/glint/fire build a spec from the common knobs with every other component defaulted.
 */
package com.bk.arts.vfx.flight;

public record FlightSpec(School school, Tier tier, float L, float bodyL, float rw, int ribbon, float trail,
                         int burst, int rays, float smokeMul, int pool, int pillar, float after, int afterburn,
                         int shatter, Figure figure, float tilt, float roll, float sx, boolean streak,
                         boolean fxFire, float size) {

    public enum Tier {
        SMALL, MID, LARGE, HUGE;

        public static Tier byOrdinal(int i) {
            Tier[] all = values();
            return i >= 0 && i < all.length ? all[i] : MID;
        }
    }

    /** Body figure of a marble; ordinal 0 is the plain orb. */
    public enum Figure {
        ORB, BLADE, LANCE, CRESCENT;

        public static Figure byOrdinal(int i) {
            Figure[] all = values();
            return i >= 0 && i < all.length ? all[i] : ORB;
        }
    }

    /** (L, ribbon width, ribbon length, trail density, burst count, ray count); the body is L long. */
    public static FlightSpec of(School school, Tier tier, float L, float rw, int ribbon, float trail, int burst, int rays) {
        return new FlightSpec(school, tier, L, L, rw, ribbon, trail, burst, rays, 1f, 0, 0, 1f, 0, 0,
                Figure.ORB, 0f, 0f, 1f, false, false, 1f);
    }

    public static FlightSpec glint(Tier tier, float L, float rw, int ribbon, float trail, int burst, int rays) {
        return of(School.GLINT, tier, L, rw, ribbon, trail, burst, rays);
    }

    public static FlightSpec fire(Tier tier, float L, float rw, int ribbon, float trail, int burst, int rays) {
        return of(School.FIRE, tier, L, rw, ribbon, trail, burst, rays);
    }

    public float afterOf() {
        return after;
    }

    public FlightSpec withFx(boolean on) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after,
                afterburn, shatter, figure, tilt, roll, sx, streak, on, size);
    }

    public FlightSpec withSize(float size) {
        return new FlightSpec(school, tier, L, bodyL, rw, ribbon, trail, burst, rays, smokeMul, pool, pillar, after,
                afterburn, shatter, figure, tilt, roll, sx, streak, fxFire, size);
    }

    /** Blade and crescent bodies cut with the larger collision radius. */
    public boolean isBlade() {
        return figure == Figure.BLADE || figure == Figure.CRESCENT;
    }
}
