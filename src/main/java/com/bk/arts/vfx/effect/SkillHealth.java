/*
 * Holds static multipliers for skill damage: health scales by 1.4, melee picks 1.4 or 1 from the
 * animation namespace and path, and rolling uses 1.4 against a wall and 5 otherwise. Projectiles
 * get the 1.4 boost unless ordinary has set their persistent-data flag.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.entity.SurgeEntity;

import net.minecraft.world.entity.Entity;

/**
 * Damage multipliers for skill attacks.
 */
public final class SkillHealth {
    private static final String ORDINARY = "bk_ordinary_weapon_projectile";

    private SkillHealth() {
    }

    /**
     * Multiplier for a melee playback: 1.4 for bks_weapon_arts and for
     * er_animations stance attacks, otherwise 1.
     */
    public static float melee(String namespace, String path) {
        // A null path returns 1 even when the namespace is bks_weapon_arts.
        if (path == null) return 1f;
        if ("bks_weapon_arts".equals(namespace)) return 1.4f;
        return "er_animations".equals(namespace) && path.contains("stance_attack") ? 1.4f : 1f;
    }

    /** Scales skill damage by 1.4. */
    public static float health(float damage) {
        return damage * 1.4f;
    }

    public static float rolling(float damage, boolean wall) {
        return damage * (wall ? 1.4f : 5f);
    }

    public static float projectile(float damage, Entity projectile) {
        // An absent flag reads as false, so untagged projectiles are strengthened.
        return health(damage, !projectile.getPersistentData().getBoolean(ORDINARY));
    }

    public static float health(float damage, boolean strengthen) {
        return strengthen ? health(damage) : damage;
    }

    public static SurgeEntity ordinary(SurgeEntity projectile) {
        projectile.getPersistentData().putBoolean(ORDINARY, true);
        return projectile;
    }
}
