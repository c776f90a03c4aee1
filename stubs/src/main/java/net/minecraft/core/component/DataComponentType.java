/* Stand-in for the host: key type of an item stack component (identity-compared). */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() { return new Builder<>(); }

    @Override
    public String toString() {
        Object key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return key == null ? "DataComponentType@" + Integer.toHexString(hashCode()) : key.toString();
    }

    public static final class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super FriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super FriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** Refuses a component that can neither be saved nor synced, as the host does. */
        public DataComponentType<T> build() {
            if (codec == null && streamCodec == null) throw new NullPointerException("Missing Codec for component");
            // The built type keeps neither codec, so nothing here saves or syncs component values,
            // unlike the game's type, which exposes both.
            return new DataComponentType<>();
        }
    }
}
