/* Stand-in for the host: the loaded mod ids (ModLoader adds each mod it loads). */
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    final Set<String> ids = ConcurrentHashMap.newKeySet();

    private ModList() { ids.addAll(Set.of("minecraft", "neoforge", "epicfight")); }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return ids.contains(modId); }
}
