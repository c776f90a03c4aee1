/*
 * Portable arts: a portable art id stands for a full art; redirect maps it, any other id
 * (including null) passes through unchanged.
 */
package com.bk.arts.portable;

import java.util.Map;

public final class PortableArts {
    private static final Map<String, String> STANDS_FOR = Map.of(
            "bks_weapon_arts:portable_muleta", "bks_weapon_arts:muleta",
            "bks_weapon_arts:portable_stance", "bks_weapon_arts:stance");

    private PortableArts() {}

    public static String redirect(String artId) {
        return artId == null ? null : STANDS_FOR.getOrDefault(artId, artId);
    }
}
