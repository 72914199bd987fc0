/*
 * Draws a mastery panel's weapon view: the held item floating at four and a half times size, a
 * tinted rune overlay while resonating, rising motes and a mastery bar under it. Separately,
 * renderAbsorptionRune animates a pixel-pattern glyph being drawn into the blade, and the capture
 * helpers give the point where that glyph starts. Motion in render and renderBladeMotes comes from
 * sine waves of a clock value scaled by 1/1000, so no per-frame state is kept. Depth order is set
 * by explicit z values: item 190, overlay 210, motes 215, absorption layers 420 to 422.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the floating weapon with its mastery-stage rune overlay, blade motes and mastery gauge.
 *
 * The rune overlay texture depends on the mastery level:
 * - Level below 10: stage 1
 * - Level 10-19: stage 2
 * - Level 20-29: stage 3
 * - Level 30+: stage 4
 */
public final class WeaponRuneWeaponRenderer {
    private static final String TEX = "textures/gui/weapon_mastery/";
    /**
     * Shared by the item and the rune overlay so both 16-unit footprints match, about 73.6 units
     * across.
     */
    private static final float ITEM_SCALE = 4.6F;

    private WeaponRuneWeaponRenderer() {}

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("resonantedge", TEX + name);
    }

    /**
     * The hit box is 78 by 106 around the core, inclusive; for core (100, 50) it spans x 61..139
     * and y -3..103.
     */
    public static boolean isHovered(double mouseX, double mouseY, int coreX, int coreY) {
        int halfWidth = 39;
        int halfHeight = 53;
        return mouseX >= coreX - halfWidth && mouseX <= coreX + halfWidth
                && mouseY >= coreY - halfHeight && mouseY <= coreY + halfHeight;
    }

    /**
     * A negative side means left and any other value means right; side -1 with coreX 100 gives 82.
     */
    public static float getAbsorptionCaptureX(int coreX, int side) {
        int resolvedSide = side < 0 ? -1 : 1;
        return coreX + resolvedSide * 18.0F;
    }

    /**
     * Y moves opposite to X, so the right-hand capture point sits 8 above the core and the
     * left-hand one 8 below.
     */
    public static float getAbsorptionCaptureY(int coreY, int side) {
        int resolvedSide = side < 0 ? -1 : 1;
        return coreY - resolvedSide * 8.0F;
    }

    public static void render(GuiGraphics guiGraphics, Font font, ItemStack weapon, WeaponData data,
                              int panelTop, int coreX, int coreY, int accent, boolean hovered,
                              boolean resonating, int resonanceAccent, float resonancePulse) {
        double floatTime = Util.m_137550_() / 1000.0D;
        // Lift swings by ±3.2, drift by ±1.1 and sway by ±1.8, each at its own rate, so the motion
        // does not repeat in lockstep.
        float lift = (float) Math.sin(floatTime * 1.15D) * 3.2F;
        float drift = (float) Math.sin(floatTime * 0.71D) * 1.1F;
        float sway = (float) Math.sin(floatTime * 0.83D) * 1.8F;

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        // The offset is applied, then coreX and coreY are taken back, so sway acts around the core
        // point rather than the origin.
        pose.m_252880_((float) coreX + drift, (float) coreY + lift, 0.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(sway));
        pose.m_252880_(-coreX, -coreY, 0.0F);
        renderWeaponItem(guiGraphics, weapon, coreX, coreY);
        guiGraphics.m_280262_();

        // The overlay stays in the same pose as the item, so it follows the bob. Very weak pulses
        // and weapons with no type skip it.
        if (resonating && resonancePulse > 0.03F) {
            WeaponType type = data.getWeaponType();
            if (type != null) {
                int masteryLevel = data.getMasteryLevel();
                int runeStage = getMasteryRuneStage(masteryLevel);
                drawTintedRuneOverlay(
                        guiGraphics,
                        texture("weapon_rune_" + type.getId() + "_" + runeStage + ".png"),
                        coreX,
                        coreY,
                        resonanceAccent,
                        Math.min(0.55F, resonancePulse * 0.55F),
                        210.0F
                );
            }
        }
        pose.m_85849_();

        renderBladeMotes(guiGraphics, coreX, coreY, accent, resonating ? resonancePulse : 0.0F);
        // The bar sits at a fixed 87 below the panel top and does not move with the floating item.
        renderMasteryGauge(guiGraphics, data, coreX, panelTop + 87);
    }

    private static void renderMasteryGauge(GuiGraphics g, WeaponData data, int centerX, int top) {
        int left = centerX - 36;
        // Progress is clamped to 0..1, and a requirement of zero is divided as 1. For example, 30
        // of 120 gives 0.25, which fills round(17) = 17 of the 68-unit track.
        double progress = Math.max(0.0D, Math.min(1.0D, (double) data.getMastery() / Math.max(1, data.getRequiredMasteryForNextLevel())));
        int filled = (int) Math.round(68.0D * progress);

        g.m_280509_(left + 2, top - 1, left + 70, top + 7, 0xFF171B1E);
        g.m_280509_(left, top + 1, left + 72, top + 5, 0xFF64616B);
        g.m_280509_(left + 2, top, left + 70, top + 1, 0xFF98929D);
        g.m_280509_(left + 1, top + 1, left + 71, top + 6, 0xFF292A31);
        g.m_280509_(left + 2, top + 2, left + 70, top + 5, 0xFF15191F);
        g.m_280509_(left + 2, top + 6, left + 70, top + 7, 0xFF4B4753);

        if (filled > 0) {
            g.m_280509_(left + 2, top + 2, left + 2 + filled, top + 5, 0xFF8C6DAC);
            g.m_280509_(left + 2, top + 2, left + 2 + filled, top + 3, 0xFFC3A4DB);
            g.m_280509_(left + 2, top + 4, left + 2 + filled, top + 5, 0xFF624C7B);
        }

        // Three ticks at offsets 17, 34 and 51 mark the quarters of the 68-unit track.
        for (int i = 1; i < 4; i++) {
            g.m_280509_(left + 2 + i * 17, top + 6, left + 3 + i * 17, top + 7, 0xFF97909E);
        }

        g.m_280509_(left, top + 2, left + 1, top + 4, 0xFFABA2B5);
        g.m_280509_(left + 71, top + 2, left + 72, top + 4, 0xFFABA2B5);
    }

    private static void renderBladeMotes(GuiGraphics g, int x, int y, int accent, float pulse) {
        double time = Util.m_137550_() / 1000.0D;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, 0.0F, 215.0F);
        for (int i = 0; i < 4; i++) {
            // Each mote is a quarter cycle apart from the last, so the four are spread evenly
            // along the rise.
            double phase = (time * 0.16D + i * 0.25D) % 1.0D;
            // Fade is 0 at both ends of a cycle and 1 halfway, so motes appear and vanish
            // smoothly.
            double fade = Math.sin(phase * Math.PI);
            // Even motes sit left and odd motes right, 12 to 20 units out. As phase goes 0→1 they
            // climb from 30 below the core to 33 above it.
            int px = x + ((i % 2 == 0 ? -1 : 1) * (16 + (int) (Math.sin(time * 0.6D + i) * 4.0D)));
            int py = y + 30 - (int) (phase * 63.0D);
            // With no pulse a mote peaks at alpha 45, and at pulse 1 it peaks at 145. Above pulse
            // 0.35 a pale cross-bar at 60% of that alpha is added.
            int alpha = (int) ((45.0F + pulse * 100.0F) * fade);
            g.m_280509_(px, py, px + 1, py + 2, withAlpha(accent, alpha));
            if (pulse > 0.35F) {
                g.m_280509_(px - 1, py, px + 2, py + 1, withAlpha(0xFFF1E8FA, (int) (alpha * 0.6F)));
            }
        }
        g.m_280168_().m_85849_();
    }

    private static void renderWeaponItem(GuiGraphics guiGraphics, ItemStack weapon, int coreX, int coreY) {
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(coreX, coreY, 190.0F);
        pose.m_85841_(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
        // Shader colour is reset before and after the item so a tint left by other drawing does
        // not leak into it.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Offsetting by -8 centres the 16-unit item on the core before scaling.
        guiGraphics.m_280480_(weapon, -8, -8);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        pose.m_85849_();
    }

    private static void drawTintedRuneOverlay(GuiGraphics guiGraphics,
                                              ResourceLocation runeTexture,
                                              int coreX,
                                              int coreY,
                                              int color,
                                              float alpha,
                                              float z) {
        // Only the RGB bytes of color are used. The alpha argument, clamped to 0..1, sets
        // transparency instead.
        float r = ((color >>> 16) & 0xFF) / 255.0F;
        float g = ((color >>> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(coreX, coreY, z);
        pose.m_85841_(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(r, g, b, Math.max(0.0F, Math.min(1.0F, alpha)));
        guiGraphics.m_280163_(runeTexture, -8, -8, 0.0F, 0.0F, 16, 16, 16, 16);
        // Colour and blend are restored so later drawing is untinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    public static void renderAbsorptionRune(GuiGraphics guiGraphics, int coreX, int coreY, int runeVariant,
                                            int accent, int side, float strength, float scale) {
        // Near-zero strength or scale draws nothing. The same happens when the alphabet gives no
        // rows for the variant.
        if (strength <= 0.01F || scale <= 0.01F) {
            return;
        }
        String[] pattern = WeaponRuneAlphabet.get(runeVariant);
        if (pattern == null || pattern.length == 0) {
            return;
        }
        float clampedStrength = clamp01(strength);
        guiGraphics.m_280262_();
        // Sink runs from 0 at scale 0.88 to 1 at scale 0.36, so a shrinking scale drives the whole
        // animation; scale 0.62 gives 0.5.
        float sink = clamp01((0.88F - scale) / 0.52F);
        int resolvedSide = side < 0 ? -1 : 1;
        float captureX = getAbsorptionCaptureX(coreX, resolvedSide);
        float captureY = getAbsorptionCaptureY(coreY, resolvedSide);
        float contactX = coreX + resolvedSide * 7.0F;
        float contactY = coreY - resolvedSide * 7.0F;
        // The glyph holds at the capture point until sink 0.18, then eases to the contact point 7
        // units diagonally from the core. For side 1 that is from (core+18, core-8) to (core+7,
        // core-7).
        float pull = smoothStep(0.18F, 1.0F, sink);
        float runeX = lerp(captureX, contactX, pull);
        float runeY = lerp(captureY, contactY, pull);
        float displayScale = Math.max(0.30F, scale);
        float fadeLate = 1.0F - smoothStep(0.76F, 1.0F, sink);
        // The fade-out after sink 0.76 is floored at 0.18, so the glyph stays faintly visible to
        // the end. At strength 1 this gives alphas 105/248/132 at sink 0, and 19/45/24 at sink 1.
        float glyphAlphaFactor = Math.max(0.18F, fadeLate) * clampedStrength;
        int glowAlpha = Math.round(105.0F * glyphAlphaFactor);
        int runeAlpha = Math.round(248.0F * glyphAlphaFactor);
        int coreAlpha = Math.round(132.0F * glyphAlphaFactor);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth testing is off so the glyph layers draw over the enlarged item; the glow layer is
        // 0.12 larger and sits behind the main one.
        RenderSystem.disableDepthTest();
        drawFrontRune(guiGraphics, pattern, runeX, runeY, accent, glowAlpha, displayScale + 0.12F, 420.0F, false);
        drawFrontRune(guiGraphics, pattern, runeX, runeY, accent, runeAlpha, displayScale, 421.0F, true);
        // The pale inner layer is dropped once sink reaches 0.78 or its alpha is too small.
        if (coreAlpha > 4 && sink < 0.78F) {
            drawFrontRune(guiGraphics, pattern, runeX, runeY, 0xFFF1FBF8, coreAlpha, Math.max(0.28F, displayScale - 0.08F), 422.0F, false);
        }

        // Impact rises between sink 0.62 and 0.82 and falls between 0.92 and 1; at sink 0.85 and
        // strength 1 it is 1, giving spark alpha 205.
        float impact = smoothStep(0.62F, 0.82F, sink) * (1.0F - smoothStep(0.92F, 1.0F, sink)) * clampedStrength;
        if (impact > 0.01F) {
            int cx = Math.round(contactX);
            int cy = Math.round(contactY);
            int spark = withAlpha(accent, Math.round(205.0F * impact));
            int hot = withAlpha(0xFFF5FFFC, Math.round(175.0F * impact));
            // Four short strokes point out from the contact point, with a small accent square and
            // a single bright centre on top.
            guiGraphics.m_280509_(cx - 6, cy - 1, cx - 4, cy, spark);
            guiGraphics.m_280509_(cx + 5, cy, cx + 7, cy + 1, spark);
            guiGraphics.m_280509_(cx, cy - 6, cx + 1, cy - 4, spark);
            guiGraphics.m_280509_(cx - 1, cy + 5, cx, cy + 7, spark);
            guiGraphics.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, withAlpha(accent, Math.round(132.0F * impact)));
            guiGraphics.m_280509_(cx, cy, cx + 1, cy + 1, hot);
        }

        guiGraphics.m_280262_();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static void drawFrontRune(GuiGraphics guiGraphics, String[] pattern, float centerX, float centerY,
                                      int color, int alpha, float scale, float z, boolean addPixelHighlights) {
        // Layers too faint or too small are skipped. The width is taken from the first row, so all
        // rows are expected to be that long.
        if (alpha <= 3 || scale <= 0.05F) {
            return;
        }
        int width = pattern[0].length();
        int height = pattern.length;
        int drawColor = withAlpha(color, alpha);
        int highlight = withAlpha(0xFFFFFFFF, Math.min(105, Math.round(alpha * 0.38F)));
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(centerX, centerY, z);
        pose.m_85841_(scale, scale, 1.0F);
        // Shifting by half the pattern size after scaling puts the pattern centre on (centerX,
        // centerY); a 5×7 pattern shifts by -2.5, -3.5.
        pose.m_252880_(-width / 2.0F, -height / 2.0F, 0.0F);
        for (int y = 0; y < height; y++) {
            String row = pattern[y];
            for (int x = 0; x < row.length(); x++) {
                if (row.charAt(x) != '#') {
                    continue;
                }
                guiGraphics.m_280509_(x, y, x + 1, y + 1, drawColor);
                // The bit test lights cells such as (0,0), (1,1) and (2,2), whose 5x+3y is a
                // multiple of 8. Highlight alpha is 38% of the layer alpha, capped at 105: 248
                // gives 94.
                if (addPixelHighlights && ((x * 5 + y * 3) & 7) == 0) {
                    guiGraphics.m_280509_(x, y, x + 1, y + 1, highlight);
                }
            }
        }
        pose.m_85849_();
    }

    private static float lerp(float a, float b, float t) {
        // t is clamped, so the result never passes a or b.
        return a + (b - a) * clamp01(t);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static float smoothStep(float edge0, float edge1, float value) {
        if (edge0 == edge1) {
            // Equal edges act as a hard step, which avoids dividing by zero.
            return value < edge0 ? 0.0F : 1.0F;
        }
        float t = clamp01((value - edge0) / (edge1 - edge0));
        // The Hermite curve 3t²−2t³ eases in and out; t = 0.5 gives 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    private static int getMasteryRuneStage(int level) {
        if (level < 10) return 1;
        if (level < 20) return 2;
        if (level < 30) return 3;
        return 4;
    }

    private static int withAlpha(int color, int alpha) {
        // Alpha is clamped to 0..255 and replaces the top byte of the colour: 300 becomes 255, and
        // -5 becomes 0.
        int a = Math.max(0, Math.min(255, alpha));
        return (a << 24) | (color & 0x00FFFFFF);
    }
}
