/*
 * Draws the ruin mark as a small camera-facing quad hovering above its target's head, wherever the
 * mark entity itself is. The render method interpolates both positions by partialTick, translates
 * the pose from the mark to a point over the target, faces the camera and emits four slightly
 * translucent vertices. With no target nothing is drawn.
 */
package com.example.resonantedge.client.renderer.netherite;

import com.example.resonantedge.entity.RuinMarkEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class RuinMarkRenderer extends EntityRenderer<RuinMarkEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_ruin_mark.png"
    );
    private static final RenderType RENDER_TYPE = RenderType.m_234338_(TEXTURE);
    private static final float HALF_SIZE = 0.16F;

    public RuinMarkRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
            RuinMarkEntity entity,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight
    ) {
        LivingEntity target = entity.getTarget();
        // Returning here also skips the base renderer call.
        if (target == null) {
            return;
        }

        // Blends the previous and current tick positions so the offset matches the origin the pose
        // stack already sits at for this entity.
        double entityX = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double entityY = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double entityZ = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

        double targetX = Mth.m_14139_(partialTick, target.f_19854_, target.m_20185_());
        double targetY = Mth.m_14139_(partialTick, target.f_19855_, target.m_20186_());
        double targetZ = Mth.m_14139_(partialTick, target.f_19856_, target.m_20189_());
        // Bob of ±0.018 blocks, one cycle about every 114 ticks; the entity id times 0.37 shifts
        // each mark's phase so several marks do not bob in step.
        double hover = Mth.m_14031_((float) ((entity.f_19797_ + partialTick + entity.m_19879_() * 0.37D) * 0.055D)) * 0.018D;
        // Float the mark just above the target's head
        double desiredY = targetY + target.m_20206_() + 0.42D + hover;

        poseStack.m_85836_();
        // Offsetting by target minus mark position moves the quad onto the target; a 1.8-tall
        // target puts it about 2.22 blocks above its feet.
        poseStack.m_85837_(targetX - entityX, desiredY - entityY, targetZ - entityZ);
        poseStack.m_252781_(this.f_114476_.m_253208_());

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
        // Alpha 232 of 255 leaves the mark slightly see-through, and the fixed light value keeps
        // it from darkening in unlit places.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 232)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(RuinMarkEntity entity) {
        return TEXTURE;
    }
}
