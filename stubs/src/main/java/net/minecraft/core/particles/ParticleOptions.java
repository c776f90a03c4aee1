/* Stand-in for the host: a particle to spawn (its type plus parameters). */
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
