/*
 * Named combat profiles of effect hits (source attack id, poise and stance damage, stagger
 * reaction), loaded from data/bks_weapon_arts/combat_profiles.json. run scopes the reaction
 * around a hit; hit applies the fixed poise and stance after a hit that landed.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record EffectCombatProfile(int sourceAttackId, double poise, double stance, String reaction) {
    private static final Map<String, EffectCombatProfile> PROFILES = load();

    private static Map<String, EffectCombatProfile> load() {
        try (InputStream in = Objects.requireNonNull(EffectCombatProfile.class
                .getResourceAsStream("/data/bks_weapon_arts/combat_profiles.json"), "combat_profiles.json")) {
            return Map.copyOf(new Gson().<Map<String, EffectCombatProfile>>fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, EffectCombatProfile>>() {}.getType()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read combat profiles", e);
        }
    }

    /** The profile of that id; an unknown id throws IllegalArgumentException. */
    public static EffectCombatProfile named(String id) {
        EffectCombatProfile profile = PROFILES.get(id);
        if (profile == null) throw new IllegalArgumentException("Unknown combat profile " + id);
        return profile;
    }

    public void run(Runnable action) {
        StaggerContext.with(reaction, () -> {
            action.run();
            return null;
        });
    }

    public void hit(LivingEntity target, LivingEntity attacker, Vec3 from) {
        VfxPoise.fixedHit(target, attacker, poise, stance, reaction, from);
    }
}
