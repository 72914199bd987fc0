/*
 * Moves a coin along a scripted path instead of by velocity. The spawn velocity times TRAVEL_TICKS
 * gives a target point. The constructor fixes a random pop offset behind and to one side of the
 * travel direction, a bow side, a size and a flip phase. Each m_5989_ call advances f_107224_,
 * turns it into a progress value from 0 to 1, gets the point from calculatePosition and passes it
 * to m_107264_. It also spins the coin, narrows its width in a flip rhythm, shrinks it after 70%
 * progress and dims it on the last tick.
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

public final class TaxationCoinParticle extends GoldDirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/particle/gold/taxation_coin.png");
    private static final ParticleRenderType RENDER_TYPE = GoldDirectTextureParticle.createDirectRenderType(TEXTURE);
    /**
     * Serves as the tick count and as the velocity multiplier: a velocity of (0.5, 0, 0) spawned
     * at x = 10 gives a target at x = 16.
     */
    private static final int TRAVEL_TICKS = 12;
    /**
     * With 12 ticks, ticks 1 to 3 (progress 0.083 to 0.25) are the pop phase and ticks 4 to 12 are
     * the travel phase.
     */
    private static final float POP_PHASE_END = 0.25F;

    private final double startX;
    private final double startY;
    private final double startZ;
    private final double targetX;
    private final double targetY;
    private final double targetZ;
    private final Vec3 popOffset;
    private final Vec3 curveSide;
    private final float baseHalfSize;
    private final float flipOffset;
    private final float rollSpeed;

    private TaxationCoinParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        // Zero is passed up because the spawn velocity is only used below to place the target.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.f_107225_ = TRAVEL_TICKS;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;

        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.targetX = x + xd * TRAVEL_TICKS;
        this.targetY = y + yd * TRAVEL_TICKS;
        this.targetZ = z + zd * TRAVEL_TICKS;

        Vec3 toTarget = new Vec3(this.targetX - this.startX, this.targetY - this.startY, this.targetZ - this.startZ);
        // Falls back to +Z when the start and target nearly coincide, so a near-zero vector is
        // never given to m_82541_.
        Vec3 forward = toTarget.m_82556_() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : toTarget.m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // A side vector too short to normalize falls back to (1, 0, 0), so the curve always has a
        // sideways direction.
        side = side.m_82556_() < 0.0001D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
        // The random sign picks which side the coin bows toward, and the pop offset and the travel
        // arc both use it.
        double sideSign = this.f_107223_.m_188499_() ? 1.0D : -1.0D;
        // For a draw of 0.5 these give popSide 0.15, popBack 0.115 and popUp 0.10.
        double popSide = 0.10D + this.f_107223_.m_188500_() * 0.10D;
        double popBack = 0.08D + this.f_107223_.m_188500_() * 0.07D;
        double popUp = 0.06D + this.f_107223_.m_188500_() * 0.08D;
        this.curveSide = side.m_82490_(sideSign);
        // Goes against forward, so the coin first jumps away from its target, then sideways and
        // up.
        this.popOffset = forward.m_82490_(-popBack)
                .m_82549_(this.curveSide.m_82490_(popSide))
                .m_82520_(0.0D, popUp, 0.0D);

        // Kept apart from halfWidth and halfHeight because those are recomputed from it on every
        // tick.
        this.baseHalfSize = 0.105F + this.f_107223_.m_188501_() * 0.020F;
        this.halfWidth = this.baseHalfSize;
        this.halfHeight = this.baseHalfSize;
        // A random phase keeps coins spawned together from flipping in step.
        this.flipOffset = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.rollSpeed = 0.10F + this.f_107223_.m_188501_() * 0.06F;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        this.f_107230_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Checked before the increment, so f_107224_ runs 1 to 12, progress reaches exactly 1 on
        // the twelfth call, and removal happens on the thirteenth.
        if (this.f_107224_ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.f_107224_++;
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        Vec3 pos = this.calculatePosition(progress);
        this.m_107264_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        this.f_107204_ = this.f_107231_;
        // The spin speeds up with progress, to 1.45 times rollSpeed at the end.
        this.f_107231_ += this.rollSpeed * (1.0F + progress * 0.45F);
        // coinPlane is 0.35 plus 0.65 times an absolute value. Only the width uses it, so the coin
        // seems to turn edge-on without ever vanishing to zero width.
        float coinPlane = 0.35F + 0.65F * Math.abs(Mth.m_14089_(this.flipOffset + (float) this.f_107224_ * 0.88F));
        float endpointShrink = 1.0F;
        if (progress > 0.70F) {
            // Example: tick 10 gives progress 0.833, shrinkProgress 0.444 and a squared weight of
            // 0.198 toward the 0.12 end size.
            float shrinkProgress = Mth.m_14036_((progress - 0.70F) / 0.30F, 0.0F, 1.0F);
            endpointShrink = Mth.m_14179_(shrinkProgress * shrinkProgress, 1.0F, 0.12F);
        }
        this.halfWidth = this.baseHalfSize * coinPlane * endpointShrink;
        this.halfHeight = this.baseHalfSize * endpointShrink;

        // Only tick 12 passes this test (tick 11 is 0.917). Its fadeProgress of 1 gives alpha
        // 0.30, which is also the clamp floor.
        if (progress > 0.92F) {
            float fadeProgress = (progress - 0.92F) / 0.08F;
            this.f_107230_ = Mth.m_14036_(1.0F - fadeProgress * 0.70F, 0.30F, 1.0F);
        } else {
            this.f_107230_ = 1.0F;
        }
    }

    // Pops back and sideways first, then accelerates toward the target along a slight arc.
    private Vec3 calculatePosition(float progress) {
        Vec3 start = new Vec3(this.startX, this.startY, this.startZ);
        // The point where the pop ends and the travel begins.
        Vec3 enlarged = start.m_82549_(this.popOffset);
        if (progress <= POP_PHASE_END) {
            float popProgress = Mth.m_14036_(progress / POP_PHASE_END, 0.0F, 1.0F);
            // Smoothstep, 3p² − 2p³, starts and ends the pop at zero speed and lands exactly on
            // enlarged, so the travel phase begins without a jump.
            float eased = popProgress * popProgress * (3.0F - 2.0F * popProgress);
            return start.m_82549_(this.popOffset.m_82490_(eased));
        }

        // Maps progress 0.25 to 1 onto 0 to 1. Tick 6, at progress 0.5, gives 0.333.
        float travelProgress = Mth.m_14036_((progress - POP_PHASE_END) / (1.0F - POP_PHASE_END), 0.0F, 1.0F);
        // Squaring makes the coin start slowly and speed up toward the target.
        float accelerate = travelProgress * travelProgress;
        Vec3 target = new Vec3(this.targetX, this.targetY, this.targetZ);
        Vec3 linear = enlarged.m_165921_(target, accelerate);
        // The sine is zero at both ends, so the bow adds nothing where the pop ends or at the
        // target.
        double arc = Math.sin(Math.PI * travelProgress);
        // At travelProgress 0.5 the arc is 1, giving a sideways bulge of 0.15 × 0.825 = 0.124 and
        // a lift of 0.10.
        Vec3 sideCurve = this.curveSide.m_82490_(0.15D * arc * (1.0D - travelProgress * 0.35D))
                .m_82520_(0.0D, 0.10D * arc, 0.0D);
        return linear.m_82549_(sideCurve);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Override
        @Nullable
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd) {
            // The velocity is forwarded as a per-tick displacement that fixes the target point.
            return new TaxationCoinParticle(level, x, y, z, xd, yd, zd);
        }
    }
}
