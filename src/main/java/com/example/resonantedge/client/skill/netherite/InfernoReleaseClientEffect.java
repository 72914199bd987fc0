/*
 * Draws a pulsing ring of red and orange flame strips around the screen edges while a timed effect
 * runs on the client. start arms the shared static state, client ticks advance the age and count
 * down the remaining time, and the GUI pre-render hook turns that state into an intensity and
 * paints translucent rectangles. Intensity eases in over the first 10 ticks and out over the last
 * 20. stop instead hands over to a short forced fade whose length in ticks is sized from the
 * intensity at that moment. Logging out clears all state.
 */
package com.example.resonantedge.client.skill.netherite;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InfernoReleaseClientEffect {
  private static final int DEFAULT_DURATION_TICKS = 600;
  private static final int FADE_IN_TICKS = 10;
  private static final int NATURAL_FADE_OUT_TICKS = 20;
  private static final int FORCED_FADE_OUT_TICKS = 8;

  private static final int COLOR_DEEP_RED = 0xFF5A0706;
  private static final int COLOR_RED = 0xFFD52B16;
  private static final int COLOR_ORANGE = 0xFFFF7A1A;
  private static final int COLOR_HOT = 0xFFFFD070;

  /**
   * active and forcedFadeTicks together decide drawing: the overlay is drawn while active, or
   * while a forced fade still has ticks left.
   */
  private static boolean active = false;
  private static int totalDurationTicks = DEFAULT_DURATION_TICKS;
  private static int ageTicks = 0;
  private static int remainingTicks = 0;
  private static int forcedFadeTicks = 0;

  private InfernoReleaseClientEffect() {
  }

  public static void start(int durationTicks) {
    active = true;
    // Durations below 1 become 1, so start(0) still runs for one tick before it expires.
    totalDurationTicks = Math.max(1, durationTicks);
    ageTicks = 0;
    remainingTicks = totalDurationTicks;
    forcedFadeTicks = 0;
  }

  /**
   * Does nothing unless the effect is active, so a stray call cannot start or restart a fade. The
   * fade starts from the current intensity.
   */
  public static void stop() {
    if (!active) {
      return;
    }
    // Must run before active is cleared, because getIntensity uses its forced-fade branch once
    // active is false. Sizing the fade from the current intensity keeps it continuous: intensity
    // 0.5 gives 4 ticks, and getIntensity then reports 4 / 8 = 0.5.
    forcedFadeTicks = (int) Math.ceil(getIntensity(0.0F) * FORCED_FADE_OUT_TICKS);
    active = false;
  }

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    // While active, the forced-fade counter is left alone; it only counts down after stop has
    // cleared active.
    if (active) {
      ageTicks++;
      remainingTicks = Math.max(0, remainingTicks - 1);
      // At expiry the effect simply ends. The natural 20-tick fade has
      // already been applied through remainingTicks in getIntensity.
      if (remainingTicks <= 0) {
        active = false;
      }
      return;
    }
    if (forcedFadeTicks > 0) {
      forcedFadeTicks--;
    }
  }

  @SubscribeEvent
  public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
    // Skips all work, including fetching the client, when neither the timed effect nor a forced
    // fade is running.
    if (!active && forcedFadeTicks <= 0) {
      return;
    }
    Minecraft minecraft = Minecraft.m_91087_();
    // Only drawn in first person while in a world with no screen open
    if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null
        || !minecraft.f_91066_.m_92176_().m_90612_()) {
      return;
    }
    float partialTick = minecraft.m_91296_();
    float intensity = getIntensity(partialTick);
    // Near-zero intensity, as on the first frame after start, draws nothing.
    if (intensity <= 0.001F) {
      return;
    }

    GuiGraphics guiGraphics = event.getGuiGraphics();
    int screenWidth = minecraft.m_91268_().m_85445_();
    int screenHeight = minecraft.m_91268_().m_85446_();
    // Phase advances 0.13 per tick and includes partialTick, so the flames move smoothly between
    // ticks.
    float phase = (ageTicks + partialTick) * 0.13F;

    drawInfernoEdges(guiGraphics, screenWidth, screenHeight, intensity, phase);
    guiGraphics.m_280262_();
  }

  private static void drawInfernoEdges(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float intensity, float phase) {
    // slowPulse and fastPulse scale the intensity at different rates and offsets, so the edge glow
    // and the flames do not pulse in step.
    float slowPulse = 0.91F + 0.09F * Mth.m_14031_(phase * 0.72F);
    float fastPulse = 0.92F + 0.08F * Mth.m_14031_(phase * 1.83F + 1.35F);
    float activationBoost = 0.0F;
    // During the first 14 ticks a boost falls linearly from 1 toward 0 and briefly brightens the
    // activation. At ageTicks 7 it is 0.5, which adds 0.10 to edge strength and 0.14 to flame
    // strength.
    if (ageTicks < FADE_IN_TICKS + 4) {
      activationBoost = 1.0F - ageTicks / (float) (FADE_IN_TICKS + 4);
    }

    float edgeStrength = Mth.m_14036_(intensity * slowPulse + activationBoost * 0.20F, 0.0F, 1.0F);
    float flameStrength = Mth.m_14036_(intensity * fastPulse + activationBoost * 0.28F, 0.0F, 1.0F);

    // The three bands overlap from the screen edge, so the outermost 3 pixels carry all three
    // alphas, while pixels 7 to 12 carry only the deep red.
    drawEdgeLayer(guiGraphics, screenWidth, screenHeight, 3, COLOR_ORANGE, edgeStrength * 0.16F);
    drawEdgeLayer(guiGraphics, screenWidth, screenHeight, 7, COLOR_RED, edgeStrength * 0.10F);
    drawEdgeLayer(guiGraphics, screenWidth, screenHeight, 12, COLOR_DEEP_RED, edgeStrength * 0.055F);

    drawBottomFlames(guiGraphics, screenWidth, screenHeight, flameStrength, phase);
    // Each side gets a phase offset about 2.1 apart, so the four flame rows do not animate in
    // lockstep.
    drawTopFlames(guiGraphics, screenWidth, flameStrength, phase + 2.1F);
    drawLeftFlames(guiGraphics, screenHeight, flameStrength, phase + 4.2F);
    drawRightFlames(guiGraphics, screenWidth, screenHeight, flameStrength, phase + 6.3F);
  }

  private static void drawBottomFlames(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float strength, float phase) {
    int spacing = 11;
    // The loop runs count + 1 times so the flames reach the far edge. At width 320, count is 29,
    // so 30 flames are drawn with centers from 3 to 322.
    int count = Math.max(1, screenWidth / spacing);
    for (int i = 0; i <= count; i++) {
      int centerX = i * spacing + 3;
      float wave = flameWave(phase, i, 1.0F);
      float secondary = flameWave(phase * 1.37F + 1.7F, i, 0.63F);
      // With wave and secondary both 0, the outer flame is 5 pixels tall; with both at 1 it is 5 +
      // 11 + 4 = 20. Mid and core are 4 and 9 pixels shorter, with floors of 3 and 2.
      int outerHeight = 5 + Math.round(wave * 11.0F + secondary * 4.0F);
      int midHeight = Math.max(3, outerHeight - 4);
      int coreHeight = Math.max(2, outerHeight - 9);
      int outerWidth = 5 + Math.round(secondary * 2.0F);
      int midWidth = Math.max(3, outerWidth - 2);
      // The left half-width rounds down and the right rounds up, so a flame covers exactly its
      // width: a width of 5 spans centerX - 2 to centerX + 3.
      guiGraphics.m_280509_(centerX - outerWidth / 2, screenHeight - outerHeight, centerX + (outerWidth + 1) / 2, screenHeight, withAlpha(COLOR_DEEP_RED, strength * 0.13F));
      guiGraphics.m_280509_(centerX - midWidth / 2, screenHeight - midHeight, centerX + (midWidth + 1) / 2, screenHeight, withAlpha(COLOR_RED, strength * 0.19F));
      // Every third flame gets the hot core color instead of orange.
      guiGraphics.m_280509_(centerX - 1, screenHeight - coreHeight, centerX + 1, screenHeight, withAlpha(i % 3 == 0 ? COLOR_HOT : COLOR_ORANGE, strength * 0.24F));
    }
  }

  private static void drawTopFlames(GuiGraphics guiGraphics, int screenWidth, float strength, float phase) {
    int spacing = 14;
    int count = Math.max(1, screenWidth / spacing);
    for (int i = 0; i <= count; i++) {
      int centerX = i * spacing + 5;
      float wave = flameWave(phase, i, 0.82F);
      // Top flames are shorter, 3 pixels at wave 0 and 10 at wave 1, and use fixed widths of 4 and
      // 2.
      int outerHeight = 3 + Math.round(wave * 7.0F);
      int innerHeight = Math.max(2, outerHeight - 3);
      guiGraphics.m_280509_(centerX - 2, 0, centerX + 2, outerHeight, withAlpha(COLOR_DEEP_RED, strength * 0.10F));
      guiGraphics.m_280509_(centerX - 1, 0, centerX + 1, innerHeight, withAlpha(i % 3 == 1 ? COLOR_ORANGE : COLOR_RED, strength * 0.16F));
    }
  }

  private static void drawLeftFlames(GuiGraphics guiGraphics, int screenHeight, float strength, float phase) {
    int spacing = 13;
    int count = Math.max(1, screenHeight / spacing);
    for (int i = 0; i <= count; i++) {
      // Left rows start at 4 and right rows at 8, and orange falls on different indices on each
      // side, so the two sides do not mirror each other.
      int centerY = i * spacing + 4;
      float wave = flameWave(phase, i, 0.91F);
      float secondary = flameWave(phase * 1.21F + 2.8F, i, 0.55F);
      int outerLength = 4 + Math.round(wave * 9.0F + secondary * 3.0F);
      int innerLength = Math.max(2, outerLength - 5);
      guiGraphics.m_280509_(0, centerY - 2, outerLength, centerY + 2, withAlpha(COLOR_DEEP_RED, strength * 0.11F));
      guiGraphics.m_280509_(0, centerY - 1, innerLength, centerY + 1, withAlpha(i % 4 == 0 ? COLOR_ORANGE : COLOR_RED, strength * 0.18F));
    }
  }

  private static void drawRightFlames(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float strength, float phase) {
    int spacing = 13;
    int count = Math.max(1, screenHeight / spacing);
    for (int i = 0; i <= count; i++) {
      int centerY = i * spacing + 8;
      float wave = flameWave(phase, i, 0.96F);
      float secondary = flameWave(phase * 1.18F + 4.1F, i, 0.58F);
      int outerLength = 4 + Math.round(wave * 9.0F + secondary * 3.0F);
      int innerLength = Math.max(2, outerLength - 5);
      guiGraphics.m_280509_(screenWidth - outerLength, centerY - 2, screenWidth, centerY + 2, withAlpha(COLOR_DEEP_RED, strength * 0.11F));
      guiGraphics.m_280509_(screenWidth - innerLength, centerY - 1, screenWidth, centerY + 1, withAlpha(i % 4 == 2 ? COLOR_ORANGE : COLOR_RED, strength * 0.18F));
    }
  }

  private static float flameWave(float phase, int index, float speedScale) {
    // The index terms put neighboring flames out of phase. The weights 0.64 and 0.36 sum to 1 and
    // mix two rates into one irregular flicker.
    float first = 0.5F + 0.5F * Mth.m_14031_(phase * speedScale + index * 1.73F);
    float second = 0.5F + 0.5F * Mth.m_14031_(phase * speedScale * 1.61F + index * 0.91F + 1.47F);
    return Mth.m_14036_(first * 0.64F + second * 0.36F, 0.0F, 1.0F);
  }

  private static void drawEdgeLayer(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int thickness, int color, float alpha) {
    if (thickness <= 0) {
      return;
    }
    int argb = withAlpha(color, alpha);
    guiGraphics.m_280509_(0, 0, thickness, screenHeight, argb);
    guiGraphics.m_280509_(screenWidth - thickness, 0, screenWidth, screenHeight, argb);
    // The top band is half as thick as the sides, with a minimum of 1, while the bottom band uses
    // the full thickness.
    guiGraphics.m_280509_(0, 0, screenWidth, Math.max(1, thickness / 2), argb);
    guiGraphics.m_280509_(0, screenHeight - Math.max(1, thickness), screenWidth, screenHeight, argb);
  }

  private static float getIntensity(float partialTick) {
    if (!active) {
      // After stop, intensity follows the remaining forced-fade ticks in whole-tick steps, without
      // partialTick interpolation. After a natural expiry forcedFadeTicks is 0, so this returns 0.
      return Mth.m_14036_(forcedFadeTicks / (float) FORCED_FADE_OUT_TICKS, 0.0F, 1.0F);
    }
    // partialTick moves age forward and remaining time backward, so both fades advance smoothly
    // within a tick.
    float age = ageTicks + partialTick;
    float remain = remainingTicks - partialTick;
    float fadeIn = Mth.m_14036_(age / FADE_IN_TICKS, 0.0F, 1.0F);
    float fadeOut = Mth.m_14036_(remain / NATURAL_FADE_OUT_TICKS, 0.0F, 1.0F);
    fadeIn = smoothStep(fadeIn);
    fadeOut = smoothStep(fadeOut);
    // With start(600), the fade-in is full after 10 ticks and the fade-out begins once fewer than
    // 20 ticks remain. At 10 remaining, the raw 0.5 stays 0.5 after smoothing, so intensity is
    // 0.5.
    return fadeIn * fadeOut;
  }

  private static float smoothStep(float value) {
    float t = Mth.m_14036_(value, 0.0F, 1.0F);
    // Cubic ease with zero slope at both ends; an input of 0.25 gives 0.15625.
    return t * t * (3.0F - 2.0F * t);
  }

  private static int withAlpha(int color, float alpha) {
    int a = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
    // Replaces the color's alpha byte and keeps its RGB bits; alpha 0.16 becomes round(40.8) = 41.
    return (a << 24) | (color & 0x00FFFFFF);
  }

  @SubscribeEvent
  public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
    // Clears the effect so it does not carry over into the next world.
    reset();
  }

  private static void reset() {
    active = false;
    totalDurationTicks = DEFAULT_DURATION_TICKS;
    ageTicks = 0;
    remainingTicks = 0;
    forcedFadeTicks = 0;
  }
}
