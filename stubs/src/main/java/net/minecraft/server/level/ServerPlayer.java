/* Stand-in for the host: a connected player on a server level (joins the level when made). */
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        level.addFreshEntity(this);
    }
}
