/*
 * Shared stone-drawing routines: surface scatters speckles and short cracks picked
 * deterministically from a seed, frame wraps a w×h area in a layered rim with a drop shadow,
 * studs, corner marks and rune rows, socket draws the border of a 16×16 slot, and divider draws a
 * horizontal rule. Every shape is built from solid ARGB fills, so call order decides which layer
 * shows on top.
 */
package com.example.resonantedge.client.gui;

import net.minecraft.client.gui.GuiGraphics;

public final class AltarStoneDecoration {
    private static final int EDGE = 0xFF252630;
    private static final int SHADE = 0xFF30313B;
    private static final int STONE = 0xFF494A56;
    private static final int LIGHT = 0xFF737481;

    private AltarStoneDecoration() {
    }

    public static void surface(GuiGraphics g, int x, int y, int w, int h, int seed) {
        if (w <= 0 || h <= 0) return;
        // Sample points lie 9 px apart across and 7 px apart down; a hash of position and seed,
        // masked to 0..255, gives a speck below 68 and an extra shadow below 26; xx = 2, yy = 2,
        // seed 0 gives (146 ^ 302) & 255 = 188, so no speck there.
        for (int yy = 2; yy < h - 2; yy += 7) for (int xx = 2; xx < w - 3; xx += 9) {
            int hash = ((xx * 73) ^ (yy * 151) ^ (seed * 997)) & 255;
            if (hash < 68) {
                g.m_280509_(x + xx, y + yy, x + xx + 2, y + yy + 1, 0x245F606E);
                if (hash < 26) g.m_280509_(x + xx + 1, y + yy + 1, x + xx + 4, y + yy + 2, 0x4023242D);
            }
        }
        // One crack per 52 px of width, at least one; floorMod spreads the start points inside
        // margins, and Math.max(1, ...) keeps the modulus above zero for small areas.
        for (int i = 0; i < Math.max(1, w / 52); i++) {
            int sx = x + 5 + Math.floorMod(seed * 17 + i * 47, Math.max(1, w - 20));
            int sy = y + 4 + Math.floorMod(seed * 11 + i * 23, Math.max(1, h - 16));
            // Each crack moves 9 px right and drops one pixel every second step, stopping early
            // rather than come within 2 px of the right or bottom edge; step 5 adds a short upward
            // branch.
            for (int step = 0; step < 9 && sx + step + 2 < x + w && sy + step / 2 + 2 < y + h; step++) {
                int py = sy + step / 2;
                g.m_280509_(sx + step, py, sx + step + 1, py + 1, 0x6524252E);
                g.m_280509_(sx + step, py + 1, sx + step + 1, py + 2, 0x285F606C);
                if (step == 5) g.m_280509_(sx + step, py - 2, sx + step + 1, py, 0x5524252E);
            }
        }
    }

    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        int rim = 7;
        // The two translucent black strips form the drop shadow along the right and bottom, just
        // outside the outer rim.
        g.m_280509_(x + w + rim, y + 3, x + w + rim + 3, y + h + rim + 4, 0x65000000);
        g.m_280509_(x - rim + 3, y + h + rim, x + w + rim, y + h + rim + 4, 0x65000000);
        g.m_280509_(x - 4, y - 6, x + w + 4, y, STONE);
        g.m_280509_(x - 4, y + h, x + w + 4, y + h + 6, STONE);
        g.m_280509_(x - 6, y - 3, x, y + h + 3, STONE);
        g.m_280509_(x + w, y - 3, x + w + 6, y + h + 3, STONE);
        // Rings run from the outermost (7 px out, corner cut 3) inward, so each ring overdraws the
        // inner edge of the one before.
        ring(g, x - 7, y - 7, w + 14, h + 14, 3, EDGE);
        ring(g, x - 6, y - 6, w + 12, h + 12, 2, STONE);
        ring(g, x - 5, y - 5, w + 10, h + 10, 2, 0xFF60616E);
        ring(g, x - 3, y - 3, w + 6, h + 6, 1, SHADE);
        ring(g, x - 2, y - 2, w + 4, h + 4, 1, 0xFF565864);
        ring(g, x - 1, y - 1, w + 2, h + 2, 1, 0xFF1E2029);
        g.m_280509_(x, y - 5, x + w, y - 4, LIGHT);
        g.m_280509_(x - 5, y, x - 4, y + h, 0xFF676977);
        g.m_280509_(x + w + 4, y, x + w + 5, y + h, 0xFF353641);
        g.m_280509_(x, y + h + 4, x + w, y + h + 5, 0xFF292B34);
        // Studs sit every 39 px along the top from offset 27, mirrored from the right along the
        // bottom; w = 234 gives offsets 27, 66, 105, 144 and 183.
        for (int offset = 27; offset < w - 14; offset += 39) {
            g.m_280509_(x + offset, y - 6, x + offset + 2, y - 3, EDGE);
            g.m_280509_(x + offset + 2, y - 4, x + offset + 5, y - 3, 0xFF858592);
            g.m_280509_(x + w - offset - 2, y + h + 2, x + w - offset, y + h + 6, EDGE);
        }
        for (int offset = 39; offset < h - 16; offset += 51) {
            g.m_280509_(x - 6, y + offset, x - 3, y + offset + 2, EDGE);
            g.m_280509_(x + w + 2, y + h - offset, x + w + 6, y + h - offset + 2, EDGE);
        }
        corner(g, x - 5, y - 5, false, false); corner(g, x + w + 4, y - 5, true, false);
        corner(g, x - 5, y + h + 4, false, true); corner(g, x + w + 4, y + h + 4, true, true);
        // (w - 24) / 12 rune pairs, 12 px apart from x + 14; the bottom row starts at variant i +
        // 3, so the two rows differ; w = 234 gives 17 pairs.
        for (int i = 0; i < (w - 24) / 12; i++) {
            rune(g, x + 14 + i * 12, y - 5, i, 0xFF373944, 0xFF85848E);
            rune(g, x + 14 + i * 12, y + h + 1, i + 3, 0xFF262832, 0xFF646570);
        }
    }

    private static void corner(GuiGraphics g, int x, int y, boolean right, boolean bottom) {
        // Four 2×2 dots step diagonally inward from the given corner; dx and dy flip the direction
        // for right and bottom corners, and only the first dot is light.
        int dx = right ? -1 : 1, dy = bottom ? -1 : 1;
        for (int i = 0; i < 4; i++) {
            int px = x + dx * i, py = y + dy * i;
            g.m_280509_(px, py, px + 2, py + 2, i == 0 ? 0xFF888793 : 0xFF4F505C);
        }
    }

    /**
     * A one-pixel outline with cut corners: the straight edges stop cut pixels short of each
     * corner, and the loop fills a diagonal step into each corner.
     */
    private static void ring(GuiGraphics g, int x, int y, int w, int h, int cut, int color) {
        g.m_280509_(x + cut, y, x + w - cut, y + 1, color); g.m_280509_(x + cut, y + h - 1, x + w - cut, y + h, color);
        g.m_280509_(x, y + cut, x + 1, y + h - cut, color); g.m_280509_(x + w - 1, y + cut, x + w, y + h - cut, color);
        for (int i = 0; i < cut; i++) {
            g.m_280509_(x + cut - i, y + i, x + cut - i + 1, y + i + 1, color);
            g.m_280509_(x + w - cut + i - 1, y + i, x + w - cut + i, y + i + 1, color);
            g.m_280509_(x + cut - i, y + h - i - 1, x + cut - i + 1, y + h - i, color);
            g.m_280509_(x + w - cut + i - 1, y + h - i - 1, x + w - cut + i, y + h - i, color);
        }
    }

    private static void rune(GuiGraphics g, int x, int y, int variant, int dark, int light) {
        for (int row = 0; row < 4; row++) {
            // Each variant is four 3-bit row masks, where bit col marks a pixel in column col, and
            // variants wrap modulo 5; the light pixel goes one row lower and the next row's dark
            // pixel can cover it, so light shows only under the bottom of each column run.
            int mask = switch (variant % 5) {
                case 0 -> (new int[]{2, 7, 2, 2})[row];
                case 1 -> (new int[]{5, 7, 2, 2})[row];
                case 2 -> (new int[]{7, 4, 6, 4})[row];
                case 3 -> (new int[]{2, 5, 7, 5})[row];
                default -> (new int[]{6, 2, 2, 3})[row];
            };
            for (int col = 0; col < 3; col++) if ((mask & (1 << col)) != 0) {
                g.m_280509_(x + col, y + row + 1, x + col + 1, y + row + 2, light);
                g.m_280509_(x + col, y + row, x + col + 1, y + row + 1, dark);
            }
        }
    }

    public static void socket(GuiGraphics g, int x, int y, int color, boolean active) {
        g.m_280509_(x - 3, y - 3, x + 19, y + 19, EDGE);
        g.m_280509_(x - 2, y - 2, x + 18, y + 18, 0xFF555461);
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF1E2028);
        g.m_280509_(x, y, x + 16, y + 16, 0xFF242630);
        g.m_280509_(x - 2, y - 2, x + 18, y - 1, 0xFF73717F);
        g.m_280509_(x - 2, y - 1, x - 1, y + 18, 0xFF666472);
        g.m_280509_(x - 1, y + 17, x + 18, y + 18, 0xFF333440);
        if (active) {
            // Active sockets get light corner brackets at the top-left and bottom-right.
            color = 0xFF89838F;
            g.m_280509_(x - 2, y - 2, x + 3, y - 1, color); g.m_280509_(x - 2, y - 1, x - 1, y + 3, color);
            g.m_280509_(x + 13, y + 17, x + 18, y + 18, color); g.m_280509_(x + 17, y + 13, x + 18, y + 17, color);
        }
    }

    public static void divider(GuiGraphics g, int x, int y, int width) {
        g.m_280509_(x, y - 1, x + width, y, 0xFF20222B); g.m_280509_(x, y, x + width, y + 2, 0xFF5A5968);
        g.m_280509_(x + 2, y + 2, x + width - 2, y + 3, 0xFF252732);
        int cx = x + width / 2;
        // Three 3 px ticks, 8 px apart and centred on the width, starting at cx - 9, cx - 1 and cx
        // + 7.
        for (int i = 0; i < 3; i++) {
            int color = 0xFF66636E;
            g.m_280509_(cx - 9 + i * 8, y, cx - 6 + i * 8, y + 1, color);
        }
    }
}
