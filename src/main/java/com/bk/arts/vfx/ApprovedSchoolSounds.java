/*
 * Curated school sounds, read once from the mod's approved_school_sounds.json, which maps
 * "<school>.<role>.<size>" to a sound id. play sounds the entry and reports whether one played.
 */
package com.bk.arts.vfx;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class ApprovedSchoolSounds {
    private static final JsonObject TABLE;

    static {
        try (Reader in = new InputStreamReader(Objects.requireNonNull(ApprovedSchoolSounds.class.getResourceAsStream(
                "/assets/bks_weapon_arts/approved_school_sounds.json")), StandardCharsets.UTF_8)) {
            TABLE = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApprovedSchoolSounds() {}

    /** True only when the key has an entry whose id names a registered sound, which then plays. */
    public static boolean play(ServerLevel level, Vec3 at, String schoolKey, ApprovedSchoolSoundPolicy.Role role,
            ApprovedSchoolSoundPolicy.Size size, float volume) {
        String key = (schoolKey + "." + role + "." + size).toLowerCase(Locale.ROOT);
        if (!TABLE.has(key)) return false;
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getOptional(ResourceLocation.parse(TABLE.get(key).getAsString())).orElse(null);
        if (sound == null) return false;
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, 1f);
        return true;
    }
}
