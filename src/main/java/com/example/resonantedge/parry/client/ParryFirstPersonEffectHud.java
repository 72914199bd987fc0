/*
 * Draws a brief screen overlay after a parry: one gold slash for a normal parry, or two crossed
 * cyan and blue slashes with a plus-shaped impact mark for a just parry, each with a glow along
 * all four screen edges. playNormalParry and playJustParry record the effect type and start time
 * in shared static fields. onRenderGui runs after each GUI render, turns elapsed time into a
 * progress value and draws the matching effect; it clears the fields once the duration passes or
 * the checked game state fails. Progress drives opacity through getFlashAlpha and getEdgeAlpha,
 * and size through easeOutCubic.
 */
package com.example.resonantedge.parry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * On the FORGE bus because RenderGuiEvent is a game event rather than a mod lifecycle event.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ParryFirstPersonEffectHud {
    /**
     * Lifetimes in milliseconds; progress is elapsed time divided by the value for the active
     * type, so a just parry's effect lasts longer.
     */
    private static final long NORMAL_DURATION_MS = 120L;
    private static final long JUST_DURATION_MS = 190L;

    private static final int NORMAL_GOLD = 0xFFE8B84F;
    private static final int NORMAL_WHITE = 0xFFFFF7E5;
    private static final int JUST_CYAN = 0xFF65E6FF;
    private static final int JUST_BLUE = 0xFF5B8CFF;
    private static final int JUST_WHITE = 0xFFF4FDFF;
    /**
     * Rotation angles passed to drawSlash; the just parry uses equal and opposite angles so its
     * two slashes cross.
     */
    private static final float NORMAL_SLASH_ANGLE = -32.0F;
    private static final float JUST_SLASH_ANGLE_A = -38.0F;
    private static final float JUST_SLASH_ANGLE_B = 38.0F;

    private ParryFirstPersonEffectHud() {
    }

    private enum EffectType {
        NORMAL,
        JUST
    }

    /**
     * null means no effect is showing; only startEffect sets it and clear resets it.
     */
    private static EffectType activeEffect = null;
    private static long effectStartTime = 0L;

    public static void playNormalParry() {
        startEffect(EffectType.NORMAL);
    }

    public static void playJustParry() {
        startEffect(EffectType.JUST);
    }

    private static void startEffect(EffectType type) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing starts unless f_91074_ and f_91073_ are present and m_92176_().m_90612_() holds;
        // onRenderGui repeats this test and also stops when f_92062_ is set.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }
        // Overwrites any effect still running, so a quick second parry restarts the timer and may
        // switch the type.
        activeEffect = type;
        effectStartTime = System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (activeEffect == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // The effect is dropped rather than paused when any condition fails, so it does not come
        // back once the condition clears.
        if (minecraft.f_91074_ == null
                || minecraft.f_91073_ == null
                || minecraft.f_91066_.f_92062_
                || !minecraft.f_91066_.m_92176_().m_90612_()) {
            clear();
            return;
        }

        long currentTime = System.currentTimeMillis();
        long duration = activeEffect == EffectType.JUST ? JUST_DURATION_MS : NORMAL_DURATION_MS;
        long elapsed = currentTime - effectStartTime;
        // Wall-clock time can go backwards if the system clock is changed, giving a negative
        // elapsed; that case ends the effect just like an expired one.
        if (elapsed < 0L || elapsed >= duration) {
            clear();
            return;
        }

        // elapsed is below duration here, so the ratio lies in [0, 1); e.g. 60 ms into the 120 ms
        // normal effect gives 0.5.
        float progress = Mth.m_14036_(elapsed / (float) duration, 0.0F, 1.0F);
        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();

        if (activeEffect == EffectType.JUST) {
            renderJustParry(guiGraphics, screenWidth, screenHeight, progress);
        } else {
            renderNormalParry(guiGraphics, screenWidth, screenHeight, progress);
        }
    }

    /**
     * Draws one slash angle in three layers: a wide faint gold halo, a narrower bright gold core
     * and a thinner white highlight 12% shorter, followed by a gold edge glow at 52% of the edge
     * alpha.
     */
    private static void renderNormalParry(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float progress) {
        float flashAlpha = getFlashAlpha(progress, 0.10F);
        float edgeAlpha = getEdgeAlpha(progress) * 0.52F;
        int centerX = screenWidth / 2;
        // The slash centre sits 7 units below the screen centre.
        int centerY = screenHeight / 2 + 7;
        float base = Math.min(screenWidth, screenHeight);
        // length follows the shorter screen side: a shorter side of 400 gives 400 × 0.28 = 112,
        // which m_14036_ then bounds by 92 and 152.
        float length = Mth.m_14036_(base * 0.28F, 92.0F, 152.0F);
        // easeOutCubic grows quickly at first and slowly near the end; at progress 0.5 the eased
        // value is 1 − 0.5³ = 0.875.
        float scale = Mth.m_14179_(easeOutCubic(progress), 0.78F, 1.06F);

        drawSlash(guiGraphics, centerX, centerY, length * scale, 7.0F, NORMAL_SLASH_ANGLE, withAlpha(NORMAL_GOLD, flashAlpha * 0.22F));
        drawSlash(guiGraphics, centerX, centerY, length * scale, 3.0F, NORMAL_SLASH_ANGLE, withAlpha(NORMAL_GOLD, flashAlpha * 0.92F));
        drawSlash(guiGraphics, centerX, centerY, length * scale * 0.88F, 1.0F, NORMAL_SLASH_ANGLE, withAlpha(NORMAL_WHITE, flashAlpha));

        drawEdgeGlow(guiGraphics, screenWidth, screenHeight, NORMAL_GOLD, edgeAlpha, 16);
    }

    /**
     * Draws each slash layer twice, once per crossed angle, with thicker halos, a longer length
     * range and a stronger cyan edge glow than the normal effect, then adds a fading impact cross
     * at the centre.
     */
    private static void renderJustParry(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float progress) {
        float flashAlpha = getFlashAlpha(progress, 0.08F);
        float edgeAlpha = getEdgeAlpha(progress) * 0.90F;
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2 + 6;
        float base = Math.min(screenWidth, screenHeight);
        float length = Mth.m_14036_(base * 0.36F, 118.0F, 190.0F);
        float scale = Mth.m_14179_(easeOutCubic(progress), 0.80F, 1.12F);

        drawSlash(guiGraphics, centerX, centerY, length * scale, 9.0F, JUST_SLASH_ANGLE_A, withAlpha(JUST_BLUE, flashAlpha * 0.22F));
        drawSlash(guiGraphics, centerX, centerY, length * scale, 9.0F, JUST_SLASH_ANGLE_B, withAlpha(JUST_CYAN, flashAlpha * 0.20F));
        drawSlash(guiGraphics, centerX, centerY, length * scale, 4.0F, JUST_SLASH_ANGLE_A, withAlpha(JUST_CYAN, flashAlpha * 0.94F));
        drawSlash(guiGraphics, centerX, centerY, length * scale, 4.0F, JUST_SLASH_ANGLE_B, withAlpha(JUST_BLUE, flashAlpha * 0.90F));
        drawSlash(guiGraphics, centerX, centerY, length * scale * 0.88F, 1.5F, JUST_SLASH_ANGLE_A, withAlpha(JUST_WHITE, flashAlpha));
        drawSlash(guiGraphics, centerX, centerY, length * scale * 0.88F, 1.5F, JUST_SLASH_ANGLE_B, withAlpha(JUST_WHITE, flashAlpha));

        // Multiplying by (1 − progress) makes the cross fade faster than the slashes; its
        // half-size grows from 8 toward 16, e.g. round(8 + 8 × 0.875) = 15 at progress 0.5.
        float impactAlpha = flashAlpha * (1.0F - progress);
        int impactSize = Math.max(2, Math.round(8.0F + 8.0F * easeOutCubic(progress)));
        // Together the two rectangles form a plus with 3-unit-thick bars; the +1 and +2 bounds
        // centre each bar on the pixel at (centerX, centerY).
        guiGraphics.m_280509_(centerX - impactSize, centerY - 1, centerX + impactSize + 1, centerY + 2, withAlpha(JUST_WHITE, impactAlpha * 0.45F));
        guiGraphics.m_280509_(centerX - 1, centerY - impactSize, centerX + 2, centerY + impactSize + 1, withAlpha(JUST_WHITE, impactAlpha * 0.45F));

        drawEdgeGlow(guiGraphics, screenWidth, screenHeight, JUST_CYAN, edgeAlpha, 22);
    }

    private static void drawSlash(
            GuiGraphics guiGraphics,
            int centerX,
            int centerY,
            float length,
            float thickness,
            float angle,
            int color
    ) {
        // The top byte of an ARGB color is its alpha, so a fully transparent layer skips the pose
        // push and the fill.
        int alpha = color >>> 24;
        if (alpha <= 0) {
            return;
        }

        PoseStack poseStack = guiGraphics.m_280168_();
        // The push here and the pop at the end keep this translation and rotation from carrying
        // into later GUI drawing.
        poseStack.m_85836_();
        // Translating before rotating makes the rectangle below, drawn around the origin, turn
        // about the slash's midpoint.
        poseStack.m_252880_(centerX, centerY, 0.0F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(angle));

        // Half sizes have a floor of 1, so even a 1.0-thick slash covers 2 units; e.g. length 112
        // gives a rectangle from -56 to 56.
        int halfLength = Math.max(1, Math.round(length * 0.5F));
        int halfThickness = Math.max(1, Math.round(thickness * 0.5F));
        guiGraphics.m_280509_(-halfLength, -halfThickness, halfLength, halfThickness, color);

        poseStack.m_85849_();
    }

    private static void drawEdgeGlow(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int color, float alpha, int maxThickness) {
        alpha = Mth.m_14036_(alpha, 0.0F, 1.0F);
        if (alpha <= 0.001F) {
            return;
        }

        // Five nested bands per edge, each thinner and fainter than the last; they overlap, so
        // alpha builds up toward the screen edge. With maxThickness 16, i = 0 gives thickness 16
        // and factor 0.34, and i = 4 gives round(3.2) = 3 and factor 0.196.
        int layers = 5;
        for (int i = 0; i < layers; i++) {
            float layerProgress = i / (float) layers;
            int thickness = Math.max(1, Math.round(maxThickness * (1.0F - layerProgress)));
            float layerAlpha = alpha * (0.16F + 0.18F * (1.0F - layerProgress));
            int layerColor = withAlpha(color, layerAlpha);

            // Top, bottom, left and right bands; each corner is covered by two bands and so draws
            // brighter.
            guiGraphics.m_280509_(0, 0, screenWidth, thickness, layerColor);
            guiGraphics.m_280509_(0, screenHeight - thickness, screenWidth, screenHeight, layerColor);
            guiGraphics.m_280509_(0, 0, thickness, screenHeight, layerColor);
            guiGraphics.m_280509_(screenWidth - thickness, 0, screenWidth, screenHeight, layerColor);
        }
    }

    /**
     * Up to attackEnd the result is progress / attackEnd, a ramp toward 1; after that it is the
     * square of 1 minus fadeProgress. For example, with attackEnd 0.10 and progress 0.55,
     * fadeProgress is 0.45 / 0.9 = 0.5.
     */
    private static float getFlashAlpha(float progress, float attackEnd) {
        if (progress <= attackEnd) {
            // Math.max keeps the divisor above zero if attackEnd is 0.
            return Mth.m_14036_(progress / Math.max(0.001F, attackEnd), 0.0F, 1.0F);
        }
        float fadeProgress = (progress - attackEnd) / (1.0F - attackEnd);
        float fade = 1.0F - Mth.m_14036_(fadeProgress, 0.0F, 1.0F);
        return fade * fade;
    }

    /**
     * A squared fade times a factor that drops from 1.0 at progress 0 to 0.7 at progress 1.
     */
    private static float getEdgeAlpha(float progress) {
        float fade = 1.0F - Mth.m_14036_(progress, 0.0F, 1.0F);
        return fade * fade * (0.7F + 0.3F * (1.0F - progress));
    }

    private static int withAlpha(int color, float alpha) {
        // Scales a 0–1 alpha to a byte, e.g. 0.5 × 255 = 127.5, which Math.round makes 128.
        int alphaByte = Mth.m_14045_(Math.round(Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F), 0, 255);
        // Keeps the color's RGB bits and replaces its alpha byte, so the alpha in the color
        // constants is ignored.
        return (alphaByte << 24) | (color & 0x00FFFFFF);
    }

    private static float easeOutCubic(float value) {
        float inverted = 1.0F - value;
        return 1.0F - inverted * inverted * inverted;
    }

    /**
     * onRenderGui tests only activeEffect, so setting it to null is what stops drawing.
     */
    private static void clear() {
        activeEffect = null;
        effectStartTime = 0L;
    }
}
