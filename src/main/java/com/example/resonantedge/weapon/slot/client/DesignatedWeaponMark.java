/*
 * Draws a gold corner-bracket frame around the 16×16 slot whose top-left is (x, y), plus a small
 * gem centred above it, and switches every colour to a brighter set when held is true. Later
 * rectangles paint over earlier ones, and end coordinates are exclusive, as pixel() shows by
 * drawing one pixel from (x, y) to (x + 1, y + 1).
 */
package com.example.resonantedge.weapon.slot.client;

import net.minecraft.client.gui.GuiGraphics;

final class DesignatedWeaponMark {
    private DesignatedWeaponMark() {
    }

    static void render(GuiGraphics graphics, int x, int y, boolean held) {
        int gold = held ? 0xFFE3E8CC : 0xFFA5B5AD;
        int goldHighlight = held ? 0xFF8DE7CE : 0xFF529E93;
        int outline = 0xFF263935;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 180.0F);
        // Each corner starts one pixel outside the slot, so the top-left corner is at (x - 1, y -
        // 1) and the bottom-right at (x + 16, y + 16). Each arm runs three more pixels along the
        // edge, and the step signs flip for the right and bottom corners.
        for (int horizontal = 0; horizontal < 2; horizontal++) {
            for (int vertical = 0; vertical < 2; vertical++) {
                int endX = x + (horizontal == 0 ? -1 : 16);
                int endY = y + (vertical == 0 ? -1 : 16);
                int stepX = horizontal == 0 ? 1 : -1;
                int stepY = vertical == 0 ? 1 : -1;
                pixel(graphics, endX, endY, gold);
                for (int step = 1; step <= 3; step++) {
                    pixel(graphics, endX + stepX * step, endY, gold);
                    pixel(graphics, endX, endY + stepY * step, gold);
                }
                pixel(graphics, endX + stepX, endY + stepY, outline);
            }
        }

        // Two overlapping outline rectangles form a cross-shaped border, the highlight fills the
        // core, and one lighter pixel caps its upper-left.
        graphics.m_280509_(x + 6, y - 2, x + 10, y + 1, outline);
        graphics.m_280509_(x + 7, y - 3, x + 9, y + 2, outline);
        graphics.m_280509_(x + 7, y - 2, x + 9, y + 1, goldHighlight);
        pixel(graphics, x + 7, y - 2, held ? 0xFFF0FFF3 : 0xFFADCEC3);
        graphics.m_280168_().m_85849_();
    }

    private static void pixel(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x, y, x + 1, y + 1, color);
    }
}
