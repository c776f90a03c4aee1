/* Stand-in for the host: key type of an item stack component (identity-compared). */
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;

public final class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() { return new Builder<>(); }

    @Override
    public String toString() {
        Object key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return key == null ? "DataComponentType@" + Integer.toHexString(hashCode()) : key.toString();
    }

    public static final class Builder<T> {
        public DataComponentType<T> build() { return new DataComponentType<>(); }
    }
}
