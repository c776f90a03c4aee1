/* Stand-in for the host: gives an entity its Epic Fight patch (a patch attaches itself when constructed). */
package yesman.epicfight.world.capabilities;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;

public final class EpicFightCapabilities {
    private EpicFightCapabilities() {}

    private static final Map<Entity, Object> PATCHES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Stand-in internal: called by the patch constructors. */
    public static void attach(Entity entity, Object patch) { PATCHES.put(entity, patch); }

    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        Object patch = entity == null ? null : PATCHES.get(entity);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }
}
