/*
 * Decides whether a blood-family moment earns an extra slash sound, and plays that sound. It can
 * play server-side for nearby players or locally on a client. Both paths resolve the sound from
 * the registry at call time and fall back between two mod sounds. When neither sound is registered
 * they do nothing.
 */
package com.bk.arts.vfx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Slash sound accompanying blood-school swing and launch moments. */
public final class BloodSkillSlash {
    private BloodSkillSlash() {}

    /**
     * This is the string-keyed check used by the reviewed cue classes. It accepts the school key
     * "blood" or "bloody", but only the "swing" and "launch" roles, so impact or explosion cues
     * never get the slash.
     */
    public static boolean eligible(String school, String role) {
        return ("blood".equals(school) || "bloody".equals(school))
                && ("swing".equals(role) || "launch".equals(role));
    }

    /** Blood family with any swing, thrust, cast or launch moment. */
    public static boolean eligible(Sfx.Family family, Sfx.Moment moment) {
        return family == Sfx.Family.BLOOD
                && (moment == Sfx.Moment.SWING || moment == Sfx.Moment.SWING_FAST
                || moment == Sfx.Moment.SWING_MEDIUM || moment == Sfx.Moment.SWING_SLOW
                || moment == Sfx.Moment.THRUST || moment == Sfx.Moment.CAST
                || moment == Sfx.Moment.LAUNCH);
    }

    /** Simply Swords slash, else Epic Fight's small whoosh, else null. */
    private static SoundEvent sound() {
        // The lookup runs on every call with no caching. getOptional yields empty when a mod is
        // absent, so the result is null only when neither id is registered.
        return BuiltInRegistries.SOUND_EVENT.getOptional(
                ResourceLocation.parse("simplyswords:slash_01"))
                .orElseGet(() -> BuiltInRegistries.SOUND_EVENT.getOptional(
                        ResourceLocation.parse("epicfight:entity.weapon.whoosh_small")).orElse(null));
    }

    /** Server-side playback heard by nearby players. */
    public static void play(ServerLevel level, Vec3 at, float volume) {
        // A non-positive volume returns before any registry lookup.
        if (volume <= 0f) return;
        SoundEvent event = sound();
        // A null player argument leaves no listener excluded, so the source player hears it too.
        if (event != null) level.playSound(null, at.x, at.y, at.z, event, SoundSource.PLAYERS, volume, 1f);
    }

    /** Client-local playback. */
    public static final class Client {
        private Client() {}

        public static void play(ClientLevel level, double x, double y, double z, float volume) {
            if (volume <= 0f) return;
            SoundEvent event = sound();
            // Plays with no distance delay, and only on this client.
            if (event != null) level.playLocalSound(x, y, z, event, SoundSource.PLAYERS, volume, 1f, false);
        }
    }
}
