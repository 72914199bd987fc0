// Stand-in for Minecraft net.minecraft.core.particles.ParticleOptions (not rebuilt here): only what the mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
