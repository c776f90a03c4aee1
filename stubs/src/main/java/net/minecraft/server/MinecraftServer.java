/* Stand-in for the host: the game server; tickServer() ticks its levels then posts ServerTickEvent.Post,
 * stop() posts ServerStoppedEvent. */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final RegistryAccess registryAccess = new RegistryAccess();

    /** Stand-in: called by the ServerLevel constructor. */
    public void addLevel(ServerLevel level) { levels.add(level); }

    public RegistryAccess registryAccess() { return registryAccess; }

    public void tickServer() {
        for (ServerLevel level : List.copyOf(levels)) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() { NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this)); }
}
