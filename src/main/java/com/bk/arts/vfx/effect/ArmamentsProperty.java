/*
 * Bridge to the optional Armaments weapon mod (wakes and somber weapons). The mod is looked up
 * once; this build reads no Armaments item data, so items carry no wake and none is somber.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.flight.School;

import java.util.Locale;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class ArmamentsProperty {
    private static final boolean LOADED = ModList.get().isLoaded("armaments");

    static {
        if (LOADED) BKWeaponArts.LOGGER.info("Armaments is loaded; its wakes are not read, plain schools apply");
    }

    private ArmamentsProperty() {}

    /** The item's active wake id, or null (no Armaments data is read). */
    public static String currentWakeOf(ItemStack stack, long gameTime) {
        return null;
    }

    public static boolean isSomber(ItemStack stack) {
        return false;
    }

    /** The School whose key is the wake's name (namespace ignored), or null. */
    public static School schoolOfWake(String wake) {
        String name = wake.substring(wake.indexOf(':') + 1).toLowerCase(Locale.ROOT);
        for (School school : School.values())
            if (school.key().equals(name)) return school;
        return null;
    }
}
