/*
 * Blades bound to the death school for the vacuum slash, by item registry id.
 */
package com.bk.arts.vfx.effect;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class VacuumSlashDeathBinding {
    private static final Set<String> DEATH_BLADES = Set.of("er_animations:malikeths_black_blade", "er_animations:black_knife");

    private VacuumSlashDeathBinding() {}

    public static boolean death(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && DEATH_BLADES.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }
}
