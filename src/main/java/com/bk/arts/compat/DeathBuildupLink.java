/*
 * Death-status buildup through the optional er_animations status hook. The hook is looked up once;
 * when the mod or the hook is absent, or a call fails, add does nothing.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

public final class DeathBuildupLink {
    private static Method hook;
    private static boolean resolved;

    private DeathBuildupLink() {}

    public static void add(LivingEntity target, LivingEntity source, int amount) {
        if (!resolved) {
            resolved = true;
            if (ModList.get().isLoaded("er_animations")) {
                try {
                    hook = Class.forName("com.er.combat.StatusBuildup")
                            .getMethod("add", LivingEntity.class, LivingEntity.class, String.class, int.class);
                } catch (Throwable absent) {
                    BKWeaponArts.LOGGER.info("er_animations status hook absent; no death buildup.");
                }
            }
        }
        if (hook == null) return;
        try {
            hook.invoke(null, target, source, "death", amount);
        } catch (Throwable failure) {
            hook = null;
            BKWeaponArts.LOGGER.warn("Death buildup hook failed; disabled for this session.", failure);
        }
    }
}
