/*
 * Narrows the field of view for a short time after start, then restores it. Client ticks raise a
 * progress value from 0 toward 1 over the requested duration and keep the previous value, so the
 * FOV hook can interpolate by partial tick. The hook eases that progress and scales the FOV down
 * to as little as 0.78 of normal. Once the duration elapses, all progress is zeroed, so the FOV
 * snaps back on the next frame rather than easing out.
 */
package com.example.resonantedge.client.skill.netherite;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TerminusClientEffect {
  private static final double MIN_FOV_MULTIPLIER = 0.78D;
  private static final float FULL_FOCUS_AT = 0.72F;

  private static boolean focusing = false;
  private static int ageTicks = 0;
  private static int durationTicks = 16;
  private static float previousProgress = 0.0F;
  private static float currentProgress = 0.0F;

  private TerminusClientEffect() {
  }

  public static void start(int duration) {
    focusing = true;
    ageTicks = 0;
    durationTicks = Math.max(1, duration);
    previousProgress = 0.0F;
    currentProgress = 0.0F;
  }

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    if (!focusing) {
      return;
    }

    // Saved before advancing so that getProgress can interpolate between the last two ticks.
    previousProgress = currentProgress;
    ageTicks++;
    currentProgress = Math.min(1.0F, ageTicks / (float) durationTicks);
    if (ageTicks >= durationTicks) {
      focusing = false;
      previousProgress = 0.0F;
      currentProgress = 0.0F;
    }
  }

  @SubscribeEvent
  public static void onComputeFov(ViewportEvent.ComputeFov event) {
    float progress = getProgress((float) event.getPartialTick());
    if (progress <= 0.0F) {
      return;
    }
    // Full zoom is reached at 72% of the duration. With a duration of 16 and progress 0.5, focus
    // is 0.694, which eases to about 0.776 and gives a multiplier near 0.83.
    float focusProgress = Math.min(1.0F, progress / FULL_FOCUS_AT);
    float eased = smoothStep(focusProgress);
    double multiplier = 1.0D - ((1.0D - MIN_FOV_MULTIPLIER) * eased);
    event.setFOV(event.getFOV() * multiplier);
  }

  @SubscribeEvent
  public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
    reset();
  }

  private static float getProgress(float partialTick) {
    if (!focusing) {
      return 0.0F;
    }
    float t = Math.max(0.0F, Math.min(1.0F, partialTick));
    return previousProgress + (currentProgress - previousProgress) * t;
  }

  private static float smoothStep(float value) {
    float t = Math.max(0.0F, Math.min(1.0F, value));
    return t * t * (3.0F - 2.0F * t);
  }

  private static void reset() {
    focusing = false;
    ageTicks = 0;
    durationTicks = 16;
    previousProgress = 0.0F;
    currentProgress = 0.0F;
  }
}
