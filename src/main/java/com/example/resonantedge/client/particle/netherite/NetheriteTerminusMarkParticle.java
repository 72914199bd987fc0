/*
 * Draws a short-lived, motionless white mark whose texture goes through its own direct render
 * type. The provider builds it from a position alone. The constructor clears velocity and gravity
 * and sets a 10-tick life. Each tick, size and alpha are recomputed from age over lifetime.
 */
package com.example.resonantedge.client.particle.netherite;

import com.example.resonantedge.client.particle.diamond.DirectTextureParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class NetheriteTerminusMarkParticle extends DirectTextureParticle {

    /**
     * Shared by every mark: RENDER_TYPE is built from it once when the class loads, so changing
     * this path changes the texture for all marks.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_terminus_mark.png"
    );

    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    /**
     * Velocity and gravity are overwritten with zero after the super call, so anything the parent
     * set is replaced and the mark stays where it spawned.
     */
    private NetheriteTerminusMarkParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;

        // Lasts 10 ticks. Size 0.34 and alpha 0.96 are the base values the tick scales from, and
        // colour multipliers of 1.0 leave the texture's colours as they are.
        this.f_107225_ = 10;
        this.quadSize = 0.34F;
        this.f_107230_ = 0.96F;

        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // The parent tick can remove the particle at the end of its life; returning early skips
        // recomputing size and alpha for it.
        if (this.f_107220_) {
            return;
        }

        // Progress is age over lifetime, clamped to 0..1. Size grows from 0.55 to 1.0 over the
        // first quarter, then eases to 0.88. At age 5 of 10, progress 0.5 gives (0.25/0.75)=0.333
        // and a factor of 1.0-0.12*0.333=0.96, so the quad is 0.326.
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        float size;

        if (progress < 0.25F) {
            size = Mth.m_14179_(progress / 0.25F, 0.55F, 1.0F);
        } else {
            size = Mth.m_14179_((progress - 0.25F) / 0.75F, 1.0F, 0.88F);
        }

        this.quadSize = 0.34F * size;
        // Alpha falls with the square of progress, so it stays high early and drops fast at the
        // end: progress 0.5 gives 0.96*0.75=0.72.
        this.f_107230_ = 0.96F * Mth.m_14036_(1.0F - progress * progress, 0.0F, 1.0F);
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Returns a fixed packed light value, whatever the world light or partialTick.
        return 0x00F000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    /**
     * The speed arguments are ignored, so every mark spawned looks the same.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Nullable
        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed
        ) {
            return new NetheriteTerminusMarkParticle(level, x, y, z);
        }
    }
}
