/*
 * Draws a spinning wheel with a pointer in front of the local player and spawns gold sparkle
 * particles while the client golden law state is active. The client tick handler watches
 * GoldenLawClientState and restarts a 30-tick timeline whenever the state turns active or its
 * multiplier changes. It emits particles by phase: a ring burst at tick 18, small sparkles until
 * tick 26, particles drawn toward the sword until tick 30, then periodic support sparkles. The
 * render handler reads the same shared start tick and, during the first 30 ticks, draws the wheel
 * and pointer as camera-facing textured quads. The wheel's rotation lands on a segment chosen by
 * the multiplier, and logging out clears both the shared state and the timeline.
 */
package com.example.resonantedge.weapon.client.gold;

import com.example.resonantedge.particle.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoldenLawClientEffects {
    private static final ResourceLocation WHEEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/gold/golden_law_wheel.png"
    );
    private static final ResourceLocation POINTER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/gold/golden_law_pointer.png"
    );

    /**
     * Timeline in player ticks since activation: the wheel spins until 14, corrects its overshoot
     * until 18, holds the result until 26 and fades out by 30. The same marks gate the particle
     * phases in onClientTick.
     */
    private static final int SPIN_END_TICK = 14;
    private static final int SETTLE_END_TICK = 18;
    private static final int HOLD_END_TICK = 26;
    private static final int WHEEL_END_TICK = 30;
    /**
     * Multiplies both the drawn wheel size and the spawn radius of the absorb particles.
     */
    private static final double WHEEL_VISUAL_SCALE = 1.25D;
    /**
     * Distance of the wheel along the camera look vector in first person; third person instead
     * uses the player position raised by the height below plus a horizontal offset.
     */
    private static final double FIRST_PERSON_DISTANCE = 1.82D;
    /**
     * Lowers the wheel along camera up in first person. It is applied in the pose stack when
     * rendering and again in getWheelCenter, so particles line up with the drawn wheel.
     */
    private static final double FIRST_PERSON_LOCAL_Y = -0.08D;
    private static final double THIRD_PERSON_DISTANCE = 1.48D;
    private static final double THIRD_PERSON_HEIGHT = 1.34D;
    /**
     * The pointer sits this far above the wheel centre in pose space, times the current wheel
     * scale.
     */
    private static final double POINTER_Y_OFFSET = 0.76D;

    /**
     * Timeline state shared by the tick and render handlers. activationStartTick is the player
     * tick count at which the current animation began, and lastMultiplier detects a new result.
     */
    private static boolean visualActive = false;
    private static int activationStartTick = 0;
    private static double lastMultiplier = 1.0D;
    /**
     * Keeps the result burst to once per activation.
     */
    private static boolean resultBurstPlayed = false;

    private GoldenLawClientEffects() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the end phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;

        // With no player or level there is nothing to animate, so the timeline is dropped and
        // restarts fresh when play resumes.
        if (player == null || minecraft.f_91073_ == null) {
            resetVisualState();
            return;
        }

        // When the shared state expires, the visual resets at once, which also stops the render
        // handler from drawing.
        if (!GoldenLawClientState.isActive()) {
            resetVisualState();
            return;
        }

        double multiplier = GoldenLawClientState.getMultiplier();

        // A fresh activation, or a multiplier that differs by more than 0.0001, restarts the
        // 30-tick animation so a new result spins again. The same multiplier renewed while active
        // keeps the running timeline.
        if (!visualActive || Math.abs(multiplier - lastMultiplier) > 0.0001D) {
            visualActive = true;
            activationStartTick = player.f_19797_;
            lastMultiplier = multiplier;
            resultBurstPlayed = false;
        }

        // Clamped to zero in case the player tick count is below the stored start.
        int elapsed = Math.max(0, player.f_19797_ - activationStartTick);

        if (elapsed < WHEEL_END_TICK) {
            if (elapsed >= SETTLE_END_TICK && !resultBurstPlayed) {
                spawnResultBurst(minecraft, player, multiplier);
                resultBurstPlayed = true;
            }

            if (elapsed >= SETTLE_END_TICK && elapsed < HOLD_END_TICK) {
                spawnResultHoldSparkle(minecraft, player, multiplier);
            }

            if (elapsed >= HOLD_END_TICK) {
                spawnAbsorbToSword(minecraft, player, elapsed);
            }

            return;
        }

        // After the wheel is gone, support sparkles appear every 4 ticks at a multiplier of 1.75
        // or more, otherwise every 8. The spacing is keyed on the player's absolute tick count.
        int sparkleInterval = multiplier >= 1.75D ? 4 : 8;

        if (player.f_19797_ % sparkleInterval == 0) {
            spawnSupportSparkle(minecraft, player, multiplier);
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only the after-entities stage draws; every other stage returns, so the wheel is drawn
        // once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        if (!visualActive) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;

        // Rechecks the shared state because it runs on wall-clock time and can expire between
        // ticks.
        if (player == null || minecraft.f_91073_ == null || !GoldenLawClientState.isActive()) {
            return;
        }

        // Adds the partial tick so spin and fade interpolate between ticks; for example, 5 elapsed
        // ticks plus 0.4 partial gives 5.4.
        double elapsed = Math.max(0.0D, player.f_19797_ - activationStartTick + minecraft.m_91296_());

        if (elapsed >= WHEEL_END_TICK) {
            return;
        }

        renderWheelFrame(event, minecraft, player, GoldenLawClientState.getMultiplier(), elapsed);
    }

    private static void renderWheelFrame(
            RenderLevelStageEvent event,
            Minecraft minecraft,
            LocalPlayer player,
            double multiplier,
            double elapsed
    ) {
        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        Vec3 center = getRenderWheelCenter(minecraft, player, camera, minecraft.m_91296_());
        double rotation = getWheelRotation(elapsed, multiplier);
        // Fade-in uses appear = (elapsed + 1) / 3: 0.33 at elapsed 0, reaching 1 at elapsed 2.
        // Scale eases toward 1.25 and alpha toward 0.96.
        double appear = Mth.m_14008_((elapsed + 1.0D) / 3.0D, 0.0D, 1.0D);
        double scale = (0.42D + 0.58D * easeOutCubic(appear)) * WHEEL_VISUAL_SCALE;
        double alpha = 0.96D * appear;
        // During the hold window both quads are fully opaque and the pointer is drawn 30% larger.
        boolean resultHold = elapsed >= SETTLE_END_TICK && elapsed < HOLD_END_TICK;

        if (resultHold) {
            alpha = 1.0D;
        }

        if (elapsed >= HOLD_END_TICK) {
            // From tick 26 the wheel shrinks by up to 43% and fades out over 4 ticks. At elapsed
            // 28, vanish is 0.5, so scale is multiplied by 0.785 and alpha is halved.
            double vanish = Mth.m_14008_((elapsed - HOLD_END_TICK) / 4.0D, 0.0D, 1.0D);
            scale *= 1.0D - 0.43D * vanish;
            alpha *= 1.0D - vanish;
        }

        double pointerScale = resultHold ? scale * 1.30D : scale;
        double pointerAlpha = resultHold ? 1.0D : alpha;

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();

        // Outer push translates to the wheel centre relative to the camera position and applies
        // the camera's rotation, so the quads face the viewer.
        poseStack.m_85836_();
        poseStack.m_85837_(
                center.f_82479_ - cameraPosition.f_82479_,
                center.f_82480_ - cameraPosition.f_82480_,
                center.f_82481_ - cameraPosition.f_82481_
        );
        poseStack.m_252781_(camera.m_253121_());

        // First person only: lowers the wheel in camera space, matching the offset getWheelCenter
        // applies for particles.
        if (minecraft.f_91066_.m_92176_().m_90612_()) {
            poseStack.m_85837_(0.0D, FIRST_PERSON_LOCAL_Y, 0.0D);
        }

        // Inner push confines the spin to the wheel, so the pointer drawn afterwards does not
        // inherit it.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252403_.m_252961_((float) rotation));

        RenderType wheelRenderType = RenderType.m_110473_(WHEEL_TEXTURE);
        VertexConsumer wheelConsumer = bufferSource.m_6299_(wheelRenderType);
        drawTexture(wheelConsumer, poseStack, (float) (1.40D * scale), (float) alpha);
        poseStack.m_85849_();
        // Ending this render type's batch here submits the wheel's vertices before the pointer's.
        bufferSource.m_109912_(wheelRenderType);

        poseStack.m_85836_();
        // The pointer offset of 0.76 times scale sits just past the wheel quad's half-size of 0.70
        // times scale, so their spacing holds as the wheel grows or shrinks.
        poseStack.m_85837_(0.0D, POINTER_Y_OFFSET * scale, 0.0D);

        RenderType pointerRenderType = RenderType.m_110473_(POINTER_TEXTURE);
        VertexConsumer pointerConsumer = bufferSource.m_6299_(pointerRenderType);
        drawTexture(pointerConsumer, poseStack, (float) (0.41D * pointerScale), (float) pointerAlpha);
        poseStack.m_85849_();
        bufferSource.m_109912_(pointerRenderType);

        // Pops the outer camera-relative pose.
        poseStack.m_85849_();
    }

    /**
     * Uses the camera look vector, falling back to the player's view vector when it is near zero.
     * In first person the wheel floats 1.82 blocks ahead of the camera. Otherwise it sits at the
     * interpolated player position raised 1.34 and pushed 1.48 along the horizontal look, with +Z
     * as the fallback when looking straight up or down.
     */
    private static Vec3 getRenderWheelCenter(Minecraft minecraft, LocalPlayer player, Camera camera, float partialTick) {
        Vector3f cameraLookVector = camera.m_253058_();
        Vec3 look = new Vec3(cameraLookVector.x(), cameraLookVector.y(), cameraLookVector.z());

        if (look.m_82556_() < 0.0001D) {
            look = player.m_20252_(partialTick);
        }

        look = look.m_82541_();

        if (minecraft.f_91066_.m_92176_().m_90612_()) {
            return camera.m_90583_().m_82549_(look.m_82490_(FIRST_PERSON_DISTANCE));
        }

        // Dropping Y keeps the third-person wheel at the same height whatever the pitch.
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);

        if (horizontalLook.m_82556_() < 0.0001D) {
            horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
        }

        horizontalLook = horizontalLook.m_82541_();

        return player.m_20318_(partialTick)
                .m_82520_(0.0D, THIRD_PERSON_HEIGHT, 0.0D)
                .m_82549_(horizontalLook.m_82490_(THIRD_PERSON_DISTANCE));
    }

    private static double getWheelRotation(double elapsed, double multiplier) {
        double finalRotation = getResultRotation(multiplier);
        // The wheel spins several turns before landing on the result
        double startRotation = finalRotation - 23.373449342708064D - 0.62D;
        // The spin overshoots the result by 0.16 radians so the settle phase can ease back onto
        // it.
        double overshootRotation = finalRotation + 0.16D;

        // easeOutCubic makes the spin fast at first and slow near the end; at elapsed 7, t is 0.5
        // and eased progress is 0.875.
        if (elapsed < SPIN_END_TICK) {
            double t = Mth.m_14008_(elapsed / (double) SPIN_END_TICK, 0.0D, 1.0D);
            return Mth.m_14139_(easeOutCubic(t), startRotation, overshootRotation);
        }

        // Ticks 14 to 18 smooth-step from the overshoot back to the result angle; at elapsed 16, t
        // is 0.5 and the angle is at the midpoint. From tick 18 the result angle is held.
        if (elapsed < SETTLE_END_TICK) {
            double t = Mth.m_14008_((elapsed - SPIN_END_TICK) / (double) (SETTLE_END_TICK - SPIN_END_TICK), 0.0D, 1.0D);
            return Mth.m_14139_(smoothStep(t), overshootRotation, finalRotation);
        }

        return finalRotation;
    }

    /**
     * Maps the multiplier to one of five equal 72-degree segments: below 0.90 is 0, below 1.10 is
     * 1, below 1.40 is 2, below 1.75 is 3, otherwise 4. For example, 1.5 gives index 3, which is
     * about 3.77 radians.
     */
    private static double getResultRotation(double multiplier) {
        int index;

        if (multiplier < 0.90D) {
            index = 0;
        } else if (multiplier < 1.10D) {
            index = 1;
        } else if (multiplier < 1.40D) {
            index = 2;
        } else if (multiplier < 1.75D) {
            index = 3;
        } else {
            index = 4;
        }

        return index * (Math.PI * 2.0D / 5.0D);
    }

    /**
     * Emits an evenly spaced ring of particles outward in the world X-Y plane from a point 0.95
     * above the wheel centre, at random speeds. The ring has 18 particles at a multiplier of 1.75
     * or more, 14 at 1.40 or more, otherwise 10.
     */
    private static void spawnResultBurst(Minecraft minecraft, LocalPlayer player, double multiplier) {
        if (minecraft.f_91073_ == null) {
            return;
        }

        Vec3 wheelCenter = getWheelCenter(minecraft, player);
        Vec3 pointerCenter = wheelCenter.m_82520_(0.0D, 0.95D, 0.0D);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int count = multiplier >= 1.75D ? 18 : multiplier >= 1.40D ? 14 : 10;

        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            double speed = random.nextDouble(0.018D, 0.052D);

            minecraft.f_91073_.m_7106_(
                    ModParticles.GOLD_SPARKLE,
                    pointerCenter.f_82479_ + Math.cos(angle) * 0.07D,
                    pointerCenter.f_82480_ + Math.sin(angle) * 0.07D,
                    pointerCenter.f_82481_,
                    Math.cos(angle) * speed,
                    Math.sin(angle) * speed,
                    random.nextDouble(-0.01D, 0.01D)
            );
        }
    }

    /**
     * Each tick adds one particle, or two at a multiplier of 1.75 or more, scattered within 0.095
     * of the same point and drifting slowly upward.
     */
    private static void spawnResultHoldSparkle(Minecraft minecraft, LocalPlayer player, double multiplier) {
        if (minecraft.f_91073_ == null) {
            return;
        }

        Vec3 wheelCenter = getWheelCenter(minecraft, player);
        Vec3 pointerCenter = wheelCenter.m_82520_(0.0D, 0.95D, 0.0D);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int count = multiplier >= 1.75D ? 2 : 1;

        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble(0.0D, Math.PI * 2.0D);
            double radius = random.nextDouble(0.015D, 0.095D);

            minecraft.f_91073_.m_7106_(
                    ModParticles.GOLD_SPARKLE,
                    pointerCenter.f_82479_ + Math.cos(angle) * radius,
                    pointerCenter.f_82480_ + Math.sin(angle) * radius,
                    pointerCenter.f_82481_,
                    random.nextDouble(-0.006D, 0.006D),
                    random.nextDouble(0.004D, 0.014D),
                    random.nextDouble(-0.004D, 0.004D)
            );
        }
    }

    /**
     * Spawns three particles per tick on an annulus around the wheel centre, 0.225 to 0.65 blocks
     * out, aimed at the sword point. Their speed grows by 0.01 per tick past 26: 0.095 at tick 26
     * and 0.125 at tick 29.
     */
    private static void spawnAbsorbToSword(Minecraft minecraft, LocalPlayer player, int elapsed) {
        if (minecraft.f_91073_ == null) {
            return;
        }

        Vec3 wheelCenter = getWheelCenter(minecraft, player);
        Vec3 swordCenter = getSwordEffectCenter(minecraft, player);
        ThreadLocalRandom random = ThreadLocalRandom.current();

        int count = 3;

        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble(0.0D, Math.PI * 2.0D);
            double radius = random.nextDouble(0.18D * WHEEL_VISUAL_SCALE, 0.52D * WHEEL_VISUAL_SCALE);

            Vec3 spawn = wheelCenter.m_82520_(
                    Math.cos(angle) * radius,
                    Math.sin(angle) * radius,
                    random.nextDouble(-0.03D, 0.03D)
            );

            Vec3 towardSword = swordCenter.m_82546_(spawn);

            // A spawn point on the sword point keeps its near-zero offset as velocity rather than
            // normalising a zero vector.
            if (towardSword.m_82556_() > 0.0001D) {
                towardSword = towardSword.m_82541_().m_82490_(0.095D + 0.010D * (elapsed - HOLD_END_TICK));
            }

            minecraft.f_91073_.m_7106_(
                    ModParticles.GOLD_SPARKLE,
                    spawn.f_82479_,
                    spawn.f_82480_,
                    spawn.f_82481_,
                    towardSword.f_82479_,
                    towardSword.f_82480_,
                    towardSword.f_82481_
            );
        }
    }

    /**
     * Drops one or two slow, rising sparkles in a small box around the sword point.
     */
    private static void spawnSupportSparkle(Minecraft minecraft, LocalPlayer player, double multiplier) {
        if (minecraft.f_91073_ == null) {
            return;
        }

        Vec3 center = getSwordEffectCenter(minecraft, player);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int count = multiplier >= 1.75D ? 2 : 1;

        for (int i = 0; i < count; i++) {
            minecraft.f_91073_.m_7106_(
                    ModParticles.GOLD_SPARKLE,
                    center.f_82479_ + random.nextDouble(-0.10D, 0.10D),
                    center.f_82480_ + random.nextDouble(-0.07D, 0.09D),
                    center.f_82481_ + random.nextDouble(-0.10D, 0.10D),
                    random.nextDouble(-0.002D, 0.002D),
                    random.nextDouble(0.003D, 0.007D),
                    random.nextDouble(-0.002D, 0.002D)
            );
        }
    }

    /**
     * Particle-side counterpart of the render position, using the game renderer's main camera and
     * the current partial tick. In first person it applies the same downward offset along the
     * camera's up vector that rendering applies in pose space.
     */
    private static Vec3 getWheelCenter(Minecraft minecraft, LocalPlayer player) {
        Camera camera = minecraft.f_91063_.m_109153_();
        float partialTick = minecraft.m_91296_();
        Vec3 center = getRenderWheelCenter(minecraft, player, camera, partialTick);

        if (minecraft.f_91066_.m_92176_().m_90612_()) {
            Vector3f cameraUpVector = camera.m_253028_();
            center = center.m_82520_(
                    cameraUpVector.x() * FIRST_PERSON_LOCAL_Y,
                    cameraUpVector.y() * FIRST_PERSON_LOCAL_Y,
                    cameraUpVector.z() * FIRST_PERSON_LOCAL_Y
            );
        }

        return center;
    }

    /**
     * Emits one square quad with side size, centred on the current pose origin and covering the
     * full texture. Alpha is clamped to 0..255 after scaling, and a value that rounds to 0 draws
     * nothing.
     */
    private static void drawTexture(
            VertexConsumer consumer,
            PoseStack poseStack,
            float size,
            float alpha
    ) {
        int alphaByte = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);

        if (alphaByte <= 0) {
            return;
        }

        float half = size * 0.5F;

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // Corners run counter-clockwise from bottom-left, with V flipped so the image's top row is
        // at positive Y.
        vertex(consumer, matrix, normal, -half, -half, 0.0F, 0.0F, 1.0F, alphaByte);
        vertex(consumer, matrix, normal, half, -half, 0.0F, 1.0F, 1.0F, alphaByte);
        vertex(consumer, matrix, normal, half, half, 0.0F, 1.0F, 0.0F, alphaByte);
        vertex(consumer, matrix, normal, -half, half, 0.0F, 0.0F, 0.0F, alphaByte);
    }

    /**
     * Writes one vertex: position through the pose matrix, white colour with the given alpha, UV,
     * the default overlay, a fixed packed light value, and a +Z normal transformed by the pose's
     * normal matrix.
     */
    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v,
            int alpha
    ) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    /**
     * Places the sword point using the horizontal look and its perpendicular (-z, 0, x). In first
     * person it is 0.72 ahead of the eyes, 0.92 along that perpendicular and 0.32 down. In third
     * person it is 1.20 above the feet, 0.36 along the perpendicular and 0.38 forward, with no
     * partial-tick interpolation.
     */
    private static Vec3 getSwordEffectCenter(Minecraft minecraft, LocalPlayer player) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);

        if (horizontalLook.m_82556_() < 0.0001D) {
            horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
        }

        horizontalLook = horizontalLook.m_82541_();

        Vec3 right = new Vec3(-horizontalLook.f_82481_, 0.0D, horizontalLook.f_82479_);

        if (minecraft.f_91066_.m_92176_().m_90612_()) {
            return player.m_20299_(1.0F)
                    .m_82549_(look.m_82490_(0.72D))
                    .m_82549_(right.m_82490_(0.92D))
                    .m_82520_(0.0D, -0.32D, 0.0D);
        }

        return player.m_20182_()
                .m_82520_(0.0D, 1.20D, 0.0D)
                .m_82549_(right.m_82490_(0.36D))
                .m_82549_(horizontalLook.m_82490_(0.38D));
    }

    private static double easeOutCubic(double t) {
        double clamped = Mth.m_14008_(t, 0.0D, 1.0D);
        return 1.0D - Math.pow(1.0D - clamped, 3.0D);
    }

    /**
     * The 3t² − 2t³ curve has zero slope at both ends, so the settle starts and stops gently.
     */
    private static double smoothStep(double t) {
        double clamped = Mth.m_14008_(t, 0.0D, 1.0D);
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    /**
     * Returning to these defaults makes the next active tick count as a fresh activation.
     */
    private static void resetVisualState() {
        visualActive = false;
        activationStartTick = 0;
        lastMultiplier = 1.0D;
        resultBurstPlayed = false;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Also clears the shared golden law state, so a timed effect does not survive into the
        // next session.
        GoldenLawClientState.clear();
        resetVisualState();
    }
}
