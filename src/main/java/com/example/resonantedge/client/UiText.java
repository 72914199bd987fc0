/*
 * Text helpers for GUI code: tr resolves a translation key and its arguments into a plain string,
 * and drawBounded fits a string into a pixel width by first shrinking it, then cutting it with an
 * ellipsis, before drawing it through a scaled pose.
 */
package com.example.resonantedge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class UiText {
    private UiText() {
    }

    public static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    public static void drawBounded(GuiGraphics graphics, Font font, String text, float x, float y, int width, int color, float preferredScale, boolean centered) {
        if (width <= 0 || text == null || text.isEmpty()) {
            return;
        }

        // The scale that fits the text is capped at preferredScale, then floored at the smaller of
        // preferredScale and 0.65; text 200 px wide in width 100 with preference 1.0 gives 0.5,
        // raised to 0.65.
        float scale = Math.min(preferredScale, (float) width / Math.max(1, font.m_92895_(text)));
        scale = Math.max(Math.min(preferredScale, 0.65F), scale);
        int budget = (int) Math.floor(width / scale);
        if (font.m_92895_(text) > budget) {
            // If not even the ellipsis fits in the scaled budget, nothing is drawn.
            if (budget < font.m_92895_(("\u2026"))) {
                return;
            }
            text = font.m_92834_(text, Math.max(0, budget - font.m_92895_("\u2026"))) + "\u2026";
        }

        float offset = centered ? Math.max(0.0F, (width - font.m_92895_(text) * scale) / 2.0F) : 0.0F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + offset, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(font, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }
}
