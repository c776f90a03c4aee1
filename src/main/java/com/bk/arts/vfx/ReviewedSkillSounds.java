/*
 * Registers a takeoff sound and one generated cue for each school, role and size class, then
 * selects and plays them for reviewed skill moments. get normalizes the role and size into a
 * "school.role.size" key. play first adds the blood slash when eligible, then tries an approved
 * school sound, which ends the call if it plays. Otherwise it plays the generated cue, and if none
 * exists it falls back to a Sfx family moment. register must attach the deferred register to the
 * mod bus before any supplier is resolved.
 */
package com.bk.arts.vfx;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.flight.School;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Generated, school-specific cues for reviewed Art VFX moments, registered per school, role and size
 * in this mod's own sound registry.
 */
public final class ReviewedSkillSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    /**
     * Keys look like "frost.impact.medium". There is one entry for each of ten schools, three
     * roles and every SizeClass constant.
     */
    private static final Map<String, Supplier<SoundEvent>> EVENTS = new HashMap<>();

    /**
     * Registered outside EVENTS, so get never returns it.
     */
    public static final Supplier<SoundEvent> TAKEOFF = SOUNDS.register("reviewed.art.takeoff",
            () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "reviewed.art.takeoff"), 32f));

    static {
        String[] schools = {"fire", "frost", "lightning", "holy", "glint", "gravity", "dark", "blood", "wind", "death"};
        for (String school : schools) {
            for (String role : new String[]{"swing", "launch", "impact"}) {
                for (EffectStageConfig.SizeClass size : EffectStageConfig.SizeClass.values()) {
                    // Locale.ROOT keeps the lowercase key the same on every default locale, so
                    // lookups built the same way in get match.
                    String key = school + "." + role + "." + size.name().toLowerCase(Locale.ROOT);
                    String id = "reviewed.skill." + key;
                    EVENTS.put(key, SOUNDS.register(id,
                            () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", id), 32f)));
                }
            }
        }
    }

    private ReviewedSkillSounds() {}
    public static void register(IEventBus bus) { SOUNDS.register(bus); }

    public static SoundEvent get(School school, String role,
            EffectStageConfig.SizeClass size) {
        if (school == null || role == null) return null;
        // No explosion cues are registered, so "explosion" reuses the impact set. For example,
        // dark with explosion and a null size looks up "dark.impact.small".
        String normalizedRole = role.equals("explosion") ? "impact" : role;
        EffectStageConfig.SizeClass normalizedSize = size == null ? EffectStageConfig.SizeClass.SMALL : size;
        Supplier<SoundEvent> event = EVENTS.get(
                school.key() + "." + normalizedRole + "." + normalizedSize.name().toLowerCase(Locale.ROOT));
        // An unknown school key or a role other than swing, launch or impact gives null.
        return event == null ? null : event.get();
    }

    public static void play(ServerLevel level, Vec3 at, School school, String role,
            EffectStageConfig.SizeClass size) {
        // The slash is layered on top and is not replaced by what follows.
        if (school != null && BloodSkillSlash.eligible(school.key(), role)) BloodSkillSlash.play(level, at, 1f);
        // An approved school sound, when one plays, replaces the generated cue.
        if (school != null && role != null) {
            // The switch runs only inside the non-null guard, so role is known non-null here.
            ApprovedSchoolSoundPolicy.Role approved = switch (role) {
                case "swing" -> ApprovedSchoolSoundPolicy.Role.SWING;
                case "launch" -> ApprovedSchoolSoundPolicy.Role.RELEASE;
                case "impact", "explosion" -> ApprovedSchoolSoundPolicy.Role.EXPLOSION;
                default -> null;
            };
            // HEAVY becomes LARGE and MEDIUM stays MEDIUM. Every other value, including SMALL and
            // null, becomes SMALL, which matches get's null default.
            ApprovedSchoolSoundPolicy.Size approvedSize = size == EffectStageConfig.SizeClass.HEAVY
                    ? ApprovedSchoolSoundPolicy.Size.LARGE
                    : size == EffectStageConfig.SizeClass.MEDIUM ? ApprovedSchoolSoundPolicy.Size.MEDIUM
                    : ApprovedSchoolSoundPolicy.Size.SMALL;
            if (approved != null && ApprovedSchoolSounds.play(level, at, school.key(), approved, approvedSize, 1f)) return;
        }
        // get tolerates a null school or role and returns null for them.
        SoundEvent event = get(school, role, size);
        // In the fallback, FRENZY borrows the FIRE family, VELVET borrows GLINT, and other schools
        // map by key. swing and launch keep their own moment, and every other role becomes LAND.
        if (event != null) level.playSound(null, at.x, at.y, at.z, event, SoundSource.PLAYERS, 1f, 1f);
        else if (school != null) Sfx.moment(level, at,
                school == School.FRENZY ? Sfx.Family.FIRE : school == School.VELVET ? Sfx.Family.GLINT : Sfx.family(school.key()),
                switch (""+role) { case "swing" -> Sfx.Moment.SWING; case "launch" -> Sfx.Moment.LAUNCH; default -> Sfx.Moment.LAND; });
    }
}
