/* Stand-in for the host: a server-side level of a MinecraftServer (registers itself with it). */
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false, server.registryAccess());
        this.server = server;
        server.addLevel(this);
    }

    public MinecraftServer getServer() { return server; }

    /** Records the burst (count 0 means the offsets are one particle's velocity); returns the players it reaches. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        recordParticle(particle, x, y, z, count);
        return getEntitiesOfClass(ServerPlayer.class, new net.minecraft.world.phys.AABB(x, y, z, x, y, z).inflate(32.0)).size();
    }
}
