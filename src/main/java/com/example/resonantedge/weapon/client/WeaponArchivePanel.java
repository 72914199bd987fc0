/*
 * draw blits a prebuilt panel texture, while row and heading paint stone slabs from filled
 * rectangles. Both painted shapes are built on slab, which rounds the corners with a circular
 * inset. Rows add hashed speckles, headings add carved notches at each end, and diamond draws a
 * small marker.
 */
package com.example.resonantedge.weapon.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Round-cornered stone panels drawn for the weapon archive. */
final class WeaponArchivePanel {
    private WeaponArchivePanel() {
    }

    private static final ResourceLocation SKILLS =
        ResourceLocation.fromNamespaceAndPath("resonantedge",
            "textures/gui/weapon_archive/skills.png");
    private static final ResourceLocation GROWTH =
        ResourceLocation.fromNamespaceAndPath("resonantedge",
            "textures/gui/weapon_archive/growth.png");

    static void draw(final GuiGraphics g, final int x, final int y,
            final int w, final int h) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // Only a width of exactly 166 selects the skills texture, and any other width gets the
        // growth texture. The image is drawn 3 px up and left of (x,y), 9 px wider and 10 px
        // taller than w by h, and blending is on only for this draw.
        g.m_280163_(w == 166 ? SKILLS : GROWTH, x - 3, y - 3, 0.0F, 0.0F, w + 9, h + 10, w + 9, h + 10);
        RenderSystem.disableBlend();
    }

    private static void endCarving(final GuiGraphics g, final int x, final int y, final int direction) {
        // Draws a four-column wedge. Column 0 spans y-3 to y+4, seven pixels, and each step
        // shrinks it by two, down to one pixel at column 3. A lighter edge sits one pixel further
        // in the given direction, where 1 steps right and -1 steps left.
        for (int i = 0; i < 4; i++) {
            final int px = x + direction * i;
            g.m_280509_(px, y - 3 + i, px + 1, y + 4 - i, 0xFF141718);
            g.m_280509_(px + direction, y - 2 + i, px + direction + 1, y + 4 - i, 0xFF6D6A65);
        }
    }

    /**
     * Draws a plus-shaped diamond five pixels across, centred on (x,y), with a highlight pixel
     * just above the centre.
     */
    static void diamond(final GuiGraphics g, final int x, final int y, final int color) {
        g.m_280509_(x, y - 2, x + 1, y + 3, color);
        g.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        g.m_280509_(x - 2, y, x + 3, y + 1, color);
        g.m_280509_(x, y - 1, x + 1, y, 0xFFE2C8F4);
    }

    static void row(final GuiGraphics g, final int x, final int y, final int w,
            final int h, final boolean hover) {
        // The dark slab shifted down one pixel is a drop shadow under the rim and face drawn after
        // it; each later fill covers the earlier ones, so the order matters.
        slab(g, x, y + 1, w, h, 5, 0xFF101314);
        slab(g, x, y, w, h - 1, 5, hover ? 0xFF777069 : 0xFF4C4C48);
        slab(g, x + 1, y + 1, w - 2, h - 3, 4, hover ? 0xFF2D2B30 : 0xFF252728);
        g.m_280509_(x + 4, y + 1, x + w - 4, y + 2, hover ? 0xFFAAA093 : 0xFF66655F);
        // The speckle count is one per 100 px² of area, up to 96; a 200 by 20 row gives 40.
        // Positions come from hashing the index, so the pattern is the same every frame. floorMod
        // by w-8 and h-8 needs w and h above 8 whenever the loop runs.
        for (int i = 0; i < Math.min(96L, (long) w * h / 100L); i++) {
            final int px = 4 + Math.floorMod(hash(i, 17), w - 8);
            final int py = 4 + Math.floorMod(hash(i, 23), h - 8);
            pixel(g, x + px, y + py, 1, hover ? 0xFF37333B : 0xFF2B2D2E);
        }
        g.m_280509_(x + 4, y + h - 3, x + w - 4, y + h - 2, 0xFF16191A);
    }

    static void heading(final GuiGraphics g, final int x, final int y,
            final int w, final int h) {
        // Three nested slabs with cuts 7, 6 and 4 give a dark outline, a light rim and a dark
        // face. The carvings sit at mid-height, 6 px and 7 px in from the sides, and they face
        // inward.
        slab(g, x, y, w, h, 7, 0xFF151717);
        slab(g, x + 1, y + 1, w - 2, h - 2, 6, 0xFF8B877D);
        slab(g, x + 3, y + 3, w - 6, h - 6, 4, 0xFF262829);
        g.m_280509_(x + 7, y + 2, x + w - 7, y + 3, 0xFFB1AA9B);
        endCarving(g, x + 6, y + h / 2, 1);
        endCarving(g, x + w - 7, y + h / 2, -1);
    }

    private static void slab(final GuiGraphics g, final int x, final int y,
            final int w, final int h, final int cut, final int color) {
        // For corner row i, the inset is how far a circle of radius cut lies from the edge at the
        // centre of that row, rounded up; cut 5 gives insets 3, 2, 1, 1, 1. The same insets mirror
        // onto the bottom rows, and one fill then covers the straight middle.
        for (int i = 0; i < cut; i++) {
            final int inset = (int) Math.ceil(cut
                - Math.sqrt(cut * cut - (cut - i - 0.5) * (cut - i - 0.5)));
            g.m_280509_(x + inset, y + i, x + w - inset, y + i + 1, color);
            g.m_280509_(x + inset, y + h - i - 1, x + w - inset, y + h - i, color);
        }
        g.m_280509_(x, y + cut, x + w, y + h - cut, color);
    }

    private static void pixel(final GuiGraphics g, final int x, final int y,
            final int size, final int color) {
        g.m_280509_(x, y, x + size, y + size, color);
    }

    /**
     * Mixes the integers with multiplication that wraps around. The same (x, y) always gives the
     * same result, which can be negative, so the caller reduces it with floorMod.
     */
    private static int hash(final int x, final int y) {
        int n = x * 374761393 + y * 668265263;
        n = (n ^ (n >>> 13)) * 1274126177;
        return n ^ (n >>> 16);
    }
}
