/*
 * Paints a stone look for a fixed 234×113 panel and its surroundings: background covers that panel
 * with a base colour, speckles and cracks from AltarStoneDecoration, and staggered brick joints;
 * frame draws a title band above it and the altar frame around it, offset by (9, 18) from its
 * origin; tab draws one 28×32 tab, rotated to face a given side. Within each method the later
 * fills cover earlier ones, so the order of the calls sets the layering.
 */
package com.example.resonantedge.client.gui;

import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

public final class AdvancementStoneStyle {
    private AdvancementStoneStyle() {
    }

    public static void background(GuiGraphics g) {
        g.m_280509_(0, 0, 234, 113, 0xFF202328);
        AltarStoneDecoration.surface(g, 0, 0, 234, 113, 29);
        // Horizontal mortar lines every 28 px (y = 28, 56, 84), each a dark line above a lighter
        // one.
        for (int y = 28; y < 113; y += 28) {
            g.m_280509_(0, y, 234, y + 1, 0xFF191D22);
            g.m_280509_(0, y + 1, 234, y + 2, 0xFF282B30);
        }
        for (int row = 0; row < 4; row++) {
            // Vertical joints every 74 px, shifted 37 px on odd rows so the bricks stagger: row 0
            // has x = 36, 110, 184 and row 1 has x = 73, 147, 221.
            for (int x = 36 + (row % 2) * 37; x < 234; x += 74) {
                g.m_280509_(x, row * 28 + 2, x + 1, Math.min(113, row * 28 + 28), 0xFF191D22);
            }
        }
        for (int i = 0; i < 24; i++) {
            // spread rises from 0 to 11, then falls from 11 to 0, so the mirrored steps on both
            // sides of x = 117 trace a diamond 24 rows tall starting at y = 43.
            int spread = i < 12 ? i : 23 - i;
            g.m_280509_(117 - spread, 43 + i, 118 - spread, 44 + i, 0xFF34313F);
            g.m_280509_(117 + spread, 43 + i, 118 + spread, 44 + i, 0xFF34313F);
        }
        g.m_280509_(116, 49, 119, 61, 0xFF303844);
    }

    public static void frame(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 3, y, x + 249, y + 18, 0xFF353640);
        g.m_280509_(x + 1, y + 2, x + 251, y + 18, 0xFF494A56);
        AltarStoneDecoration.frame(g, x + 9, y + 18, 234, 113);
        g.m_280509_(x + 3, y, x + 249, y + 1, 0xFF252630);
        g.m_280509_(x + 3, y + 1, x + 249, y + 2, 0xFF737481);
        g.m_280509_(x + 2, y + 2, x + 250, y + 3, 0xFF60616E);
        g.m_280509_(x + 1, y + 3, x + 2, y + 18, 0xFF252630);
        g.m_280509_(x + 2, y + 3, x + 3, y + 18, 0xFF737481);
        g.m_280509_(x + 3, y + 4, x + 5, y + 17, 0xFF60616E);
        g.m_280509_(x + 250, y + 3, x + 251, y + 18, 0xFF252630);
        g.m_280509_(x + 249, y + 3, x + 250, y + 18, 0xFF353641);
        g.m_280509_(x + 247, y + 4, x + 249, y + 17, 0xFF60616E);
        g.m_280509_(x + 7, y + 4, x + 245, y + 16, 0xFF30313A);
        g.m_280509_(x + 9, y + 3, x + 243, y + 4, 0xFF777382);
        rune(g, x + 234, y + 9);
        rune(g, x + 126, y + 135);
    }

    public static void tab(GuiGraphics g, int x, int y, int w, int h, String side) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_((float) x, (float) y, 0.0F);
        // After translating to the tab's origin, the pivot offset and rotation turn the one
        // upward-facing shape to face BELOW (180°), LEFT (-90°) or RIGHT (90°); any other side
        // value leaves it unrotated.
        switch (side) {
            case "BELOW":
                g.m_280168_().m_252880_(w, h, 0.0F);
                g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(180.0F));
                break;
            case "LEFT":
                g.m_280168_().m_252880_(0.0F, h, 0.0F);
                g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-90.0F));
                break;
            case "RIGHT":
                g.m_280168_().m_252880_(w, 0.0F, 0.0F);
                g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(90.0F));
                break;
        }
        // Drawing restarts at the local origin with a fixed 28×32 size, so the passed w and h only
        // pick the pivot offsets above.
        x = 0; y = 0; w = 28; h = 32;
        g.m_280509_(x + 3, y + 1, x + w - 3, y + h, 0xFF292B31);
        g.m_280509_(x + 1, y + 3, x + w - 1, y + h, 0xFF292B31);
        g.m_280509_(x + 3, y + 2, x + w - 3, y + 3, 0xFF777782);
        g.m_280509_(x + 2, y + 4, x + w - 2, y + h, 0xFF494A56);
        g.m_280509_(x + 3, y + 3, x + w - 3, y + h, 0xFF494A56);
        g.m_280509_(x + 2, y + 4, x + 3, y + h, 0xFF646570);
        g.m_280509_(x + w - 3, y + 4, x + w - 2, y + h, 0xFF353640);
        int cx = x + w / 2;
        g.m_280509_(cx - 2, y + 5, cx + 2, y + 6, 0xFF363C43);
        g.m_280509_(cx - 2, y + 4, cx - 1, y + 7, 0xFF677C80);
        g.m_280509_(cx + 1, y + 5, cx + 2, y + 7, 0xFF677C80);
        g.m_280168_().m_85849_();
    }

    /**
     * Each stroke is {dx, dy, width, height} relative to the rune's centre point.
     */
    private static final int[][] RUNE_STROKES = {
        {-2, -3, 1, 7}, {-1, -2, 1, 1}, {0, -1, 1, 1}, {1, 0, 1, 1}, {0, 1, 1, 1}, {-1, 2, 1, 1}
    };

    /**
     * Each stroke is drawn three times: a dark outline 1 px larger on every side, a mid tone
     * shifted down one pixel, then the light stroke on top.
     */
    private static void rune(GuiGraphics g, int x, int y) {
        for (int[] r : RUNE_STROKES) g.m_280509_(x + r[0] - 1, y + r[1] - 1, x + r[0] + r[2] + 1, y + r[1] + r[3] + 1, 0xFF20262C);
        for (int[] r : RUNE_STROKES) g.m_280509_(x + r[0], y + r[1] + 1, x + r[0] + r[2] + 1, y + r[1] + r[3] + 1, 0xFF647A80);
        for (int[] r : RUNE_STROKES) g.m_280509_(x + r[0], y + r[1], x + r[0] + r[2], y + r[1] + r[3], 0xFF96B9BD);
    }
}
