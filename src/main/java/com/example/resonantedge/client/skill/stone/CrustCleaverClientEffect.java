/*
 * Runs a client-only charge state for a set number of ticks. start() arms it, and each end-phase
 * client tick moves progress toward 1. The state clears itself once the duration is reached. While
 * the charge is active, movement input is scaled down and the field of view narrows. All state is
 * static and shared by the handlers. Progress is kept as a previous/current pair so render-time
 * readers can interpolate with the partial tick. Logging out returns everything to defaults.
 */
package com.example.resonantedge.client.skill.stone;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端蓄力表现：
 * 1. 拦截移动输入并降低最大移动速度；
 * 2. 视野 FOV 平滑收窄，映射真实消耗时间。
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CrustCleaverClientEffect {
    /**
     * Applied to both movement input fields on every input update while charging, so only a fifth
     * of each value remains.
     */
    private static final float CHARGE_MOVEMENT_FACTOR = 0.2F;

    private static boolean charging;
    private static int ageTicks;
    /**
     * Default restored by reset(); start() always overwrites it before a tick reads it.
     */
    private static int durationTicks = 60;
    /**
     * Value of currentProgress one tick earlier, used as the lower end of interpolation.
     */
    private static float previousProgress;
    private static float currentProgress;

    private CrustCleaverClientEffect() {
    }

    /** 开始蓄力，立即接管客户端表现；时长不大于 0 时重置。 */
    public static void start(int duration) {
        // A zero or negative duration clears any charge in progress instead of starting a new one.
        if (duration <= 0) {
            reset();
            return;
        }
        charging = true;
        ageTicks = 0;
        durationTicks = Math.max(1, duration);
        previousProgress = 0.0F;
        currentProgress = 0.0F;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !charging) {
            return;
        }
        // The old value must be saved before advancing, or interpolation would have no earlier
        // sample.
        previousProgress = currentProgress;
        ageTicks++;
        // For example, with a duration of 60, progress is 30 / 60 = 0.5 after tick 30.
        currentProgress = Math.min(1.0F, (float) ageTicks / durationTicks);
        // On the final tick progress is zeroed rather than left at 1, so the FOV returns to normal
        // at once and later reads get 0.
        if (ageTicks >= durationTicks) {
            charging = false;
            previousProgress = 0.0F;
            currentProgress = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        if (!charging) {
            return;
        }
        // Both input fields are scaled every update, so the slowdown lasts exactly as long as
        // charging stays true.
        event.getInput().f_108566_ *= CHARGE_MOVEMENT_FACTOR;
        event.getInput().f_108567_ *= CHARGE_MOVEMENT_FACTOR;
        // 蓄力阶段取消疾跑。
        Minecraft minecraft = Minecraft.m_91087_();
        // The check guards f_91074_ being null before m_6858_ is called on it.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_6858_(false);
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float progress = getChargeProgress((float) event.getPartialTick());
        // Vanilla FOV is left untouched when not charging and on the first frames of a charge.
        if (progress <= 0.0F) {
            return;
        }
        float eased = smoothStep(progress);
        // At full progress the FOV is multiplied by 0.84. At progress 0.5, smoothStep gives 0.5
        // and the multiplier is 0.92.
        double multiplier = 1.0 - 0.16 * eased;
        event.setFOV(event.getFOV() * multiplier);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the charge so it cannot carry over into the next session.
        reset();
    }

    /** 返回带插值的蓄力进度。 */
    public static float getChargeProgress(float partialTick) {
        if (!charging) {
            return 0.0F;
        }
        // The partial tick is clamped to 0 to 1 so the result never goes past either sample.
        float t = Math.max(0.0F, Math.min(1.0F, partialTick));
        // Linear blend. For example, previous 0.5, current 0.6 and t 0.5 give 0.55.
        return previousProgress + (currentProgress - previousProgress) * t;
    }

    public static float getSmoothedChargeProgress(float partialTick) {
        return smoothStep(getChargeProgress(partialTick));
    }

    private static float smoothStep(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        // Cubic ease 3t² − 2t³. An input of 0.25 gives 0.15625; 0 and 1 map to themselves.
        return t * t * (3.0F - 2.0F * t);
    }

    private static void reset() {
        charging = false;
        ageTicks = 0;
        durationTicks = 60;
        previousProgress = 0.0F;
        currentProgress = 0.0F;
    }
}
