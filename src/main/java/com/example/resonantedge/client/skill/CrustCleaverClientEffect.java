/*
 * Runs the client side of a timed charge that start begins. Each end of a client tick advances
 * progress from 0 to 1 over the given duration. While charging, the hotbar slot is held fixed,
 * movement input is cut and sprint is cleared, and the field of view narrows with eased progress.
 * All state is static and shared by the handlers; nothing happens until start is called, and
 * logging out clears it.
 */
package com.example.resonantedge.client.skill;

import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CrustCleaverClientEffect {
    /**
     * Strafe and forward impulses are scaled to 20%, so a full forward input of 1.0 becomes 0.2.
     */
    private static final float CHARGE_MOVEMENT_FACTOR = 0.20F;

    private static boolean charging;
    private static int ageTicks;
    private static int durationTicks = 60;
    private static float previousProgress;
    private static float currentProgress;
    private static int lockedHotbarSlot = -1;
    private static boolean lockedWeaponSlotSelected;

    private CrustCleaverClientEffect() {
    }

    public static void start(int duration) {
        charging = true;
        ageTicks = 0;
        // A duration of zero or less becomes one tick, which also keeps the progress division away
        // from zero.
        durationTicks = Math.max(1, duration);
        previousProgress = 0.0F;
        currentProgress = 0.0F;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            lockedHotbarSlot = minecraft.f_91074_.m_150109_().f_35977_;
            lockedWeaponSlotSelected = WeaponSlotManager.isDesignatedWeaponHeld(minecraft.f_91074_);
        } else {
            // With no player, -1 turns off the hotbar lock in the tick handler.
            lockedHotbarSlot = -1;
            lockedWeaponSlotSelected = false;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so progress moves once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!charging) {
            return;
        }

        // Keep the hotbar selection locked while charging
        Minecraft minecraft = Minecraft.m_91087_();
        // Writing the captured slot back each tick undoes any scroll or number-key change since
        // the last tick.
        if (minecraft.f_91074_ != null && lockedHotbarSlot >= 0) {
            minecraft.f_91074_.m_150109_().f_35977_ = lockedHotbarSlot;
        }

        previousProgress = currentProgress;
        ageTicks++;
        // With 60 ticks, after tick 30 previous is 29/60 and current is 0.5, and partial ticks
        // blend between them.
        currentProgress = Math.min(1.0F, (float) ageTicks / durationTicks);

        // Charging ends on the tick that reaches the duration, so the getters return 0 from then
        // on and the zoom drops at once.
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

        event.getInput().f_108566_ *= CHARGE_MOVEMENT_FACTOR;
        event.getInput().f_108567_ *= CHARGE_MOVEMENT_FACTOR;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_6858_(false);
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float progress = getChargeProgress((float) event.getPartialTick());
        if (progress <= 0.0F) {
            return;
        }

        float eased = smoothStep(progress);
        // Narrows by up to 16%; at progress 0.5 smoothStep gives 0.5, the multiplier is 0.92, and
        // a 70-degree FOV becomes 64.4.
        double multiplier = 1.0D - 0.16D * eased;
        event.setFOV(event.getFOV() * multiplier);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    public static float getChargeProgress(float partialTick) {
        if (!charging) {
            return 0.0F;
        }

        // Clamping keeps the result between the two stored progress values.
        float t = Math.max(0.0F, Math.min(1.0F, partialTick));
        return previousProgress + (currentProgress - previousProgress) * t;
    }

    public static float getSmoothedChargeProgress(float partialTick) {
        return smoothStep(getChargeProgress(partialTick));
    }

    private static float smoothStep(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        // Smoothstep keeps 0 and 1 fixed with zero slope there, and 0.5 maps to 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    private static void reset() {
        charging = false;
        ageTicks = 0;
        durationTicks = 60;
        previousProgress = 0.0F;
        currentProgress = 0.0F;
        lockedHotbarSlot = -1;
        lockedWeaponSlotSelected = false;
    }
}
