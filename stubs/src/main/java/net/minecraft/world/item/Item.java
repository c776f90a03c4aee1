/* Stand-in for the host: an item kind (identity-compared; id from BuiltInRegistries.ITEM). */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    public Item(Properties properties) {
    }

    @Override
    public String toString() {
        Object key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "Item@" + Integer.toHexString(hashCode()) : key.toString();
    }

    public static class Properties {
    }
}
