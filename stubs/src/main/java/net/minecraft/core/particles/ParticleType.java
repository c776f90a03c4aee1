/* Stand-in for the host: a particle type (registered in BuiltInRegistries.PARTICLE_TYPE). */
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {
    public ParticleType(boolean overrideLimiter) {}

    @Override
    public String toString() {
        Object key = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return key == null ? "ParticleType@" + Integer.toHexString(hashCode()) : key.toString();
    }
}
