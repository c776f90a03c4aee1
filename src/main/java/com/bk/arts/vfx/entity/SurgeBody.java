/*
 * Body drawn by a surge: PLAIN (ordinal 0, the synced default) draws only the arc; MARBLE adds the
 * flight ribbon and the removal ghost.
 */
package com.bk.arts.vfx.entity;

public enum SurgeBody {
    PLAIN, MARBLE;

    public static SurgeBody byOrdinal(int i) {
        return i >= 0 && i < values().length ? values()[i] : PLAIN;
    }
}
