/*
 * Plays a short camera-facing flash and a burst of particles on the client when a normal or just
 * parry is triggered. playNormalParry or playJustParry records the effect type, a start time and a
 * world position in front of the player's eyes, and spawns particles once. onRenderLevelStage then
 * draws the flash every frame in the after-entities stage until that type's duration has passed,
 * and then clears the shared static state. Only one effect is held at a time, so a new call
 * replaces a running one and restarts its timer. A just parry adds a rotated secondary flash and a
 * delayed outer pulse over the main quad.
 */
package com.example.resonantedge.parry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ParryVfxController {
    private ParryVfxController() {
    }

    private static final ResourceLocation NORMAL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/effect/parry_flash.png");
    private static final ResourceLocation JUST_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/effect/just_parry_flash.png");

    /**
     * Lifetimes in wall-clock milliseconds, measured with System.nanoTime, so the effect length
     * does not depend on frame rate or tick rate.
     */
    private static final long NORMAL_DURATION_MS = 130L;
    private static final long JUST_DURATION_MS = 220L;
    /**
     * Third-person placement: distance along the look vector from the eyes, then a fixed vertical
     * drop.
     */
    private static final double NORMAL_FORWARD_DISTANCE = 0.82D;
    private static final double JUST_FORWARD_DISTANCE = 0.86D;
    private static final double EFFECT_Y_OFFSET = -0.34D;
    /**
     * The first-person values are used both at spawn time and when the flash is re-anchored to the
     * camera on each frame.
     */
    private static final double NORMAL_FIRST_PERSON_FORWARD_DISTANCE = 0.66D;
    private static final double JUST_FIRST_PERSON_FORWARD_DISTANCE = 0.70D;
    private static final double FIRST_PERSON_Y_OFFSET = -0.10D;

    /**
     * Quad edge lengths in blocks; the flash grows from the start size to the end size as the
     * eased progress goes from 0 to 1.
     */
    private static final float NORMAL_START_SIZE = 0.58F;
    private static final float NORMAL_END_SIZE = 0.88F;
    private static final float JUST_START_SIZE = 0.82F;
    private static final float JUST_END_SIZE = 1.30F;
    private static final float JUST_SUB_FLASH_ROTATION = 45.0F;
    private static final float JUST_SUB_FLASH_SIZE_MULTIPLIER = 0.84F;
    private static final float JUST_SUB_FLASH_ALPHA_MULTIPLIER = 0.62F;

    // 主闪光开始后稍晚向外扩散的微弱外圈，不是第二个闪光。
    private static final float JUST_PULSE_START_PROGRESS = 0.10F;
    private static final float JUST_PULSE_END_SIZE_MULTIPLIER = 1.45F;
    private static final float JUST_PULSE_MAX_ALPHA = 0.34F;

    private static final DustParticleOptions NORMAL_GOLD =
            new DustParticleOptions(new Vector3f(1.0F, 0.70F, 0.18F), 0.60F);
    private static final DustParticleOptions JUST_CYAN =
            new DustParticleOptions(new Vector3f(0.20F, 0.88F, 1.0F), 0.70F);

    private enum EffectType {
        NORMAL,
        JUST
    }

    /**
     * Static state shared by startEffect, onRenderLevelStage and clear; a null activeEffect means
     * nothing is drawn.
     */
    private static EffectType activeEffect = null;
    private static long effectStartNano = 0L;
    private static Vec3 effectPosition = Vec3.f_82478_;

    public static void playNormalParry() {
        startEffect(EffectType.NORMAL);
    }

    public static void playJustParry() {
        startEffect(EffectType.JUST);
    }

    /**
     * Returns without recording anything when there is no player or level, so an effect requested
     * outside a world is dropped.
     */
    private static void startEffect(EffectType type) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null) {
            return;
        }

        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
        double forwardDistance;
        double yOffset;
        if (firstPerson) {
            forwardDistance = type == EffectType.JUST
                    ? JUST_FIRST_PERSON_FORWARD_DISTANCE
                    : NORMAL_FIRST_PERSON_FORWARD_DISTANCE;
            yOffset = FIRST_PERSON_Y_OFFSET;
        } else {
            forwardDistance = type == EffectType.JUST ? JUST_FORWARD_DISTANCE : NORMAL_FORWARD_DISTANCE;
            yOffset = EFFECT_Y_OFFSET;
        }

        Vec3 eyePosition = player.m_146892_();
        Vec3 lookDirection = player.m_20154_();
        // For example, in third person the flash sits 0.82 blocks along the look vector from the
        // eyes (0.86 for a just parry) and then 0.34 blocks lower.
        effectPosition = eyePosition.m_82549_(lookDirection.m_82490_(forwardDistance)).m_82520_(0.0D, yOffset, 0.0D);
        activeEffect = type;
        effectStartNano = System.nanoTime();

        if (type == EffectType.JUST) {
            spawnJustParticles(level, player.m_217043_(), effectPosition);
        } else {
            spawnNormalParticles(level, player.m_217043_(), effectPosition);
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Runs once per frame but draws only at the AFTER_ENTITIES stage, so the flash is
        // composited over entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || activeEffect == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (minecraft.f_91073_ == null || player == null) {
            clear();
            return;
        }

        long duration = activeEffect == EffectType.JUST ? JUST_DURATION_MS : NORMAL_DURATION_MS;
        float elapsedMs = (System.nanoTime() - effectStartNano) / 1_000_000.0F;
        // A negative elapsed time also ends the effect, so it never renders from a start time that
        // lies ahead of the clock.
        if (elapsedMs < 0.0F || elapsedMs >= duration) {
            clear();
            return;
        }

        float progress = Mth.m_14036_(elapsedMs / duration, 0.0F, 1.0F);
        float fade;
        // Alpha holds at full for the first 24% of the lifetime, then falls quadratically to zero;
        // at progress 0.62, fadeProgress is 0.5 and fade is 0.25.
        if (progress < 0.24F) {
            fade = 1.0F;
        } else {
            float fadeProgress = (progress - 0.24F) / 0.76F;
            fade = 1.0F - fadeProgress;
            fade = fade * fade;
        }
        float expansion = easeOutCubic(progress);
        ResourceLocation texture;
        float size;

        if (activeEffect == EffectType.JUST) {
            texture = JUST_TEXTURE;
            size = Mth.m_14179_(expansion, JUST_START_SIZE, JUST_END_SIZE);
        } else {
            texture = NORMAL_TEXTURE;
            size = Mth.m_14179_(expansion, NORMAL_START_SIZE, NORMAL_END_SIZE);
        }

        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        Vec3 renderPosition = effectPosition;
        // In first person the stored world position is ignored and the flash is re-placed from the
        // current camera and look direction on every frame, so it follows the view; in third
        // person it stays where it spawned.
        if (minecraft.f_91066_.m_92176_().m_90612_()) {
            double firstPersonForwardDistance = activeEffect == EffectType.JUST
                    ? JUST_FIRST_PERSON_FORWARD_DISTANCE
                    : NORMAL_FIRST_PERSON_FORWARD_DISTANCE;
            Vec3 currentLookDirection = player.m_20154_();
            renderPosition = cameraPosition.m_82549_(currentLookDirection.m_82490_(firstPersonForwardDistance))
                    .m_82520_(0.0D, FIRST_PERSON_Y_OFFSET, 0.0D);
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        RenderType renderType = RenderType.m_110473_(texture);
        VertexConsumer consumer = bufferSource.m_6299_(renderType);

        poseStack.m_85836_();
        // Rendering is camera-relative, so the pose is moved by the offset from the camera rather
        // than by absolute world coordinates.
        poseStack.m_85837_(
                renderPosition.f_82479_ - cameraPosition.f_82479_,
                renderPosition.f_82480_ - cameraPosition.f_82480_,
                renderPosition.f_82481_ - cameraPosition.f_82481_
        );
        // Rotating by the camera orientation turns the flat quad to face the viewer as a
        // billboard.
        poseStack.m_252781_(camera.m_253121_());
        drawTexture(consumer, poseStack, size, fade);
        if (activeEffect == EffectType.JUST) {
            // The 45-degree rotation is pushed and popped around the secondary flash only, so the
            // outer pulse is drawn unrotated.
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252403_.m_252977_(JUST_SUB_FLASH_ROTATION));
            drawTexture(consumer, poseStack, size * JUST_SUB_FLASH_SIZE_MULTIPLIER, fade * JUST_SUB_FLASH_ALPHA_MULTIPLIER);
            poseStack.m_85849_();

            // 外圈脉冲在进度过 10% 后出现，沿用同一张青色贴图，尺寸更大。
            drawJustOuterPulse(consumer, poseStack, progress, fade);
        }

        poseStack.m_85849_();
        // All quads share one buffer and render type, and this flushes that batch right away
        // instead of waiting for the frame's end.
        bufferSource.m_109912_(renderType);
    }

    /**
     * Example at progress 0.55: pulseProgress is 0.5, the eased expansion is 0.875 and the size is
     * about 0.779 + 0.875 × 1.106 ≈ 1.75; pulseFade is 0.25 and mainFade is about 0.35, so alpha ≈
     * 0.25 × 0.34 × 0.70 ≈ 0.06.
     */
    private static void drawJustOuterPulse(VertexConsumer consumer, PoseStack poseStack, float progress, float mainFade) {
        if (progress < JUST_PULSE_START_PROGRESS) {
            return;
        }

        float pulseProgress = (progress - JUST_PULSE_START_PROGRESS) / (1.0F - JUST_PULSE_START_PROGRESS);
        pulseProgress = Mth.m_14036_(pulseProgress, 0.0F, 1.0F);

        float pulseExpansion = easeOutCubic(pulseProgress);
        float pulseSize = Mth.m_14179_(
                pulseExpansion,
                JUST_START_SIZE * 0.95F,
                JUST_END_SIZE * JUST_PULSE_END_SIZE_MULTIPLIER
        );

        // 二次衰减，并随主闪光透明度一起减弱。
        float pulseFade = 1.0F - pulseProgress;
        pulseFade = pulseFade * pulseFade;
        // Adding 0.35 to the main fade before capping at 1 keeps the pulse visible while the main
        // flash is already dimming.
        float pulseAlpha = pulseFade * JUST_PULSE_MAX_ALPHA * Math.min(1.0F, mainFade + 0.35F);

        drawTexture(consumer, poseStack, pulseSize, pulseAlpha);
    }

    private static void drawTexture(VertexConsumer consumer, PoseStack poseStack, float size, float alpha) {
        // Alpha is rounded to a byte, and a quad whose alpha rounds to zero is skipped, which also
        // covers a pulse that has fully faded.
        int alphaByte = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        if (alphaByte <= 0) {
            return;
        }

        // Builds a square centred on the current pose origin in its XY plane; the lower corners
        // take v = 1 so the texture appears upright.
        float half = size * 0.5F;
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        vertex(consumer, matrix, normal, -half, -half, 0.0F, 0.0F, 1.0F, alphaByte);
        vertex(consumer, matrix, normal, half, -half, 0.0F, 1.0F, 1.0F, alphaByte);
        vertex(consumer, matrix, normal, half, half, 0.0F, 1.0F, 0.0F, alphaByte);
        vertex(consumer, matrix, normal, -half, half, 0.0F, 0.0F, 0.0F, alphaByte);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float u, float v, int alpha) {
        // White vertex colour leaves the texture colours unchanged and only carries the alpha; the
        // normal points along +Z of the pose.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    /**
     * Four gold dust particles leave the flash point in random directions at a base speed of
     * 0.085.
     */
    private static void spawnNormalParticles(ClientLevel level, RandomSource random, Vec3 position) {
        for (int i = 0; i < 4; i++) {
            Vec3 velocity = randomVelocity(random, 0.085D);
            level.m_7106_(NORMAL_GOLD, position.f_82479_, position.f_82480_, position.f_82481_,
                    velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        }
    }

    /**
     * A just parry gives a denser burst: eight cyan dust particles at a base speed of 0.14, plus
     * four of another particle type at 0.12.
     */
    private static void spawnJustParticles(ClientLevel level, RandomSource random, Vec3 position) {
        for (int i = 0; i < 8; i++) {
            Vec3 velocity = randomVelocity(random, 0.14D);
            level.m_7106_(JUST_CYAN, position.f_82479_, position.f_82480_, position.f_82481_,
                    velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        }
        for (int i = 0; i < 4; i++) {
            Vec3 velocity = randomVelocity(random, 0.12D);
            level.m_7106_(ParticleTypes.f_175830_, position.f_82479_, position.f_82480_, position.f_82481_,
                    velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        }
    }

    /**
     * Takes a random direction from a cube centred on zero and normalises it; a near-zero vector
     * is replaced by straight up, since normalising it would give no usable direction.
     */
    private static Vec3 randomVelocity(RandomSource random, double speed) {
        Vec3 direction = new Vec3(
                random.m_188500_() - 0.5D,
                random.m_188500_() - 0.5D,
                random.m_188500_() - 0.5D
        );
        if (direction.m_82556_() < 1.0E-6D) {
            direction = new Vec3(0.0D, 1.0D, 0.0D);
        }
        // The length is then scaled by 0.65 plus up to 0.55 times a random draw, so each
        // particle's speed varies around the base value.
        return direction.m_82541_().m_82490_(speed * (0.65D + random.m_188500_() * 0.55D));
    }

    /**
     * Eases so the flash grows fast at first and then settles; for example an input of 0.5 gives 1
     * − 0.125 = 0.875.
     */
    private static float easeOutCubic(float value) {
        float inverted = 1.0F - value;
        return 1.0F - inverted * inverted * inverted;
    }

    /**
     * Resets all shared state, so the next render call returns at once until a new effect starts.
     */
    private static void clear() {
        activeEffect = null;
        effectStartNano = 0L;
        effectPosition = Vec3.f_82478_;
    }
}
