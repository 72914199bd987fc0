/*
 * Draws a temporary animated flame cape on players as an extra player render layer. start, pulse
 * and stop, keyed by player UUID, record in three maps when a cape expires, when it began forming
 * and when a brightness flash ends, all as level tick times; ModEvents adds the layer to each
 * player skin renderer, and ForgeEvents clears the maps on logout. For each rendered player, the
 * layer checks expiry and derives formation and flash fractions and motion factors from the
 * player's velocity. It then attaches to a model part, and renderCape emits five quads that form
 * from the top down, trail backward and cycle through four texture frames.
 */
package com.example.resonantedge.client.skill.netherite;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class InfernoCloakCapeRenderer {
    private static final ResourceLocation CAPE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/effect/inferno_cloak_cape.png");
    private static final RenderType CAPE_RENDER_TYPE = RenderType.m_234338_(CAPE_TEXTURE);

    /**
     * Expiry tick per player. An entry is dropped when isActive finds it expired, by stop, or by
     * reset on logout.
     */
    private static final Map<UUID, Long> ACTIVE_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> STARTED_AT = new HashMap<>();
    private static final Map<UUID, Long> FLASH_UNTIL = new HashMap<>();

    /**
     * Ticks for the formation fraction to go from 0 to 1; also sets the fallback start time that
     * makes a cape with no recorded start appear fully formed.
     */
    private static final long FORMATION_TICKS = 8L;
    private static final long FLASH_TICKS = 5L;

    /**
     * Overall opacity of the cape.
     * 0.0 = fully transparent, 1.0 = fully opaque.
     */
    private static final float CAPE_ALPHA = 0.98F;

    private static final int TEXTURE_FRAME_COUNT = 4;
    /**
     * The texture stacks four frames vertically, so each frame covers 0.25 of V.
     */
    private static final float TEXTURE_FRAME_V_SIZE = 1.0F / TEXTURE_FRAME_COUNT;

    private InfernoCloakCapeRenderer() {
    }

    /**
     * A duration below 1 becomes 1 tick. The first flash ends 3 ticks after the start rather than
     * FLASH_TICKS: with now 1000 it ends at 1003 and begins at 3 / 5 = 0.6 brightness. Nothing is
     * recorded while there is no level.
     */
    public static void start(UUID playerId, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        long now = minecraft.f_91073_.m_46467_();
        ACTIVE_UNTIL.put(playerId, now + Math.max(1, durationTicks));
        STARTED_AT.put(playerId, now);
        FLASH_UNTIL.put(playerId, now + 3L);
    }

    /**
     * Refreshes only the flash of a cape that has not expired and does not extend its duration;
     * the new flash begins at 5 / 5 = 1.0.
     */
    public static void pulse(UUID playerId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        Long activeUntil = ACTIVE_UNTIL.get(playerId);
        if (activeUntil == null || minecraft.f_91073_.m_46467_() >= activeUntil) {
            return;
        }

        FLASH_UNTIL.put(playerId, minecraft.f_91073_.m_46467_() + FLASH_TICKS);
    }

    public static void stop(UUID playerId) {
        ACTIVE_UNTIL.remove(playerId);
        STARTED_AT.remove(playerId);
        FLASH_UNTIL.remove(playerId);
    }

    /**
     * Has a side effect: an expired entry is removed here. Because the test is >=, the expiry tick
     * itself already counts as inactive.
     */
    private static boolean isActive(AbstractClientPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return false;
        }

        Long activeUntil = ACTIVE_UNTIL.get(player.m_20148_());
        if (activeUntil == null) {
            return false;
        }

        if (minecraft.f_91073_.m_46467_() >= activeUntil) {
            stop(player.m_20148_());
            return false;
        }

        return true;
    }

    private static void reset() {
        ACTIVE_UNTIL.clear();
        STARTED_AT.clear();
        FLASH_UNTIL.clear();
    }

    @Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {
        }

        /**
         * HIGHEST priority runs this handler before lower-priority handlers of the same event, so
         * the layer is added to each renderer ahead of layers those handlers add.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            for (String skinName : event.getSkins()) {
                PlayerRenderer renderer = (PlayerRenderer) (Object) event.getSkin(skinName);
                if (renderer == null) {
                    continue;
                }

                renderer.m_115326_(new InfernoCapeLayer((RenderLayerParent) renderer));
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            InfernoCloakCapeRenderer.reset();
        }
    }

    private static final class InfernoCapeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private InfernoCapeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack,
                           MultiBufferSource bufferSource,
                           int packedLight,
                           AbstractClientPlayer player,
                           float limbSwing,
                           float limbSwingAmount,
                           float partialTick,
                           float ageInTicks,
                           float netHeadYaw,
                           float headPitch) {
            // These checks run before isActive, so an expired entry for a player filtered out here
            // is not removed on this frame.
            if (player == null || player.m_5833_() || player.m_20145_() || !player.m_6084_()) {
                return;
            }

            if (!isActive(player)) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ == null) {
                return;
            }

            long now = minecraft.f_91073_.m_46467_();
            // Example: started at 1000, now 1003, partial 0.5 gives 3.5 / 8, about 0.44 formation.
            long startedAt = STARTED_AT.getOrDefault(player.m_20148_(), now - FORMATION_TICKS);
            float formation = Mth.m_14036_((now - startedAt + partialTick) / (float) FORMATION_TICKS, 0.0F, 1.0F);
            // With no flash entry, or one that has passed, flash stays 0.
            Long flashUntil = FLASH_UNTIL.get(player.m_20148_());
            float flash = 0.0F;
            if (flashUntil != null && now < flashUntil) {
                // Counts down toward the flash end. With 1 tick left and partial 0.5: 0.5 / 5 =
                // 0.1.
                flash = Mth.m_14036_((flashUntil - now - partialTick) / (float) FLASH_TICKS, 0.0F, 1.0F);
            }

            Vec3 deltaMovement = player.m_20184_();
            // Only the X and Z velocity feed speed; vertical motion is handled separately below.
            float horizontalSpeed = (float) Math.sqrt(
                    deltaMovement.f_82479_ * deltaMovement.f_82479_ + deltaMovement.f_82481_ * deltaMovement.f_82481_
            );
            // Saturates at a horizontal speed of about 0.24 per tick (1 / 4.2).
            float speedFactor = Mth.m_14036_(horizontalSpeed * 4.2F, 0.0F, 1.0F);
            // Keeps its sign and saturates at about ±0.56, so calculateFlameTrail can treat rising
            // and falling differently.
            float verticalFactor = Mth.m_14036_((float) deltaMovement.f_82480_ * 1.8F, -1.0F, 1.0F);
            // Walking sway reaches its full 0.02 amplitude at limbSwingAmount near 0.59, and the
            // 0.01 idle sway is always present.
            float walkWave = Mth.m_14031_(ageInTicks * 0.42F) * 0.02F * Mth.m_14036_(limbSwingAmount * 1.7F, 0.0F, 1.0F);
            float idleWave = Mth.m_14031_(ageInTicks * 0.11F) * 0.01F;

            // The push and pop pair confines the model-part transform to this cape.
            poseStack.m_85836_();
            this.m_117386_().f_102810_.m_104299_(poseStack);

            VertexConsumer vertexConsumer = bufferSource.m_6299_(CAPE_RENDER_TYPE);
            renderCape(poseStack, vertexConsumer, formation, flash, speedFactor, verticalFactor, walkWave, idleWave, ageInTicks);

            poseStack.m_85849_();
        }
    }

    private static void renderCape(PoseStack poseStack,
                                   VertexConsumer consumer,
                                   float formation,
                                   float flash,
                                   float speedFactor,
                                   float verticalFactor,
                                   float walkWave,
                                   float idleWave,
                                   float ageInTicks) {
        // Both arrays need segments + 1 entries because each segment reads index i + 1.
        int segments = 5;
        float[] yPoints = new float[]{0.02F, 0.19F, 0.38F, 0.59F, 0.82F, 1.08F};
        float[] halfWidths = new float[]{0.29F, 0.31F, 0.33F, 0.35F, 0.34F, 0.30F};

        float baseZ = 0.315F;

        // Advances one frame about every 2.2 ticks, and a full flash jumps up to two frames ahead;
        // floorMod keeps the result in 0..3. Example: age 10, no flash gives floor(4.5) = 4, which
        // is frame 0.
        int flameFrame = Math.floorMod(
                Mth.m_14143_(ageInTicks * 0.45F + flash * 2.0F),
                TEXTURE_FRAME_COUNT
        );

        /**
         * A flash adds a small boost on top of CAPE_ALPHA.
         */
        float alpha = Mth.m_14036_(CAPE_ALPHA + flash * 0.02F, 0.0F, 1.0F);

        // White vertex colour leaves the texture colours unchanged.
        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;

        for (int i = 0; i < segments; i++) {
            float start = i / (float) segments;
            float end = (i + 1) / (float) segments;

            // Segment i begins forming when formation reaches 0.144 * i and finishes 0.28 later.
            // At formation 0.44, segments 0 and 1 are full, segment 2 is at 0.53, segment 3 is
            // near 0.02 and segment 4 is skipped.
            float topFormation = Mth.m_14036_((formation - start * 0.72F) / 0.28F, 0.0F, 1.0F);
            if (topFormation <= 0.001F) {
                continue;
            }

            float topProgress = i / (float) segments;
            float bottomProgress = (i + 1) / (float) segments;

            // Sway scales with depth, so the topmost edge at progress 0 does not sway; bottom
            // edges use a phase offset and a larger amplitude.
            float topSideSway = Mth.m_14031_(ageInTicks * 0.33F + topProgress * 5.4F) * 0.018F * topProgress;
            float bottomSideSway = Mth.m_14031_(ageInTicks * 0.33F + bottomProgress * 5.4F + 0.42F) * 0.025F * bottomProgress;

            float topWidthFlicker = 1.0F + Mth.m_14031_(ageInTicks * 0.51F + i * 1.7F) * 0.018F * topProgress;
            float bottomWidthFlicker = 1.0F + Mth.m_14031_(ageInTicks * 0.51F + (i + 1) * 1.7F) * 0.035F * bottomProgress;

            // The trail is computed separately for each edge so a quad can tilt backward along its
            // length.
            float topRearFlameTrail = calculateFlameTrail(topProgress, speedFactor, verticalFactor, walkWave, idleWave);
            float bottomRearFlameTrail = calculateFlameTrail(bottomProgress, speedFactor, verticalFactor, walkWave, idleWave);

            float y0 = yPoints[i];
            // A forming segment grows downward from its top edge. Y, width, Z and V are all
            // interpolated by the same fraction, so the texture is revealed rather than squashed.
            // Segment 2 at 0.53: y1 = 0.38 + 0.53 * 0.21, about 0.49.
            float y1 = Mth.m_14179_(topFormation, y0, yPoints[i + 1]);

            float topHalfWidth = halfWidths[i] * topWidthFlicker;
            float bottomHalfWidth = Mth.m_14179_(topFormation, topHalfWidth, halfWidths[i + 1] * bottomWidthFlicker);

            float z0 = baseZ + topRearFlameTrail;
            float z1 = Mth.m_14179_(topFormation, z0, baseZ + bottomRearFlameTrail);

            float v0 = start;
            float v1 = Mth.m_14179_(topFormation, v0, end);

            /**
             * Top and bottom edges sway sideways by different amounts.
             */
            float topLeftX = -topHalfWidth + topSideSway;
            float topRightX = topHalfWidth + topSideSway;
            float bottomRightX = bottomHalfWidth + bottomSideSway;
            float bottomLeftX = -bottomHalfWidth + bottomSideSway;

            // Opacity ramps from 35% to full as the segment forms.
            renderDoubleSidedSegment(
                    poseStack,
                    consumer,
                    topLeftX, y0, z0,
                    topRightX, y0, z0,
                    bottomRightX, y1, z1,
                    bottomLeftX, y1, z1,
                    v0,
                    v1,
                    flameFrame,
                    alpha * Mth.m_14179_(topFormation, 0.35F, 1.0F),
                    red,
                    green,
                    blue
            );
        }
    }

    /**
     * Pushes vertices further along +Z as progress grows. The quadratic term keeps the top near
     * the base, and both rising and falling add positive offset, with falling at twice the rate.
     * Example: progress 1, speedFactor 1, no vertical motion or waves gives 0.385; at progress 0.4
     * it is 0.16 * 0.385, about 0.062.
     */
    private static float calculateFlameTrail(float progress,
                                             float speedFactor,
                                             float verticalFactor,
                                             float walkWave,
                                             float idleWave) {
        float smoothProgress = progress * progress;

        float backwardDrift = smoothProgress * (0.055F + speedFactor * 0.33F);
        float verticalOffset = verticalFactor > 0.0F
                ? smoothProgress * verticalFactor * 0.08F
                : smoothProgress * -verticalFactor * 0.16F;

        float waveOffset = (walkWave + idleWave) * (0.25F + progress * 1.25F);

        return backwardDrift + verticalOffset + waveOffset;
    }

    /**
     * Emits the quad twice. The second copy lists the corners in the opposite order with U
     * mirrored and the normal flipped, so one face points each way and the texture reads
     * unmirrored from either side.
     */
    private static void renderDoubleSidedSegment(PoseStack poseStack,
                                                 VertexConsumer consumer,
                                                 float x0, float y0, float z0,
                                                 float x1, float y1, float z1,
                                                 float x2, float y2, float z2,
                                                 float x3, float y3, float z3,
                                                 float v0,
                                                 float v1,
                                                 int flameFrame,
                                                 float alpha,
                                                 float red,
                                                 float green,
                                                 float blue) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        /**
         * The texture holds the frames stacked vertically:
         * frame 0 = texture V 0.00 to 0.25
         * frame 1 = texture V 0.25 to 0.50
         * frame 2 = texture V 0.50 to 0.75
         * frame 3 = texture V 0.75 to 1.00
         */
        float frameVBase = flameFrame * TEXTURE_FRAME_V_SIZE;
        // Maps the segment's 0..1 V range into the chosen frame's strip: frame 2 with v0 0.4 and
        // v1 0.6 gives 0.6 and 0.65.
        float actualV0 = frameVBase + v0 * TEXTURE_FRAME_V_SIZE;
        float actualV1 = frameVBase + v1 * TEXTURE_FRAME_V_SIZE;

        vertex(consumer, matrix, normal, x0, y0, z0, 0.0F, actualV0, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
        vertex(consumer, matrix, normal, x1, y1, z1, 1.0F, actualV0, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
        vertex(consumer, matrix, normal, x2, y2, z2, 1.0F, actualV1, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
        vertex(consumer, matrix, normal, x3, y3, z3, 0.0F, actualV1, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);

        vertex(consumer, matrix, normal, x1, y1, z1, 0.0F, actualV0, red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
        vertex(consumer, matrix, normal, x0, y0, z0, 1.0F, actualV0, red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
        vertex(consumer, matrix, normal, x3, y3, z3, 1.0F, actualV1, red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
        vertex(consumer, matrix, normal, x2, y2, z2, 0.0F, actualV1, red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
    }

    /**
     * Each call writes one complete vertex, transforming the position by the pose matrix and the
     * normal by the normal matrix; each quad face calls it four times in perimeter order.
     */
    private static void vertex(VertexConsumer consumer,
                               Matrix4f matrix,
                               Matrix3f normal,
                               float x,
                               float y,
                               float z,
                               float u,
                               float v,
                               float red,
                               float green,
                               float blue,
                               float alpha,
                               float normalX,
                               float normalY,
                               float normalZ) {
        // 15728880 is full-bright packed light
        consumer.m_252986_(matrix, x, y, z)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, normalX, normalY, normalZ)
                .m_5752_();
    }
}
