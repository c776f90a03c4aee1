/* Stand-in for the host: Epic Fight's animation registry. Mods register on the mod bus event
   AnimationRegistryEvent through builders; each accessor is one shared instance, kept by id. */
package yesman.epicfight.api.animation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public final class AnimationManager {
    private AnimationManager() {}

    private static final Map<ResourceLocation, AnimationAccessor<?>> BY_KEY = new ConcurrentHashMap<>();

    public static AnimationAccessor<?> byKey(ResourceLocation id) { return BY_KEY.get(id); }

    public interface AnimationAccessor<A extends DynamicAnimation> extends AssetAccessor<A> {}

    private static final class Accessor<A extends DynamicAnimation> implements AnimationAccessor<A> {
        private final ResourceLocation id;
        private A animation;

        private Accessor(ResourceLocation id) { this.id = id; }

        @Override
        public A get() { return animation; }

        @Override
        public ResourceLocation registryName() { return id; }

        @Override
        public String toString() { return id.toString(); }
    }

    public static class AnimationRegistryEvent extends Event {
        /** Runs the task at once with a builder for that mod id. */
        public void newBuilder(String modid, Consumer<AnimationBuilder> task) { task.accept(new AnimationBuilder(modid)); }
    }

    public static class AnimationBuilder {
        private final String modid;

        private AnimationBuilder(String modid) { this.modid = modid; }

        public <A extends DynamicAnimation> AnimationAccessor<A> nextAccessor(String path, Function<AnimationAccessor<A>, A> factory) {
            Accessor<A> accessor = new Accessor<>(ResourceLocation.fromNamespaceAndPath(modid, path));
            accessor.animation = factory.apply(accessor);
            BY_KEY.put(accessor.id, accessor);
            return accessor;
        }
    }
}
