/*
 * Moves a spinning textured fragment from its spawn point to a target eight ticks away, bending it
 * sideways along a random horizontal arc. The constructor turns the spawn velocity into that fixed
 * target and draws the random curve side, curve size, quad size and roll. m_5989_ then sets each
 * tick's position, roll, size and f_107230_ from the fraction of f_107225_ that has passed.
 * Drawing and lighting come from GoldDirectTextureParticle, through a RENDER_TYPE built once for
 * this texture.
 */
package com.example.resonantedge.client.particle.gold;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ConversionFragmentParticle extends GoldDirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge", "textures/particle/gold/conversion_fragment.png");
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    /**
     * Flight length in ticks, and also the velocity multiplier: a velocity of (0.25, 0, 0) puts
     * the target 2 blocks along X.
     */
    private static final int TRAVEL_TICKS = 8;

    private final double startX;
    private final double startY;
    private final double startZ;
    private final double targetX;
    private final double targetY;
    private final double targetZ;
    private final Vec3 curveSide;
    private final float curveAmount;
    private final float baseHalfSize;
    private final float rollSpeed;

    private ConversionFragmentParticle(
            ClientLevel clientLevel,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ) {
        super(clientLevel, x, y, z, 0.0D, 0.0D, 0.0D);

        this.f_107225_ = TRAVEL_TICKS;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;

        this.startX = x;
        this.startY = y;
        this.startZ = z;
        // The velocity is read as blocks per tick toward a fixed endpoint, so super gets zero
        // velocity and m_5989_ sets every position itself.
        this.targetX = x + velocityX * TRAVEL_TICKS;
        this.targetY = y + velocityY * TRAVEL_TICKS;
        this.targetZ = z + velocityZ * TRAVEL_TICKS;

        Vec3 travel = new Vec3(this.targetX - this.startX, this.targetY - this.startY, this.targetZ - this.startZ);
        Vec3 forward = travel.m_82556_() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : travel.m_82541_();
        // This is the horizontal perpendicular (-z, 0, x) of the travel direction. It is zero for
        // vertical travel, hence the +X fallback below, and zero-length travel has already fallen
        // back to +Z.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        side = side.m_82556_() < 0.0001D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
        // A random sign picks which side the arc bulges toward, and the peak sideways offset is
        // 0.045 to 0.115 blocks, reached at mid-flight.
        if (this.f_107223_.m_188499_()) {
            side = side.m_82490_(-1.0D);
        }
        this.curveSide = side;
        this.curveAmount = 0.045F + this.f_107223_.m_188501_() * 0.070F;

        this.baseHalfSize = 0.075F + this.f_107223_.m_188501_() * 0.030F;
        this.halfWidth = this.baseHalfSize * 0.72F;
        this.halfHeight = this.baseHalfSize * 0.72F;
        this.rollSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.14F + this.f_107223_.m_188501_() * 0.10F);
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        // Matching f_107204_ to the starting angle stops the base renderer, which interpolates
        // between the two, from sweeping in from zero on the first frame.
        this.f_107204_ = this.f_107231_;
        this.f_107230_ = 1.0F;
        this.m_107253_(1.0F, 1.0F, 1.0F);
    }

    @Override
    public void m_5989_() {
        // The current position is saved into the previous-position fields before moving, so the
        // base renderer can interpolate between them across partial ticks.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // When the counter reaches f_107225_, m_107274_ is called and no other state is updated.
        if (this.f_107224_ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.f_107224_++;
        float progress = Mth.m_14036_((float) this.f_107224_ / this.f_107225_, 0.0F, 1.0F);
        // Squaring eases in: at tick 4 progress is 0.5, but the base point is only a quarter of
        // the way along.
        float eased = progress * progress;
        double baseX = Mth.m_14139_(eased, this.startX, this.targetX);
        double baseY = Mth.m_14139_(eased, this.startY, this.targetY);
        double baseZ = Mth.m_14139_(eased, this.startZ, this.targetZ);
        // sin(pi * progress) is zero at both ends, so the arc starts at the spawn point and lands
        // exactly on the target.
        double curve = Math.sin(Math.PI * progress) * this.curveAmount;

        this.m_107264_(baseX + this.curveSide.f_82479_ * curve, baseY + Math.sin(Math.PI * progress) * 0.035D, baseZ + this.curveSide.f_82481_ * curve);
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rollSpeed * (1.0F + progress * 0.65F);

        // Grows from 0.72 to 1.10 by progress 0.22 (tick 1 gives about 0.94), holds until 0.68,
        // then shrinks to 0.18 at progress 1, the same value the floor below keeps.
        final float squash;
        if (progress < 0.22F) {
            float stretch = progress / 0.22F;
            squash = 0.72F + stretch * 0.38F;
        } else if (progress < 0.68F) {
            squash = 1.10F;
        } else {
            float collapse = (progress - 0.68F) / 0.32F;
            squash = 1.10F - collapse * 0.92F;
        }
        this.halfWidth = this.baseHalfSize * Math.max(0.18F, squash);
        this.halfHeight = this.halfWidth;

        // f_107230_, which the renderer writes as alpha, fades linearly after progress 0.72; tick
        // 7 (progress 0.875) gives about 0.45.
        if (progress < 0.72F) {
            this.f_107230_ = 1.0F;
        } else {
            this.f_107230_ = Math.max(0.0F, 1.0F - (progress - 0.72F) / 0.28F);
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Override
        @Nullable
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel clientLevel,
                double x,
                double y,
                double z,
                double velocityX,
                double velocityY,
                double velocityZ) {
            ConversionFragmentParticle particle = new ConversionFragmentParticle(
                    clientLevel,
                    x,
                    y,
                    z,
                    velocityX,
                    velocityY,
                    velocityZ);
            return particle;
        }
    }
}
