/*
 * Draws a translucent diamond-sword sprite above each living entity that ResonanceClientState
 * reports as active, during the after-entities render stage. For each entity, accumulated damage
 * picks one of five build stages that decide how much of the sword shows, and in the last
 * DROP_TICKS of its remaining time the sword falls from its hover point. The square sprite quad is
 * rotated into a diamond and split into two triangles along its vertical diagonal. Each triangle
 * is clipped against a horizontal cutoff and written as a front face and a back face. All swords
 * share one vertex consumer, and its batch is finished once after the loop.
 */
package com.example.resonantedge.client.skill.diamond;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ResonanceSwordRenderer {
    /**
     * The sprite is fetched from the atlas named by InventoryMenu.f_39692_, so its UV corners are
     * a sub-range of that atlas, not 0 to 1.
     */
    private static final ResourceLocation DIAMOND_SWORD_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "item/diamond_sword");
    /**
     * Example: 18 damage gives progress 0.45, which is stage 3, so 60% of the sword shows.
     */
    private static final float BUILD_DAMAGE_FULL = 40.0F;
    private static final float SWORD_SIZE = 0.92F;
    /**
     * 255 * 0.28 = 71.4, so every vertex carries alpha 71.
     */
    private static final float ALPHA = 0.28F;
    private static final float HOVER_HEIGHT = 1.1F;
    private static final int DROP_TICKS = 8;

    private ResonanceSwordRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Returning for every other stage keeps the swords from being drawn several times per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // One consumer is fetched before the loop and shared by every sword, so all of them go
        // into a single batch.
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType renderType = RenderType.m_110473_(InventoryMenu.f_39692_);
        VertexConsumer consumer = buffers.m_6299_(renderType);
        TextureAtlasSprite sprite = minecraft.m_91258_(InventoryMenu.f_39692_).apply(DIAMOND_SWORD_TEXTURE);
        boolean rendered = false;

        for (Integer entityId : ResonanceClientState.getActiveEntityIds()) {
            Entity entity = level.m_6815_(entityId);
            // instanceof also rejects a null lookup, so unknown ids are skipped here like
            // non-living or failing entities.
            if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.m_6084_()) {
                continue;
            }
            ResonanceClientState.State state = ResonanceClientState.getState(entityId);
            if (state == null) {
                continue;
            }
            renderSword(camera, cameraPos, poseStack, consumer, sprite, livingEntity, state, event.getPartialTick());
            rendered = true;
        }

        // The batch is ended only when at least one sword was written to it.
        if (rendered) {
            buffers.m_109912_(renderType);
        }
    }

    private static void renderSword(
            Camera camera,
            Vec3 cameraPos,
            PoseStack poseStack,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            LivingEntity entity,
            ResonanceClientState.State state,
            float partialTick
    ) {
        // This return happens before the pose stack is pushed, so each push below is matched by
        // the pop at the end.
        float remainingTicks = state.getRemainingTicks(partialTick);
        if (remainingTicks <= 0.0F) {
            return;
        }

        // Zero damage still gives stage 1 and any progress of 0.8 or more gives stage 5, so at
        // least 28% of the sword always shows.
        float progress = Mth.m_14036_(state.getAccumulatedDamage() / BUILD_DAMAGE_FULL, 0.0F, 1.0F);
        int stage = getBuildStage(progress);
        float fillHeight = getVisibleFraction(stage);
        // During the last ticks the sword falls from its hover point onto the entity
        float dropProgress = remainingTicks >= DROP_TICKS ? 0.0F : 1.0F - (remainingTicks / (float) DROP_TICKS);
        // Squaring makes the fall start slowly and speed up: 4 ticks left gives 0.5, squared 0.25;
        // 2 ticks left gives 0.75, squared 0.5625.
        dropProgress *= dropProgress;
        // Bobbing applies only while dropProgress is zero, scaled by 0.035 and driven by the
        // entity's tick count plus partialTick.
        float bob = dropProgress > 0.0F ? 0.0F : Mth.m_14031_((entity.f_19797_ + partialTick) * 0.16F) * 0.035F;
        Vec3 entityPos = entity.m_20318_(partialTick);
        float hoverY = entity.m_20206_() + HOVER_HEIGHT + bob;
        float localY = Mth.m_14179_(dropProgress, hoverY, entity.m_20206_() * 0.55F);

        poseStack.m_85836_();
        // Subtracting the camera position gives a camera-relative offset, and localY is added on
        // the vertical axis only.
        poseStack.m_85837_(
                entityPos.f_82479_ - cameraPos.f_82479_,
                entityPos.f_82480_ - cameraPos.f_82480_ + localY,
                entityPos.f_82481_ - cameraPos.f_82481_
        );
        // The rotation comes after the translation, so it turns the quad about the sword's own
        // position.
        poseStack.m_252781_(camera.m_253121_());

        // After rotation the corners sit radius * 1.414 ≈ 0.6505 from the centre, which is
        // triangleSize.
        float radius = 0.46F;
        int alpha = Mth.m_14045_((int) (255.0F * ALPHA), 0, 255);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Traced through the rotation: v0 lands at the top (0, 0.6505), v1 at the left, v2 at the
        // bottom (0, -0.6505) and v3 at the right, each keeping its sprite corner UV.
        ClipVertex v0 = rotateVertex(-radius, -radius, sprite.m_118409_(), sprite.m_118412_());
        ClipVertex v1 = rotateVertex(radius, -radius, sprite.m_118410_(), sprite.m_118412_());
        ClipVertex v2 = rotateVertex(radius, radius, sprite.m_118410_(), sprite.m_118411_());
        ClipVertex v3 = rotateVertex(-radius, radius, sprite.m_118409_(), sprite.m_118411_());
        // Only the part of the rotated quad above hiddenTop is drawn, so the sword grows from the top down
        float triangleSize = radius * 1.41421356F;
        // Example: fillHeight 0.28 gives 0.6505 * (1 - 0.56) ≈ 0.286, keeping the top 28% of the
        // 1.301 height; fillHeight 1.0 gives -0.6505, the bottom tip.
        float hiddenTop = triangleSize - (triangleSize * 2.0F * fillHeight);

        // Both triangles share the diagonal v0-v2, so firstTri is the left half and secondTri the
        // right half.
        List<ClipVertex> firstTri = List.of(v0, v1, v2);
        List<ClipVertex> secondTri = List.of(v0, v2, v3);
        drawClippedTriangle(consumer, matrix, normal, firstTri, hiddenTop, 0.002F, alpha, 1.0F, false);
        drawClippedTriangle(consumer, matrix, normal, secondTri, hiddenTop, 0.002F, alpha, 1.0F, false);
        // The back pair uses z -0.002, normal -Z and reversed winding, so the sprite has a face
        // pointing each way and the two layers never share a depth.
        drawClippedTriangle(consumer, matrix, normal, firstTri, hiddenTop, -0.002F, alpha, -1.0F, true);
        drawClippedTriangle(consumer, matrix, normal, secondTri, hiddenTop, -0.002F, alpha, -1.0F, true);
        poseStack.m_85849_();
    }

    /**
     * Five equal bands of 0.2; negative progress also falls into stage 1.
     */
    private static int getBuildStage(float progress) {
        if (progress < 0.20F) {
            return 1;
        }
        if (progress < 0.40F) {
            return 2;
        }
        if (progress < 0.60F) {
            return 3;
        }
        if (progress < 0.80F) {
            return 4;
        }
        return 5;
    }

    private static float getVisibleFraction(int stage) {
        return switch (stage) {
            case 1 -> 0.28F;
            case 2 -> 0.42F;
            case 3 -> 0.60F;
            case 4 -> 0.80F;
            default -> 1.0F;
        };
    }

    // Rotates by 225 degrees so the diagonal blade of the item texture points straight down
    private static ClipVertex rotateVertex(float x, float y, float u, float v) {
        float cos = -0.70710677F;
        float sin = -0.70710677F;
        // With cos and sin both -0.7071, the corner (r, -r) maps to (-1.414r, 0).
        float rotatedX = x * cos - y * sin;
        float rotatedY = x * sin + y * cos;
        return new ClipVertex(rotatedX, rotatedY, u, v);
    }

    // Keeps the part of the polygon at or above hiddenTop
    private static List<ClipVertex> clipAbove(List<ClipVertex> input, float hiddenTop) {
        // This is a single-edge Sutherland–Hodgman pass, so output vertices keep the input's
        // order.
        List<ClipVertex> output = new ArrayList<>();
        if (input.isEmpty()) {
            return output;
        }

        // Starting from the last vertex includes the closing edge. For firstTri at cutoff 0.286,
        // edge v2→v0 adds its crossing and v0, edge v0→v1 adds its crossing, and edge v1→v2 adds
        // nothing, giving a triangle.
        ClipVertex previous = input.get(input.size() - 1);
        boolean previousInside = previous.y >= hiddenTop;
        for (ClipVertex current : input) {
            boolean currentInside = current.y >= hiddenTop;
            if (previousInside && currentInside) {
                output.add(current);
            } else if (previousInside) {
                output.add(intersectHorizontal(previous, current, hiddenTop));
            } else if (currentInside) {
                output.add(intersectHorizontal(previous, current, hiddenTop));
                output.add(current);
            }
            previous = current;
            previousInside = currentInside;
        }

        return output;
    }

    private static ClipVertex intersectHorizontal(ClipVertex a, ClipVertex b, float hiddenTop) {
        float denominator = b.y - a.y;
        // For a = v0 (y 0.6505), b = v1 (y 0) and cutoff 0.286, t = (0.286 - 0.6505) / -0.6505 ≈
        // 0.56; a near-horizontal edge uses t = 0 instead of dividing by almost zero.
        float t = Math.abs(denominator) < 1.0E-5F ? 0.0F : (hiddenTop - a.y) / denominator;
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return new ClipVertex(
                Mth.m_14179_(t, a.x, b.x),
                hiddenTop,
                Mth.m_14179_(t, a.u, b.u),
                Mth.m_14179_(t, a.v, b.v)
        );
    }

    private static void drawClippedTriangle(
            VertexConsumer consumer,
            Matrix4f pose,
            Matrix3f normal,
            List<ClipVertex> source,
            float hiddenTop,
            float z,
            int alpha,
            float normalZ,
            boolean reverse
    ) {
        List<ClipVertex> polygon = clipAbove(source, hiddenTop);
        // One cut of a triangle leaves 0, 3 or 4 vertices, so the quad branch below never reads
        // past index 3.
        if (polygon.size() < 3) {
            return;
        }

        // The buffer takes quads, so a triangle repeats its last vertex
        if (polygon.size() == 3) {
            if (!reverse) {
                emitClipVertex(consumer, pose, normal, polygon.get(0), z, alpha, normalZ);
                emitClipVertex(consumer, pose, normal, polygon.get(1), z, alpha, normalZ);
                emitClipVertex(consumer, pose, normal, polygon.get(2), z, alpha, normalZ);
                emitClipVertex(consumer, pose, normal, polygon.get(2), z, alpha, normalZ);
            } else {
                // The reversed order flips the winding for the back face.
                emitClipVertex(consumer, pose, normal, polygon.get(2), z, alpha, normalZ);
                emitClipVertex(consumer, pose, normal, polygon.get(1), z, alpha, normalZ);
                emitClipVertex(consumer, pose, normal, polygon.get(0), z, alpha, normalZ);
                emitClipVertex(consumer, pose, normal, polygon.get(0), z, alpha, normalZ);
            }
            return;
        }

        if (!reverse) {
            for (int i = 0; i < 4; i++) {
                emitClipVertex(consumer, pose, normal, polygon.get(i), z, alpha, normalZ);
            }
        } else {
            for (int i = 3; i >= 0; i--) {
                emitClipVertex(consumer, pose, normal, polygon.get(i), z, alpha, normalZ);
            }
        }
    }

    private static void emitClipVertex(
            VertexConsumer consumer,
            Matrix4f pose,
            Matrix3f normal,
            ClipVertex v,
            float z,
            int alpha,
            float normalZ
    ) {
        vertex(consumer, pose, normal, v.x, v.y, z, v.u, v.v, alpha, normalZ);
    }

    /**
     * A point in the sword's flat local plane with its sprite UV; depth is supplied only when the
     * vertex is emitted.
     */
    private static final class ClipVertex {
        private final float x;
        private final float y;
        private final float u;
        private final float v;

        private ClipVertex(float x, float y, float u, float v) {
            this.x = x;
            this.y = y;
            this.u = u;
            this.v = v;
        }
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f pose,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v,
            int alpha,
            float normalZ
    ) {
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 0.0F, normalZ)
                .m_5752_();
    }
}
