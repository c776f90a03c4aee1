/*
 * Bridge to the optional Iron's Spellbooks mod: mirrors a stamped art into the string component
 * Iron's exposes for imbued arts. Looked up once; with Iron's (or that component) absent, artOn
 * answers null and scribe/unscribe do nothing.
 */
package com.bk.arts.compat.irons;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class IronsArtIntegration {
    private static final ResourceLocation MIRROR = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "weapon_art");
    private static DataComponentType<String> mirror;
    private static boolean resolved;

    private IronsArtIntegration() {}

    @SuppressWarnings("unchecked")
    private static DataComponentType<String> mirror() {
        if (!resolved) {
            resolved = true;
            if (ModList.get().isLoaded("irons_spellbooks") && BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(MIRROR)) {
                mirror = (DataComponentType<String>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(MIRROR);
            }
        }
        return mirror;
    }

    public static void scribe(ItemStack stack, String art) {
        if (mirror() != null) stack.set(mirror, art);
    }

    public static void unscribe(ItemStack stack) {
        if (mirror() != null) stack.remove(mirror);
    }

    public static String artOn(ItemStack stack) {
        return mirror() == null || stack == null ? null : stack.get(mirror);
    }
}
