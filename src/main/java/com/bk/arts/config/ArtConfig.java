/*
 * Art settings, read once: the mod's assets/bks_weapon_arts/config.json, with any key overridden by
 * config/bks_weapon_arts.json in the working directory. Plain JSON, so it is safe on the server.
 */
package com.bk.arts.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Settings are loaded in the static initializer, so they are fixed when the class first loads:
 * bundled defaults are parsed, then overlaid by the optional user file, and the two values are
 * cached in finals behind the accessors. A missing bundled file, an I/O error, or a merged config
 * lacking "disableParticles" or "density" makes that first use fail.
 */
public final class ArtConfig {
    private static final boolean DISABLE_PARTICLES;
    private static final double DENSITY;

    static {
        // Relative path, resolved against the process working directory.
        Path local = Path.of("config", "bks_weapon_arts.json");
        try (Reader in = new InputStreamReader(Objects.requireNonNull(ArtConfig.class.getResourceAsStream(
                "/assets/bks_weapon_arts/config.json")), StandardCharsets.UTF_8)) {
            JsonObject config = JsonParser.parseReader(in).getAsJsonObject();
            if (Files.isRegularFile(local)) {
                try (Reader user = Files.newBufferedReader(local)) {
                    // The merge is shallow: each top-level user key replaces the bundled value
                    // whole, and keys the user file omits keep their defaults.
                    JsonParser.parseReader(user).getAsJsonObject().entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
                }
            }
            DISABLE_PARTICLES = config.get("disableParticles").getAsBoolean();
            // Negative densities clamp to zero (-2 becomes 0), while values above one pass through
            // (1.5 stays 1.5).
            DENSITY = Math.max(0, config.get("density").getAsDouble());
        } catch (IOException e) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError on
            // first use.
            throw new UncheckedIOException(e);
        }
    }

    private ArtConfig() {}

    public static boolean disableParticles() { return DISABLE_PARTICLES; }

    /** Particle count multiplier (1 = as authored). */
    public static double density() { return DENSITY; }
}
