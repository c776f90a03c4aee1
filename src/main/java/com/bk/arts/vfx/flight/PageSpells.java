/*
 * Tuning "pages": named rows read once from assets/bks_weapon_arts/page_spells.json. A row carries
 * a full flight spec (missing spec keys take FlightSpec.of defaults), a base size L, flight ticks
 * and named sections (slash, field, vortex, beam) of plain number and flag keys.
 */
package com.bk.arts.vfx.flight;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class PageSpells {
    private PageSpells() {}

    /**
     * Built once when the class loads: a missing resource or a bad row fails class initialisation.
     * Map.copyOf returns an unmodifiable map, and its iteration order is not the file's order.
     */
    public static final Map<String, Row> ROWS = load();

    /**
     * Gives null for a name with no row, so callers must check the result.
     */
    public static Row row(String name) {
        return ROWS.get(name);
    }

    /**
     * L falls back to the spec's L and fly falls back to 10 when the row leaves them out. data is
     * the whole row object, including its "spec" member.
     */
    public record Row(FlightSpec spec, float L, int fly, JsonObject data) {
        public float f(String key, float fallback) {
            return num(data, key, fallback);
        }

        /**
         * Gives null when the section is absent or is not a JSON object. Callers must null-check
         * before reading keys.
         */
        public Sub sub(String section) {
            JsonElement e = data.get(section);
            return e != null && e.isJsonObject() ? new Sub(e.getAsJsonObject()) : null;
        }
    }

    public record Sub(JsonObject data) {
        public boolean has(String key) {
            return data.has(key);
        }

        public boolean b(String key) {
            return flag(data, key);
        }

        public float f(String key, float fallback) {
            return num(data, key, fallback);
        }

        public int i(String key, int fallback) {
            return whole(data, key, fallback);
        }
    }

    /**
     * Only an absent key takes the fallback. A key that is present is always read as a number, so
     * a JSON null or a non-number value there throws rather than falling back.
     */
    private static float num(JsonObject o, String key, float fallback) {
        return o.has(key) ? o.get(key).getAsFloat() : fallback;
    }

    private static int whole(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    /**
     * An absent key reads as false, so flags can only be switched on by the file.
     */
    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static Map<String, Row> load() {
        // The resource path is absolute from the classpath root. If the file is missing, the
        // stream is null and requireNonNull throws with the file name as its message.
        try (InputStream in = PageSpells.class.getResourceAsStream("/assets/bks_weapon_arts/page_spells.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in, "page_spells.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Row> rows = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                // Every row needs a "spec" object. Without one, getAsJsonObject gives null and
                // spec() fails.
                FlightSpec spec = spec(o.getAsJsonObject("spec"));
                // A row {"spec":{"school":"fire","tier":"MID","L":2}} with no top-level L or fly
                // becomes Row(spec, 2, 10, row).
                rows.put(e.getKey(), new Row(spec, num(o, "L", spec.L()), whole(o, "fly", 10), o));
            }
            return Map.copyOf(rows);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static FlightSpec spec(JsonObject o) {
        // School keys are matched case-insensitively through byKey, but tier and figure names must
        // match the enum constants exactly. An unknown name throws IllegalArgumentException.
        School school = School.byKey(o.get("school").getAsString());
        FlightSpec.Tier tier = FlightSpec.Tier.valueOf(o.get("tier").getAsString());
        float L = num(o, "L", 1f);
        // Missing keys take defaults: bodyL follows L, so {"L":1.5} gives bodyL 1.5. rw defaults
        // to 0.2, ribbon to 12, the multipliers, after, sx and size to 1, and the counts and
        // angles to 0.
        return new FlightSpec(school, tier, L, num(o, "bodyL", L), num(o, "rw", 0.2f), whole(o, "ribbon", 12),
                num(o, "trail", 1f), whole(o, "burst", 0), whole(o, "rays", 0), num(o, "smokeMul", 1f),
                whole(o, "pool", 0), whole(o, "pillar", 0), num(o, "after", 1f),
                whole(o, "afterburn", 0), whole(o, "shatter", 0),
                FlightSpec.Figure.valueOf(o.has("figure") ? o.get("figure").getAsString() : "ORB"),
                num(o, "tilt", 0f), num(o, "roll", 0f), num(o, "sx", 1f),
                flag(o, "streak"), flag(o, "fxFire"),
                num(o, "size", 1f));
    }
}
