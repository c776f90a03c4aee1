/*
 * Weapon-type default arts: item registry id -> full art id, from
 * assets/bks_weapon_arts/default_arts.json.
 */
package com.bk.arts.art;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class DefaultArts {
    private static final Map<String, String> BY_ITEM = new HashMap<>();

    static {
        RosterTimeline.json("default_arts.json").entrySet()
                .forEach(e -> BY_ITEM.put(e.getKey(), e.getValue().getAsString()));
    }

    private DefaultArts() {}

    /** The default art id for the stack's item, or null. */
    public static String forStack(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null
                : BY_ITEM.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }
}
