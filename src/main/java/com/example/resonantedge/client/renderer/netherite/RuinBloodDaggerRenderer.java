/*
 * Draws the blood dagger entity as one camera-facing textured quad whose painted tip turns, in
 * screen space, toward the dagger's current target. Each frame the render method pushes a pose,
 * faces the camera, adds a roll about the view axis taken from the target direction, applies a
 * small pulsing scale, emits four vertices through the helper and pops the pose. Without a target
 * the quad stays upright.
 */
package com.example.resonantedge.client.renderer.netherite;

import com.example.resonantedge.entity.RuinBloodDaggerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class RuinBloodDaggerRenderer extends EntityRenderer<RuinBloodDaggerEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_ruin_blood_dagger.png"
    );
    private static final RenderType RENDER_TYPE = RenderType.m_234338_(TEXTURE);
    private static final float HALF_SIZE = 0.34F;
    /**
     * The tip is painted toward the texture's upper right corner, 45 degrees above the quad's +x
     * axis, so a target straight to the right on screen (angle 0) gives a roll of -45 degrees.
     */
    private static final float TEXTURE_TIP_ANGLE = (float) Math.toRadians(45.0D);

    public RuinBloodDaggerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
            RuinBloodDaggerEntity entity,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight
    ) {
        poseStack.m_85836_();

        Quaternionf cameraRotation = this.f_114476_.m_253208_();
        poseStack.m_252781_(cameraRotation);

        LivingEntity target = entity.getTarget();
        if (target != null) {
            Vec3 daggerPosition = entity.m_20318_(partialTick);
            // Aims at 52% of the target's bounding-box height above its feet, e.g. 0.936 blocks up
            // for a 1.8-block-tall target; both positions are interpolated by partialTick.
            Vec3 targetPosition = target.m_20318_(partialTick).m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
            Vec3 worldDirection = targetPosition.m_82546_(daggerPosition);

            if (worldDirection.m_82556_() > 1.0E-6D) {
                // Turn the billboard so the texture's tip points toward the target in screen space
                Quaternionf inverseCamera = new Quaternionf(cameraRotation).conjugate();
                // Undoing the camera rotation puts the direction in the quad's own frame, where x
                // and y lie in the screen plane and z runs along the view axis.
                Vector3f localDirection = new Vector3f(
                        (float) worldDirection.f_82479_,
                        (float) worldDirection.f_82480_,
                        (float) worldDirection.f_82481_
                ).rotate(inverseCamera);

                float projectedLengthSqr = localDirection.x * localDirection.x + localDirection.y * localDirection.y;
                // A target almost straight along the view axis has no usable on-screen direction,
                // so the roll is skipped.
                if (projectedLengthSqr > 1.0E-6F) {
                    float targetAngle = (float) Mth.m_14136_(localDirection.y, localDirection.x);
                    poseStack.m_252781_(Axis.f_252403_.m_252961_(targetAngle - TEXTURE_TIP_ANGLE));
                }
            }
        }

        // Scale swings between 0.965 and 1.035, one cycle about every 28.6 ticks (2π / 0.22).
        float pulse = 1.0F + Mth.m_14031_((entity.f_19797_ + partialTick) * 0.22F) * 0.035F;
        poseStack.m_85841_(pulse, pulse, pulse);

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        VertexConsumer consumer = bufferSource.m_6299_(RENDER_TYPE);

        vertex(consumer, matrix, normal, -HALF_SIZE, -HALF_SIZE, 0.0F, 0.0F, 1.0F);
        vertex(consumer, matrix, normal, HALF_SIZE, -HALF_SIZE, 0.0F, 1.0F, 1.0F);
        vertex(consumer, matrix, normal, HALF_SIZE, HALF_SIZE, 0.0F, 1.0F, 0.0F);
        vertex(consumer, matrix, normal, -HALF_SIZE, HALF_SIZE, 0.0F, 0.0F, 0.0F);

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v
    ) {
        // Opaque white with a fixed light value instead of packedLight, so the dagger does not dim
        // with the world light around it.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(RuinBloodDaggerEntity entity) {
        return TEXTURE;
    }
}
