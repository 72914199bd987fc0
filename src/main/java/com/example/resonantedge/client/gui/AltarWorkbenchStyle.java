/*
 * Draws the altar workbench's stone-and-amethyst panel art from stacked solid and two-colour
 * rectangles, using a shared palette. Each public method paints one element at a caller-given
 * position in a fixed order, so later rectangles cover earlier ones. slab and inset both finish
 * their interior with the private grain pass, which has no randomness, so a panel looks the same
 * every frame.
 */
package com.example.resonantedge.client.gui;

import net.minecraft.client.gui.GuiGraphics;

public final class AltarWorkbenchStyle {
    /**
     * Colours are ARGB with an 0xFF alpha byte, so all six constants are fully opaque.
     */
    public static final int INK = 0xFF202128;
    public static final int STONE = 0xFF41424B;
    public static final int LIGHT = 0xFF88848E;
    public static final int TEXT = 0xFFE2DDCF;
    public static final int MUTED = 0xFFA7A3AD;
    public static final int AMETHYST = 0xFFB79ACA;

    private AltarWorkbenchStyle() {
    }

    /**
     * Paints from the outside in: an offset translucent black rectangle, the outer frame and face,
     * four bevel strips, a gradient well inset by 4, and grain inset by 5. If w or h is 10 or
     * less, the grain area has no size and grain draws nothing.
     */
    public static void slab(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x + 3, y + 4, x + w + 3, y + h + 4, 0x70000000);
        g.m_280509_(x, y, x + w, y + h, INK);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF55515C);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 4, 0xFF96909A);
        g.m_280509_(x + 2, y + 4, x + 4, y + h - 4, 0xFF77717E);
        g.m_280509_(x + w - 4, y + 4, x + w - 2, y + h - 2, 0xFF302E38);
        g.m_280509_(x + 4, y + h - 4, x + w - 4, y + h - 2, 0xFF26252D);
        g.m_280024_(x + 4, y + 4, x + w - 4, y + h - 4, 0xFF44444C, 0xFF34353D);
        grain(g, x + 5, y + 5, w - 10, h - 10, false);

        // Only slabs wider than 200 get the top studs, divider and bottom clasp. For w=220 the
        // stud loop runs at i=38, 85, 132 and 179, and stops before w-16=204.
        if (w > 200) {
            for (int i = 38; i < w - 16; i += 47) {
                g.m_280509_(x + i, y + 1, x + i + 1, y + 5, 0xFF34313C);
                g.m_280509_(x + i + 1, y + 2, x + i + 2, y + 4, 0xFFB1A8B3);
                g.m_280509_(x + i - 14, y + h - 4, x + i - 13, y + h - 1, 0xFF24232B);
            }
            g.m_280509_(x + 8, y + 24, x + w - 8, y + 25, 0xFF292832);
            g.m_280509_(x + 8, y + 25, x + w - 8, y + 26, 0xFF5A5561);
            int center = x + w / 2;
            g.m_280509_(center - 14, y + h - 3, center - 4, y + h - 2, 0xFF292832);
            g.m_280509_(center + 4, y + h - 3, center + 14, y + h - 2, 0xFF292832);
            g.m_280509_(center - 3, y + h - 4, center - 1, y + h - 2, 0xFF75667F);
            g.m_280509_(center - 1, y + h - 3, center + 2, y + h - 1, AMETHYST);
            g.m_280509_(center + 2, y + h - 4, center + 4, y + h - 2, 0xFF75667F);
        }

        // An offset of w-10 plus the 5-pixel width ends at w-5, which mirrors the left mark's
        // 5-pixel inset.
        for (int dx : new int[]{5, w - 10}) {
            g.m_280509_(x + dx, y + 5, x + dx + 5, y + 6, 0xFFB0A9AE);
            g.m_280509_(x + dx, y + h - 7, x + dx + 5, y + h - 6, 0xFF69636F);
        }
    }

    /**
     * The full lighter rectangle is then covered except for its right column and bottom row, which
     * leaves a light lower-right edge. Grain here uses the dark colours, and the extra edge marks
     * need w over 70 and h over 50.
     */
    public static void inset(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xFF77707D);
        g.m_280509_(x, y, x + w - 1, y + h - 1, 0xFF202027);
        g.m_280024_(x + 2, y + 3, x + w - 2, y + h - 2, 0xFF272830, 0xFF35353E);
        grain(g, x + 3, y + 4, w - 6, h - 7, true);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, 0xFF27262E);
        g.m_280509_(x + 2, y + h - 2, x + w - 2, y + h - 1, 0xFF4F4B58);
        if (w > 70 && h > 50) {
            g.m_280509_(x + 3, y + h - 1, x + 12, y + h, 0xFF9A909F);
            g.m_280509_(x + w - 12, y + h - 1, x + w - 3, y + h, 0xFF82798C);
            g.m_280509_(x + 1, y + 4, x + 2, y + 12, 0xFF4B4554);
            g.m_280509_(x + w - 2, y + h - 12, x + w - 1, y + h - 4, 0xFF645D6C);
        }
    }

    /**
     * (x, y) is the top-left of a 16x16 interior, and the frame reaches 3 pixels beyond it, giving
     * a 22x22 footprint. When occupied, an amethyst bar is added just below.
     */
    public static void socket(GuiGraphics g, int x, int y, boolean occupied) {
        g.m_280509_(x - 3, y - 3, x + 19, y + 19, 0xFF24252C);
        g.m_280509_(x - 2, y - 2, x + 18, y + 18, 0xFF77727F);
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, INK);
        g.m_280509_(x, y, x + 16, y + 16, 0xFF292A32);
        g.m_280509_(x, y, x + 16, y + 2, 0xFF1A1B22);
        g.m_280509_(x, y + 2, x + 2, y + 16, INK);
        g.m_280509_(x - 2, y - 2, x + 3, y - 1, 0xFFB0A6B5);
        g.m_280509_(x + 13, y + 17, x + 18, y + 18, 0xFF514958);
        if (occupied) {
            g.m_280509_(x + 5, y + 18, x + 11, y + 19, AMETHYST);
        }
    }

    /**
     * Draws a bar scale wide and 12*scale tall, plus two stepped arms that meet at column 4, row
     * 6. The mark is 5*scale by 12*scale, so scale 2 gives 10x24 pixels.
     */
    public static void glyph(GuiGraphics g, int x, int y, int scale, int color) {
        g.m_280509_(x, y, x + scale, y + 12 * scale, color);
        for (int i = 0; i < 5; i++) {
            g.m_280509_(x + i * scale, y + (2 + i) * scale, x + (i + 1) * scale, y + (3 + i) * scale, color);
            g.m_280509_(x + i * scale, y + (10 - i) * scale, x + (i + 1) * scale, y + (11 - i) * scale, color);
        }
    }

    /**
     * Eight 3-pixel columns, 24 pixels wide, each offset by the heights table. Each column is a
     * dark base one pixel lower, a mid band and a 2-pixel highlight that is brighter where i % 3
     * == 1.
     */
    public static void wave(GuiGraphics g, int x, int y, int color) {
        int[] heights = {3, 2, 0, 1, 3, 4, 3, 1};
        for (int i = 0; i < heights.length; i++) {
            g.m_280509_(x + i * 3, y + heights[i] + 1, x + i * 3 + 3, y + heights[i] + 3, 0xFF654295);
            g.m_280509_(x + i * 3, y + heights[i], x + i * 3 + 3, y + heights[i] + 2, 0xFFAD7DE0);
            g.m_280509_(x + i * 3, y + heights[i], x + i * 3 + 2, y + heights[i] + 1,
                    i % 3 == 1 ? 0xFFE4D2FA : 0xFFC5A0ED);
        }
    }

    private static void grain(GuiGraphics g, int x, int y, int w, int h, boolean dark) {
        for (int row = 0; row < h; row += 9) {
            for (int col = 0; col < w; col += 13) {
                // Cells are 13 by 9, and the hash mixes the cell with the width, so panels of the
                // same size share a pattern. Example with row 0, col 0, w=100: hash is 1100 & 255
                // = 76, giving x offset 6, y offset 0 and length 2, and since 76 % 4 == 0 the
                // lower line is added too.
                int hash = (col * 37 + row * 71 + w * 11) & 255;
                int px = x + col + hash % 7;
                int py = y + row + (hash / 7) % 5;
                int len = 2 + (hash % 4);
                // Streaks that would cross the right or bottom edge are dropped.
                if (px + len < x + w && py + 2 < y + h) {
                    g.m_280509_(px, py, px + len, py + 1, dark ? 0xFF34343D : 0xFF494851);
                    if (hash % 4 == 0) {
                        g.m_280509_(px + 1, py + 1, px + len, py + 2, dark ? 0xFF2B2C34 : 0xFF383841);
                    }
                }
            }
        }
    }
}
