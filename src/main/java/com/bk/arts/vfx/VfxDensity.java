/*
 * sendParticles scaled by ArtConfig's particle density: a count is multiplied by it, and a single
 * directed particle (count 0) is sent that many times; the fraction is kept by a random draw.
 */
package com.bk.arts.vfx;

import com.bk.arts.config.ArtConfig;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

public final class VfxDensity {
    private VfxDensity() {}

    public static void send(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        if (ArtConfig.disableParticles()) return;
        double wanted = Math.max(1, count) * ArtConfig.density();
        double part = wanted - (int) wanted;
        int n = (int) wanted + (part > 0 && level.random.nextDouble() < part ? 1 : 0);
        if (count > 0) {
            if (n > 0) level.sendParticles(particle, x, y, z, n, dx, dy, dz, speed);
        } else {
            for (int i = 0; i < n; i++) level.sendParticles(particle, x, y, z, 0, dx, dy, dz, speed);
        }
    }
}
