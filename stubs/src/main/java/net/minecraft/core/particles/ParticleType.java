// Stand-in for Minecraft net.minecraft.core.particles.ParticleType (not rebuilt here): only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

    @Override public String toString() { return "ParticleType[" + BuiltInRegistries.PARTICLE_TYPE.m_7981_(this) + "]"; }
}
