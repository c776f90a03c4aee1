/*
 * Registers one generated sound for each of ten schools and three roles under keys such as
 * "fire.launch", and plays them for reviewed ignition moments. The holders resolve only after
 * register has attached the deferred register to the mod bus. play layers its sources: an optional
 * blood slash first, then an approved school sound that, if it plays, ends the call, then the
 * generated cue, and finally a poison-family fallback.
 */
package com.bk.arts.vfx;

import com.bk.arts.vfx.flight.School;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Generated school/action cues for reviewed Art VFX, registered in this mod's own namespace.
 */
public final class ReviewedIgnitionSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    /**
     * Maps "school.role" to its holder. For example, "fire.launch" holds the event
     * "bks_weapon_arts:reviewed.ignition.fire.launch".
     */
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> EVENTS = new HashMap<>();

    static {
        for (String school : new String[]{"fire","frost","lightning","holy","glint","gravity","dark","blood","wind","death"}) {
            for (String role : new String[]{"launch","impact","explosion"}) {
                String name = "reviewed.ignition." + school + "." + role;
                EVENTS.put(school + "." + role, SOUNDS.register(name,
                        () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name), 32f)));
            }
        }
    }

    /**
     * Must run during mod setup so that the EVENTS holders are bound before play calls get on
     * them.
     */
    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    public static void play(ServerLevel level, Vec3 at, School school, String role) {
        // Callers that give no size get MEDIUM for the approved-sound lookup.
        play(level, at, school, role, ApprovedSchoolSoundPolicy.Size.MEDIUM);
    }

    public static void play(ServerLevel level, Vec3 at, School school, String role, ApprovedSchoolSoundPolicy.Size size) {
        if (school == null) return;
        // The blood slash is extra and plays whether or not an approved or generated cue follows.
        // role is dereferenced below without a check, so callers must pass a non-null role.
        if (BloodSkillSlash.eligible(school.key(), role)) BloodSkillSlash.play(level, at, 1f);
        // An approved school sound, when one plays, replaces the generated cue.
        ApprovedSchoolSoundPolicy.Role approved = role.equals("launch")
                ? ApprovedSchoolSoundPolicy.Role.RELEASE
                : role.equals("explosion") ? ApprovedSchoolSoundPolicy.Role.EXPLOSION : null;
        // Only "launch" and "explosion" map to an approved role. "impact" always skips this step
        // and goes straight to the generated cue.
        if (approved != null && ApprovedSchoolSounds.play(level, at, school.key(), approved, size, 1f)) return;
        // Any school key outside the ten, or a role outside the three, finds no event. It then
        // falls back to the POISON family, with LAUNCH for "launch" and LAND for anything else.
        DeferredHolder<SoundEvent, SoundEvent> event = EVENTS.get(school.key() + "." + role);
        if (event != null) level.playSound(null, at.x, at.y, at.z, event.get(), SoundSource.PLAYERS, 1f, 1f);
        else Sfx.moment(level, at, Sfx.Family.POISON, role.equals("launch") ? Sfx.Moment.LAUNCH : Sfx.Moment.LAND);
    }
}
