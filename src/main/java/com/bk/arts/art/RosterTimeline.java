/*
 * The roster timeline: per bare clip name its duration, its contact phases and the timed effects
 * its bindings dispatch. Loaded with gson from assets/bks_weapon_arts/roster_timeline.json.
 */
package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class RosterTimeline {
    /** One swing: from preDelay to contact (seconds); sourceEvent is distinct within a clip. */
    public record Phase(double preDelay, double contact, int sourceEvent) {}

    /** A timed effect; args is the whole JSON entry, read by the binding named in binding. */
    public record Effect(int sourceEvent, double start, String binding, JsonObject args) {
        public boolean dispatchable(double duration) {
            return start >= 0 && start <= duration;
        }
    }

    public record Clip(double duration, List<Phase> phases, List<Effect> effects) {}

    private final Map<String, Clip> clips;

    private RosterTimeline(Map<String, Clip> clips) {
        this.clips = Collections.unmodifiableMap(clips);
    }

    /** The clip for a bare clip name, or null when unknown. */
    public Clip clip(String name) {
        return clips.get(name);
    }

    public Map<String, Clip> clips() {
        return clips;
    }

    static RosterTimeline load() {
        Map<String, Clip> clips = new LinkedHashMap<>();
        for (var entry : json("roster_timeline.json").entrySet()) {
            JsonObject c = entry.getValue().getAsJsonObject();
            List<Phase> phases = new ArrayList<>();
            for (JsonElement p : c.getAsJsonArray("phases")) {
                JsonObject o = p.getAsJsonObject();
                phases.add(new Phase(o.get("preDelay").getAsDouble(), o.get("contact").getAsDouble(),
                        o.get("sourceEvent").getAsInt()));
            }
            List<Effect> effects = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("effects")) {
                JsonObject o = e.getAsJsonObject();
                effects.add(new Effect(o.get("sourceEvent").getAsInt(), o.get("start").getAsDouble(),
                        o.get("binding").getAsString(), o));
            }
            clips.put(entry.getKey(), new Clip(c.get("duration").getAsDouble(), List.copyOf(phases), List.copyOf(effects)));
        }
        return new RosterTimeline(clips);
    }

    /** Reads one of the mod's JSON assets; a missing or malformed file fails class loading. */
    static JsonObject json(String file) {
        try (InputStream in = RosterTimeline.class.getResourceAsStream("/assets/bks_weapon_arts/" + file)) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in, file),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable " + file, e);
        }
    }
}
