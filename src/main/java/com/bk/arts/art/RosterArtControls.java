/*
 * Stance control profiles per bare art name (hold clip and direction-keyed walk clips), read from
 * assets/bks_weapon_arts/art_controls.json. Clip names are stage names for RosterAnimations.stage.
 */
package com.bk.arts.art;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class RosterArtControls {
    public record Profile(String hold, Map<String, String> walks) {}

    private static final Map<String, Profile> PROFILES = new HashMap<>();

    static {
        for (var entry : RosterTimeline.json("art_controls.json").entrySet()) {
            JsonObject o = entry.getValue().getAsJsonObject();
            Map<String, String> walks = new HashMap<>();
            if (o.has("walks")) {
                o.getAsJsonObject("walks").entrySet().forEach(w -> walks.put(w.getKey(), w.getValue().getAsString()));
            }
            PROFILES.put(entry.getKey(), new Profile(o.has("hold") ? o.get("hold").getAsString() : null, Map.copyOf(walks)));
        }
    }

    private RosterArtControls() {}

    public static Profile profile(String art) {
        return art == null ? null : PROFILES.get(art);
    }

    /** Whether a clip is a stance's hold or walk clip: biped_muleta_hold is muleta's "hold". */
    public static boolean isStanceClip(String clip) {
        return PROFILES.entrySet().stream().anyMatch(e -> {
            String prefix = "biped_" + e.getKey() + "_";
            return clip.equals(prefix + e.getValue().hold())
                    || e.getValue().walks().values().stream().anyMatch(walk -> clip.equals(prefix + walk));
        });
    }
}
