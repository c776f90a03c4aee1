/*
 * Visual shape of a slash aftermath: how many arcs it shows and how long it lives (ticks).
 */
package com.bk.arts.vfx.effect;

public final class SlashAftermath {
    private SlashAftermath() {}

    /** Destined Death: one arc per damage stage (3 × 4 ticks) plus a 4-tick fade. */
    public enum Kind {
        DESTINED_DEATH(3, 16);

        final int arcs, lifetime;

        Kind(int arcs, int lifetime) { this.arcs = arcs; this.lifetime = lifetime; }
    }

    public static int arcCount(Kind kind) { return kind.arcs; }

    public static int lifetime(Kind kind) { return kind.lifetime; }
}
