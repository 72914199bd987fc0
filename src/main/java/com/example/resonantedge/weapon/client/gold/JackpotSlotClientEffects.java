/*
 * Draws a three-reel slot machine in the world after entities render, with its timing and outcome
 * taken from JackpotSlotClientState. Each frame, onRenderLevelStage turns the wall-clock time
 * since start into ticks and clears the state once the animation runs out. It then picks a center
 * in front of the camera or beside the player and hands it to renderSlot. renderSlot spins each
 * reel until its stop tick, then shows the seed-derived result, with the frame drawn after the
 * reels. A jackpot fires one particle burst per start, tracked by lastStartMillis and
 * resultBurstPlayed, which onLogout resets.
 */
package com.example.resonantedge.weapon.client.gold;

import com.example.resonantedge.particle.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JackpotSlotClientEffects {
    private static final ResourceLocation FRAME_TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/particle/gold/jackpot_slot_frame.png");
    private static final ResourceLocation COIN_TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/particle/gold/jackpot_slot_coin.png");
    private static final ResourceLocation STAR_TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/particle/gold/jackpot_slot_star.png");
    private static final ResourceLocation CROWN_TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/particle/gold/jackpot_slot_crown.png");

    /**
     * Timeline in ticks: the reels lock at 7, 10 and 13, the result holds until 17, and the slot
     * fades out over the four ticks up to 21, when the state is cleared.
     */
    private static final double REEL_1_STOP = 7.0D;
    private static final double REEL_2_STOP = 10.0D;
    private static final double REEL_3_STOP = 13.0D;
    private static final double HOLD_END = 17.0D;
    private static final double EFFECT_END = 21.0D;

    private static final float FRAME_WIDTH = 1.34F;
    private static final float FRAME_HEIGHT = 0.62F;
    private static final float SYMBOL_SIZE = 0.34F;
    private static final float REEL_X_OFFSET = 0.39F;

    private static final double FIRST_PERSON_DISTANCE = 1.55D;
    private static final double FIRST_PERSON_LOCAL_Y = -0.10D;
    private static final double THIRD_PERSON_DISTANCE = 1.35D;
    private static final double THIRD_PERSON_HEIGHT = 1.32D;

    /**
     * Start time of the last spin seen; a different value marks a new spin, so the burst flag is
     * reset.
     */
    private static long lastStartMillis = Long.MIN_VALUE;
    private static boolean resultBurstPlayed = false;

    private JackpotSlotClientEffects() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        if (!JackpotSlotClientState.isActive()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // With no world or player there is nothing to draw against, so the spin is dropped instead
        // of staying active.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            JackpotSlotClientState.clear();
            return;
        }

        long startMillis = JackpotSlotClientState.getStartMillis();
        if (startMillis != lastStartMillis) {
            lastStartMillis = startMillis;
            resultBurstPlayed = false;
        }

        // Elapsed time in game ticks (50 ms each)
        double elapsed = Math.max(0.0D, (System.currentTimeMillis() - startMillis) / 50.0D);
        // The clamp stops a start stamped after the current clock from giving negative ticks.
        if (elapsed >= EFFECT_END) {
            JackpotSlotClientState.clear();
            return;
        }

        LocalPlayer player = mc.f_91074_;
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        Vec3 renderCenter = getRenderSlotCenter(mc, player, camera, mc.m_91296_());

        // Fires on the first frame at or after tick 13, and only once per start.
        if (JackpotSlotClientState.isJackpot() && elapsed >= REEL_3_STOP && !resultBurstPlayed) {
            spawnJackpotResultBurst(mc, renderCenter);
            resultBurstPlayed = true;
        }

        renderSlot(event, mc, camera, cameraPos, renderCenter, elapsed);
    }

    private static void renderSlot(RenderLevelStageEvent event,
                                   Minecraft mc,
                                   Camera camera,
                                   Vec3 cameraPos,
                                   Vec3 renderCenter,
                                   double elapsed) {
        // Fade-in starts at 25% and is complete by tick 1.2. At tick 0, appear = 0.4/1.6 = 0.25
        // and easeOutCubic gives 1 - 0.75³ ≈ 0.578, so scale ≈ 0.88. At tick 19, disappear = 0.5,
        // which halves alpha.
        double appear = Mth.m_14008_((elapsed + 0.4D) / 1.6D, 0.0D, 1.0D);
        double disappear = elapsed < HOLD_END ? 0.0D : Mth.m_14008_((elapsed - HOLD_END) / 4.0D, 0.0D, 1.0D);
        double scale = 0.72D + (0.28D * easeOutCubic(appear));
        double alpha = appear * (1.0D - disappear);

        if (JackpotSlotClientState.isJackpot() && elapsed >= REEL_3_STOP) {
            // Over the two ticks after the last stop the scale swells by up to 8%, peaking at tick
            // 14, where sin(0.5π) = 1.
            double pulse = Mth.m_14008_((elapsed - REEL_3_STOP) / 2.0D, 0.0D, 1.0D);
            scale *= 1.0D + (0.08D * Math.sin(pulse * Math.PI));
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        poseStack.m_85836_();
        // Subtracting the camera position puts the slot in camera-relative space, and the rotation
        // then turns the flat quads toward the camera; Z scale stays 1.
        poseStack.m_85837_(renderCenter.f_82479_ - cameraPos.f_82479_,
                renderCenter.f_82480_ - cameraPos.f_82480_,
                renderCenter.f_82481_ - cameraPos.f_82481_);
        poseStack.m_252781_(camera.m_253121_());
        poseStack.m_85841_((float) scale, (float) scale, 1.0F);

        int[] resultSymbols = getResultSymbols(JackpotSlotClientState.isJackpot(), JackpotSlotClientState.getSeed());
        double[] stopTicks = new double[]{REEL_1_STOP, REEL_2_STOP, REEL_3_STOP};

        for (int reel = 0; reel < 3; reel++) {
            boolean stopped = elapsed >= stopTicks[reel];
            int symbol = stopped ? resultSymbols[reel] : getSpinningSymbol(elapsed, reel);
            // Spinning reels bob on a sine with a per-reel phase shift, while stopped reels sit
            // level; the reels sit at x = -0.39, 0 and +0.39.
            float bob = stopped ? 0.0F : (float) (Math.sin(elapsed * 5.8D + reel * 1.65D) * 0.045D);
            float xOffset = (reel - 1) * REEL_X_OFFSET;

            poseStack.m_85836_();
            poseStack.m_85837_(xOffset, bob, 0.0D);
            ResourceLocation texture = getSymbolTexture(symbol);
            RenderType symbolType = RenderType.m_110473_(texture);
            VertexConsumer vc = buffer.m_6299_(symbolType);
            drawTexture(vc, poseStack, SYMBOL_SIZE, SYMBOL_SIZE, (float) alpha);
            poseStack.m_85849_();
            buffer.m_109912_(symbolType);
        }

        RenderType frameType = RenderType.m_110473_(FRAME_TEXTURE);
        VertexConsumer frameVc = buffer.m_6299_(frameType);
        drawTexture(frameVc, poseStack, FRAME_WIDTH, FRAME_HEIGHT, (float) alpha);
        buffer.m_109912_(frameType);

        // Matches the push before the translation, so the event's pose stack is left as it was
        // found.
        poseStack.m_85849_();
    }

    private static Vec3 getRenderSlotCenter(Minecraft mc, LocalPlayer player, Camera camera, float partialTick) {
        Vector3f lookVec3 = camera.m_253058_();
        Vec3 look = new Vec3(lookVec3.x(), lookVec3.y(), lookVec3.z());
        // A near-zero camera look vector falls back to the player's view vector.
        if (look.m_82556_() < 0.0001D) {
            look = player.m_20252_(partialTick);
        }
        look = look.m_82541_();

        // In first person the slot sits 1.55 ahead of the camera and 0.10 along its down
        // direction. Otherwise the look is flattened to horizontal so the slot stays level 1.32
        // above the player's interpolated position, 1.35 ahead; looking straight up or down falls
        // back to +Z.
        if (mc.f_91066_.m_92176_().m_90612_()) {
            Vector3f upVec3 = camera.m_253028_();
            return camera.m_90583_()
                    .m_82549_(look.m_82490_(FIRST_PERSON_DISTANCE))
                    .m_82520_(upVec3.x() * FIRST_PERSON_LOCAL_Y,
                            upVec3.y() * FIRST_PERSON_LOCAL_Y,
                            upVec3.z() * FIRST_PERSON_LOCAL_Y);
        }

        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 0.0001D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.m_82541_();

        return player.m_20318_(partialTick)
                .m_82520_(0.0D, THIRD_PERSON_HEIGHT, 0.0D)
                .m_82549_(horizontal.m_82490_(THIRD_PERSON_DISTANCE));
    }

    /**
     * Ids 0, 1, 2 draw as coin, star, crown. A jackpot is three crowns, and no other seed gives
     * three of a kind. Even seeds give a pair plus the next symbol: seed 4 gives {1, 1, 2}. Odd
     * seeds give all three in order from base: seed 7 gives {1, 2, 0}, and -3 gives {0, 1, 2}.
     */
    private static int[] getResultSymbols(boolean jackpot, int seed) {
        if (jackpot) {
            return new int[]{2, 2, 2};
        }
        int base = Math.floorMod(seed, 3);
        if ((seed & 1) == 0) {
            int third = Math.floorMod(base + 1 + Math.abs(seed % 2), 3);
            if (third == base) {
                third = (base + 1) % 3;
            }
            return new int[]{base, base, third};
        }
        return new int[]{base, (base + 1) % 3, (base + 2) % 3};
    }

    private static int getSpinningSymbol(double elapsed, int reel) {
        // Each reel advances 3.8 symbols per tick, offset by 1.35 steps per reel; at tick 2, reel
        // 1 gets floor(8.95) = 8, and 8 mod 3 = 2, a crown.
        int step = (int) Math.floor(elapsed * 3.80D + reel * 1.35D);
        return Math.floorMod(step, 3);
    }

    private static ResourceLocation getSymbolTexture(int symbol) {
        return switch (symbol) {
            case 0 -> COIN_TEXTURE;
            case 1 -> STAR_TEXTURE;
            default -> CROWN_TEXTURE;
        };
    }

    private static void spawnJackpotResultBurst(Minecraft mc, Vec3 center) {
        if (mc.f_91073_ == null) {
            return;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // 14 sparkles spaced evenly around a circle, each angle jittered by up to ±0.16 rad, with
        // an outward speed of 0.025–0.060 and an upward speed of 0.015–0.065.
        for (int i = 0; i < 14; i++) {
            double angle = (Math.PI * 2.0D) * i / 14.0D + random.nextDouble(-0.16D, 0.16D);
            double speed = random.nextDouble(0.025D, 0.060D);
            mc.f_91073_.m_7106_(ModParticles.GOLD_SPARKLE,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    Math.cos(angle) * speed,
                    random.nextDouble(0.015D, 0.065D),
                    Math.sin(angle) * speed);
        }
    }

    private static void drawTexture(VertexConsumer consumer, PoseStack poseStack, float width, float height, float alpha) {
        // Alpha 0.5 becomes round(127.5) = 128; a fully faded quad is skipped.
        int a = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        if (a <= 0) {
            return;
        }

        float hw = width * 0.5F;
        float hh = height * 0.5F;
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // The quad is centered on the origin in the XY plane; the bottom corners take v = 1 so the
        // texture appears upright.
        vertex(consumer, matrix, normal, -hw, -hh, 0.0F, 0.0F, 1.0F, a);
        vertex(consumer, matrix, normal, hw, -hh, 0.0F, 1.0F, 1.0F, a);
        vertex(consumer, matrix, normal, hw, hh, 0.0F, 1.0F, 0.0F, a);
        vertex(consumer, matrix, normal, -hw, hh, 0.0F, 0.0F, 0.0F, a);
    }

    private static void vertex(VertexConsumer consumer,
                               Matrix4f matrix,
                               Matrix3f normal,
                               float x,
                               float y,
                               float z,
                               float u,
                               float v,
                               int alpha) {
        // White vertex color keeps the texture's own colors and carries the fade in alpha.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    private static double easeOutCubic(double value) {
        // Computes 1 - (1 - x)³ on the clamped input, which rises fast and flattens toward 1.
        double t = 1.0D - Mth.m_14008_(value, 0.0D, 1.0D);
        return 1.0D - t * t * t;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        JackpotSlotClientState.clear();
        lastStartMillis = Long.MIN_VALUE;
        resultBurstPlayed = false;
    }
}
