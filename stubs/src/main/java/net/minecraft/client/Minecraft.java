/* Stand-in for the host: the client singleton (the loopback client shares the JVM with the server). */
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public Player player;
    /** Stand-in: set by the host to pause the client. */
    public boolean paused;

    public static Minecraft getInstance() { return INSTANCE; }

    public boolean isPaused() { return paused; }

    /** Stand-in: ticks the client level's entities (unless paused), then posts ClientTickEvent.Post. */
    public void tick() {
        if (level != null && !paused) level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
