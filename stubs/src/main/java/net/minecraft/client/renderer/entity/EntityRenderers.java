/* Stand-in for the host: the renderer providers by entity type; a type's renderer is made once, on first use.
   The vanilla kinds of the stand-in get renderers that draw nothing. */
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private EntityRenderers() {}

    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new ConcurrentHashMap<>();

    static {
        for (EntityType<?> vanilla : new EntityType<?>[] {EntityType.PLAYER, EntityType.ZOMBIE, EntityType.LIGHTNING_BOLT}) {
            register(vanilla, NoopRenderer::new);
        }
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** Stand-in: the entity's renderer; an entity type without one fails the frame, as in the host. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T> rendererFor(T entity) {
        EntityRendererProvider<?> provider = PROVIDERS.get(entity.getType());
        if (provider == null) throw new IllegalStateException("No renderer registered for " + entity.getType());
        return (EntityRenderer<T>) RENDERERS.computeIfAbsent(entity.getType(), t -> provider.create(new EntityRendererProvider.Context()));
    }
}
