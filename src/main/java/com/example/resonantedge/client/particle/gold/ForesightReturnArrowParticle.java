/*
 * Shows a 15-tick arrow sprite in one of three slots (-1, 0 or 1), with the slot passed in the X
 * velocity. m_5989_ runs the base tick and then sets the size and f_107230_ from progress. m_5744_
 * replaces the base drawing and has two modes. When isFirstPersonOwner finds the local player's
 * eye within one block of the spawn point, the arrow is pinned in front of the camera. Otherwise
 * it is drawn at its interpolated world position. In both modes the slot shifts it along the
 * camera's right axis, and it is never rolled.
 */
package com.example.resonantedge.client.particle.gold;

import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ForesightReturnArrowParticle extends GoldDirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge", "textures/particle/gold/foresight_return_arrow.png");
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    /**
     * Distance in blocks from the camera, along the view direction, at which the first-person
     * arrow is pinned.
     */
    private static final double FIRST_PERSON_DISTANCE = 1.20D;
    private static final double FIRST_PERSON_UP_OFFSET = 0.18D;
    /**
     * Sideways spacing per slot: slot -1 sits 0.22 blocks to the camera's left and slot 1 sits
     * 0.22 blocks to its right.
     */
    private static final double FIRST_PERSON_SLOT_GAP = 0.22D;
    private static final double THIRD_PERSON_SLOT_GAP = 0.22D;
    /**
     * This is a squared distance, so the owner test accepts an eye up to 1 block from the spawn
     * point.
     */
    private static final double OWNER_DETECTION_RANGE_SQR = 1.0D;
    private static final float FIRST_PERSON_SCALE = 1.15F;

    private final float baseHalfSize;
    private final int slot;
    /**
     * The spawn point is kept fixed for the owner test, whatever the position fields later hold.
     */
    private final double originX;
    private final double originY;
    private final double originZ;

    private ForesightReturnArrowParticle(
            ClientLevel clientLevel,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ) {
        super(clientLevel, x, y, z, velocityX, velocityY, velocityZ);

        this.f_107225_ = 15;
        this.baseHalfSize = 0.18F;
        this.halfWidth = this.baseHalfSize;
        this.halfHeight = this.baseHalfSize;
        this.f_107230_ = 0.98F;
        // The X velocity carries the arrow's slot (-1, 0 or 1) rather than a speed.
        this.slot = Mth.m_14045_((int) Math.round(velocityX), -1, 1);
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;
        this.f_107219_ = false;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // The base tick may set f_107220_; when it does, the size and fade are left unchanged.
        if (this.f_107220_) {
            return;
        }

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        final float size;
        // Grows from 72% to full size over the first 20% (3 ticks), then shrinks to 86% by the
        // end; at tick 9 (progress 0.6) the size is 0.93.
        if (progress < 0.20F) {
            size = 0.72F + (progress / 0.20F) * 0.28F;
        } else {
            size = 1.00F - ((progress - 0.20F) / 0.80F) * 0.14F;
        }
        this.halfWidth = this.baseHalfSize * size;
        this.halfHeight = this.halfWidth;

        // Stays at 0.98 until progress 0.42, then fades linearly to zero; tick 10 (progress about
        // 0.667) gives about 0.56.
        if (progress > 0.42F) {
            this.f_107230_ = Math.max(0.0F, 0.98F * (1.0F - (progress - 0.42F) / 0.58F));
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cameraPos = camera.m_90583_();
        Quaternionf cameraRotation = new Quaternionf(camera.m_253121_());
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(cameraRotation);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(cameraRotation);

        // Adding partialTicks moves the lift smoothly between ticks, and the clamp stops a frame
        // after the last tick from overshooting.
        float progress = Mth.m_14036_((this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        boolean firstPerson = this.isFirstPersonOwner(camera, partialTicks);

        Vec3 renderCenter;
        if (firstPerson) {
            // In first person the arrow is pinned in front of the owner's view instead of its world position.
            Vector3f lookVector = camera.m_253058_();
            Vec3 view = new Vec3(lookVector.x(), lookVector.y(), lookVector.z()).m_82541_();
            // The lift rises from 0.02 to 0.10 blocks over the 15 ticks, on top of the fixed 0.18
            // upward offset.
            double liftFromGround = 0.02D + 0.08D * progress;
            // The centre is the camera position plus 1.2 blocks along the view, plus the slot
            // offset on the camera's right axis, plus the lift on its up axis, so the arrow
            // follows head movement.
            renderCenter = cameraPos
                    .m_82549_(view.m_82490_(FIRST_PERSON_DISTANCE))
                    .m_82520_(right.x() * (this.slot * FIRST_PERSON_SLOT_GAP),
                            right.y() * (this.slot * FIRST_PERSON_SLOT_GAP),
                            right.z() * (this.slot * FIRST_PERSON_SLOT_GAP))
                    .m_82520_(up.x() * (FIRST_PERSON_UP_OFFSET + liftFromGround),
                            up.y() * (FIRST_PERSON_UP_OFFSET + liftFromGround),
                            up.z() * (FIRST_PERSON_UP_OFFSET + liftFromGround));
        } else {
            // Interpolates between the previous and current position fields, then adds the slot
            // offset along the camera's right axis and a rise of 0.03 to 0.13 blocks.
            double centerX = Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_)
                    + right.x() * (this.slot * THIRD_PERSON_SLOT_GAP);
            double centerY = Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_)
                    + 0.03D
                    + 0.10D * progress
                    + right.y() * (this.slot * THIRD_PERSON_SLOT_GAP);
            double centerZ = Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_)
                    + right.z() * (this.slot * THIRD_PERSON_SLOT_GAP);
            renderCenter = new Vec3(centerX, centerY, centerZ);
        }

        float cx = (float) (renderCenter.f_82479_ - cameraPos.f_82479_);
        float cy = (float) (renderCenter.f_82480_ - cameraPos.f_82480_);
        float cz = (float) (renderCenter.f_82481_ - cameraPos.f_82481_);
        // The pinned arrow is drawn 15% larger than the world-space arrow.
        float renderScale = firstPerson ? FIRST_PERSON_SCALE : 1.0F;
        float halfWidth = this.halfWidth * renderScale;
        float halfHeight = this.halfHeight * renderScale;

        // Only the camera rotation is applied, with no roll, so the arrow keeps the texture's own
        // orientation toward the viewer.
        Quaternionf rotation = new Quaternionf(camera.m_253121_());
        Vector3f[] corners = new Vector3f[] {
                new Vector3f(-halfWidth, -halfHeight, 0.0F),
                new Vector3f(-halfWidth, halfHeight, 0.0F),
                new Vector3f(halfWidth, halfHeight, 0.0F),
                new Vector3f(halfWidth, -halfHeight, 0.0F)
        };
        for (Vector3f corner : corners) {
            corner.rotate(rotation);
            corner.add(cx, cy, cz);
        }

        int light = this.m_6355_(partialTicks);
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int alpha = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);
        // The corner order and texture coordinates match GoldDirectTextureParticle, so the whole
        // PNG is mapped once: the bottom-left corner gets (0, 1) and the top-left gets (0, 0).
        buffer.m_5483_(corners[0].x(), corners[0].y(), corners[0].z()).m_7421_(0.0F, 1.0F).m_6122_(red, green, blue, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(corners[1].x(), corners[1].y(), corners[1].z()).m_7421_(0.0F, 0.0F).m_6122_(red, green, blue, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(corners[2].x(), corners[2].y(), corners[2].z()).m_7421_(1.0F, 0.0F).m_6122_(red, green, blue, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(corners[3].x(), corners[3].y(), corners[3].z()).m_7421_(1.0F, 1.0F).m_6122_(red, green, blue, alpha).m_85969_(light).m_5752_();
    }

    /**
     * Returns false when there is no local player or when the m_92176_().m_90612_() check fails.
     * Otherwise it returns true only when the player's interpolated eye is within
     * OWNER_DETECTION_RANGE_SQR of the spawn point.
     */
    private boolean isFirstPersonOwner(Camera camera, float partialTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return false;
        }
        if (!minecraft.f_91066_.m_92176_().m_90612_()) {
            return false;
        }

        Vec3 eye = player.m_20299_(partialTicks);
        double dx = eye.f_82479_ - this.originX;
        double dy = eye.f_82480_ - this.originY;
        double dz = eye.f_82481_ - this.originZ;
        return dx * dx + dy * dy + dz * dz <= OWNER_DETECTION_RANGE_SQR;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    /**
     * Creates the arrow straight from the spawn arguments, so velocityX must hold the slot number.
     */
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
            ForesightReturnArrowParticle particle = new ForesightReturnArrowParticle(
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
