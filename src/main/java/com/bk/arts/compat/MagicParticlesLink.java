/*
 * Server particles for the arts. No magic-particle bridge mod ships with this build, so every call
 * is a plain ServerLevel.sendParticles (count 0 = one particle moving along (dx,dy,dz)*speed).
 */
package com.bk.arts.compat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

public final class MagicParticlesLink {
    private MagicParticlesLink() {}

    public static int send(ServerLevel level, ParticleOptions particle, double x, double y, double z,
                           int count, double dx, double dy, double dz, double speed) {
        return level.sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }
}
