/*
 * Plays a short client-side screen effect: trigger arms a countdown of 12 or 15 ticks, the client
 * tick handler lowers it once per tick, and the pre-GUI render handler combines what is left with
 * the partial tick to draw a fading dark veil and a red border that swells and fades. All handlers
 * share the three static fields, and logging out resets them so an effect cannot carry into the
 * next session.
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
public final class DeathRefusalClientEffect {
    private static final int NORMAL_DURATION_TICKS = 12;
    private static final int ENHANCED_DURATION_TICKS = 15;

    private static int remainingTicks = 0;
    /**
     * Starts at 1, not 0, because it is the divisor for render progress; onLogout restores 1 for
     * the same reason.
     */
    private static int totalTicks = 1;
    private static boolean enhanced = false;

    private DeathRefusalClientEffect() {
    }

    /**
     * A second call during a running effect restarts the countdown from full and replaces the
     * enhanced flag; durations do not stack.
     */
    public static void trigger(boolean enhancedEffect) {
        enhanced = enhancedEffect;
        totalTicks = enhancedEffect ? ENHANCED_DURATION_TICKS : NORMAL_DURATION_TICKS;
        remainingTicks = totalTicks;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting only in the END phase makes the value fall exactly once per client tick, not
        // once per phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        if (remainingTicks <= 0) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Only drawn in first person with no screen open
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null
                || !minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        float partialTick = minecraft.m_91296_();
        // Worked example, normal effect: totalTicks 12, remainingTicks 9, partial 0.5 gives
        // elapsed 3.5 and progress about 0.29.
        float elapsed = totalTicks - remainingTicks + partialTick;
        float normalizedProgress = Mth.m_14036_(elapsed / totalTicks, 0.0F, 1.0F);
        // The veil is gone by 42% of the duration and squaring eases it out; at progress 0.29 this
        // is (1 - 0.69)^2, about 0.093, so alpha is 66 * 0.093, which is 6.
        float fade = 1.0F - Mth.m_14036_(normalizedProgress / 0.42F, 0.0F, 1.0F);
        fade *= fade;

        // Half a sine wave rises from 0 to 1 at mid-effect and back to 0; at progress 0.29 it is
        // about 0.79, giving a normal outer alpha of 46.
        float peripheralPulse = Mth.m_14031_(normalizedProgress * (float) Math.PI);
        peripheralPulse = Mth.m_14036_(peripheralPulse, 0.0F, 1.0F);

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();

        if (fade > 0.001F) {
            int overlayAlpha = (int) ((enhanced ? 82.0F : 66.0F) * fade);
            guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, argb(overlayAlpha, 0, 0, 0));
        }

        if (peripheralPulse <= 0.001F) {
            return;
        }

        int outerThickness = enhanced ? 18 : 15;
        int innerThickness = enhanced ? 8 : 6;
        int outerAlpha = (int) ((enhanced ? 72.0F : 58.0F) * peripheralPulse);
        int innerAlpha = (int) ((enhanced ? 44.0F : 34.0F) * peripheralPulse);
        int outerColor = argb(outerAlpha, 54, 0, 4);
        int innerColor = argb(innerAlpha, 162, 8, 12);

        // Both frames start at the screen edge, so the outermost strip shows the inner colour
        // layered over the outer one.
        drawEdgeFrame(guiGraphics, screenWidth, screenHeight, outerThickness, outerColor);
        drawEdgeFrame(guiGraphics, screenWidth, screenHeight, innerThickness, innerColor);
    }

    /**
     * Top and bottom strips span the full width, and the side strips run only between them, so the
     * corners are not painted twice with the translucent colour.
     */
    private static void drawEdgeFrame(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int thickness, int color) {
        guiGraphics.m_280509_(0, 0, screenWidth, thickness, color);
        guiGraphics.m_280509_(0, screenHeight - thickness, screenWidth, screenHeight, color);
        guiGraphics.m_280509_(0, thickness, thickness, screenHeight - thickness, color);
        guiGraphics.m_280509_(screenWidth - thickness, thickness, screenWidth, screenHeight - thickness, color);
    }

    /**
     * Clamping each channel to 0..255 before shifting keeps an out-of-range value from spilling
     * into the neighbouring byte.
     */
    private static int argb(int alpha, int red, int green, int blue) {
        return Mth.m_14045_(alpha, 0, 255) << 24
                | Mth.m_14045_(red, 0, 255) << 16
                | Mth.m_14045_(green, 0, 255) << 8
                | Mth.m_14045_(blue, 0, 255);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        remainingTicks = 0;
        totalTicks = 1;
        enhanced = false;
    }
}
