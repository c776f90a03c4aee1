/*
 * Weapon coating: records the school whose look the wielder's weapon carries in the wielder's
 * persistent data "bk_coating". Idempotent and cheap (called every trail sample).
 */
package com.bk.arts.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class WeaponArtCoatings {
    public static final String KEY = "bk_coating";

    private WeaponArtCoatings() {}

    public static void apply(LivingEntity wielder, String school) {
        if (wielder == null || school == null) return;
        CompoundTag data = wielder.getPersistentData();
        if (!school.equals(data.getString(KEY))) data.putString(KEY, school);
    }
}
