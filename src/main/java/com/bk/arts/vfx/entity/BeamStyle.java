/*
 * Look of a beam: SHAFT (ordinal 0, the default) or TORRENT with larger, denser clusters.
 */
package com.bk.arts.vfx.entity;

public enum BeamStyle {
    SHAFT, TORRENT;

    public static BeamStyle byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : SHAFT;
    }
}
