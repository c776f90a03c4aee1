/*
 * Resolves which art a weapon stack carries and writes or clears a per-stack choice. Stamping and
 * unstamping both work on a copy: they set or remove the ART data component and mirror the change
 * through the Iron's Spellbooks integration. Reads check the stamped component first, then the
 * Iron's mapping, then the weapon-type default. Every result passes through one correction step.
 */
package com.bk.arts.scroll;

import com.bk.arts.art.DefaultArts;
import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.registry.ArtDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * Stamps a chosen art onto a specific weapon instance. The stamped art wins over
 * the global weapon-type default (see {@link DefaultArts#forStack}).
 */
public final class ArtStamp {
    private ArtStamp() {}

    public static boolean has(ItemStack stack) {
        return get(stack) != null;
    }

    /**
     * The caller's stack is never modified. The component is set before scribe runs, so the
     * integration sees a copy that already carries the art.
     */
    public static ItemStack stamped(ItemStack stack, String art) {
        ItemStack out = stack.copy();
        out.set(ArtDataComponents.ART.get(), art);
        IronsArtIntegration.scribe(out, art);
        return out;
    }

    /**
     * This reverses the stamping order: the Iron's scribe is cleared first, then the ART component
     * is removed. Both happen on the copy only.
     */
    public static ItemStack unstamped(ItemStack stack) {
        ItemStack out = stack.copy();
        IronsArtIntegration.unscribe(out);
        out.remove(ArtDataComponents.ART.get());
        return out;
    }

    /**
     * Sacred Light and Flame is never allowed on Twin Prince's Greatsword; such a read resolves to Stance instead.
     */
    private static String correctedArt(ItemStack stack, String art) {
        return "bks_weapon_arts:sacred_light_and_flame".equals(art)
                && "er_animations:twin_princes_greatsword".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
                        ? "bks_weapon_arts:stance" : art;
    }

    /**
     * The art for this stack: a stamped art if present, else the Iron's Spellbooks mapping, else the global
     * weapon-type default.
     */
    public static String get(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        String stamped = stack.get(ArtDataComponents.ART.get());
        // A blank stamped value is treated as absent and falls through to the Iron's and default
        // lookups.
        if (stamped != null && !stamped.isBlank()) return correctedArt(stack, stamped);
        String imbue = IronsArtIntegration.artOn(stack);
        // The correction also covers the Iron's mapping and the default, so the greatsword
        // override holds whichever source supplied the art.
        return correctedArt(stack, imbue != null ? imbue : DefaultArts.forStack(stack));
    }
}
