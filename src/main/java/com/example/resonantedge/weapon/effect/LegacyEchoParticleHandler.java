/*
 * Draws the echo soul on the client in two forms, both built from the SOUL_FRAMES pixel art.
 * renderSoulEmblem paints it as one-pixel rectangles, and render draws it beside a held weapon.
 * render gathers one color per echo the weapon carries and splits game time into 140-tick cycles.
 * The cycle number picks both the color and the path seed. For the first 70 ticks of each cycle,
 * render places a head and six lagging trail points along soulPosition's closed path. All vertices
 * are written already transformed by the pose matrix.
 */
package com.example.resonantedge.weapon.effect;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a single pixel-art soul that circles held weapons carrying legacy echoes,
 * followed by a short fading trail.
 */
public final class LegacyEchoParticleHandler {
    private LegacyEchoParticleHandler() {
    }

    /**
     * Holds four 10-by-10 frames that differ only in their top three rows. Cells marked '.' are
     * skipped. 'w', 'c' and 'm' lighten the color toward white by 0.93, 0.58 and 0.22, and every
     * other character gets 0.02. Both renderers decode the letters the same way, so any letter
     * change must be made in both.
     */
    private static final String[][] SOUL_FRAMES = new String[][]{
            {
                    "......o...",
                    ".....oo...",
                    "....omo...",
                    "..oomco...",
                    ".omcccco..",
                    "omccwwcmo.",
                    "omcwwwccmo",
                    ".omccwccmo",
                    "..omccmmo.",
                    "...oooo..."
            },
            {
                    "....o.....",
                    "....oo....",
                    "....omo...",
                    "..oomco...",
                    ".omcccco..",
                    "omccwwcmo.",
                    "omcwwwccmo",
                    ".omccwccmo",
                    "..omccmmo.",
                    "...oooo..."
            },
            {
                    "...o......",
                    "...oo.....",
                    "...ommo...",
                    "..omcco...",
                    ".omcccco..",
                    "omccwwcmo.",
                    "omcwwwccmo",
                    ".omccwccmo",
                    "..omccmmo.",
                    "...oooo..."
            },
            {
                    ".....o....",
                    "....oo....",
                    "...ommo...",
                    "..omcco...",
                    ".omcccco..",
                    "omccwwcmo.",
                    "omcwwwccmo",
                    ".omccwccmo",
                    "..omccmmo.",
                    "...oooo..."
            }
    };

    /** Draws the compact HUD sprite with the same small-matrix palette. */
    public static void renderSoulEmblem(GuiGraphics g, int x, int y, int color, double seconds) {
        // seconds * 20 / 3 steps one frame per three twentieths of a second. For example, seconds
        // = 1.0 gives 6, and floorMod(6, 4) selects frame 2. floorMod also keeps negative seconds
        // in range.
        String[] frame = SOUL_FRAMES[Math.floorMod((int) (seconds * 20.0 / 3.0), SOUL_FRAMES.length)];
        for (int row = 0; row < frame.length; row++) {
            for (int col = 0; col < frame[row].length(); col++) {
                char c = frame[row].charAt(col);
                if (c == '.') continue;
                float pale = c == 'w' ? 0.93F : c == 'c' ? 0.58F : c == 'm' ? 0.22F : 0.02F;
                // Each channel is blended from the base color toward 255. A base red of 128 under
                // 'c' (0.58) gives 147.9 + 53.76, which truncates to 201.
                int r = (int) (255.0F * pale + ((color >> 16) & 0xFF) * (1.0F - pale));
                int gr = (int) (255.0F * pale + ((color >> 8) & 0xFF) * (1.0F - pale));
                int b = (int) (255.0F * pale + (color & 0xFF) * (1.0F - pale));
                int alpha = c == 'o' ? 158 : c == 'm' ? 209 : 245;
                // Each cell fills the 1x1 rectangle at (x + col, y + row), with its color packed
                // as ARGB.
                g.m_280509_(x + col, y + row, x + col + 1, y + row + 1,
                        (alpha << 24) | (r << 16) | (gr << 8) | b);
            }
        }
    }

    public static void render(ItemStack stack, ItemDisplayContext mode, PoseStack pose, MultiBufferSource source) {
        if (mode != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && mode != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                && mode != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                && mode != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !WeaponManager.isWeapon(stack)) return;

        WeaponData data = WeaponManager.getWeaponData(stack);
        if (data == null) return;
        List<Vector3f> colors = getEchoColors(data);
        if (colors.isEmpty()) return;

        double ageTicks = mc.f_91073_.m_46467_() + mc.m_91296_();
        double phase = ageTicks % 140.0;
        // The soul is visible only during the first half of each 140-tick cycle.
        if (phase >= 70.0) return;
        // The color advances one list entry per cycle, so cycle 5 with three echoes uses index 2.
        int colorIndex = (int) (((long) (ageTicks / 140.0)) % colors.size());
        Vector3f color = colors.get(colorIndex);

        // One instanceof test guards both this m_109911_ call and the m_109912_ call at the end. A
        // BufferSource therefore gets both calls, and any other source gets neither.
        if (source instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109911_();
        }

        VertexConsumer consumer = source.m_6299_(LegacySoulRenderType.SOUL);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        long cycle = (long) (ageTicks / 140.0);
        // Golden-angle step so each cycle follows a different path.
        double seed = cycle * 2.399963229728653;

        // Segment 0 is the soul itself; higher segments trail behind it.
        for (int segment = 6; segment >= 0; segment--) {
            // Counting down draws the tail first and the head last. Each segment lags 1.4 ticks
            // behind the previous one over a 60-tick pass. At phase 30 the head sits at progress
            // 0.5 and segment 6 at (30 - 8.4) / 60 = 0.36. The head finishes at phase 60, so from
            // 60 to 70 only trail points still below 1.0 are drawn, ending at phase 68.4.
            double progress = (phase - segment * 1.4) / 60.0;
            if (progress < 0.0 || progress > 1.0) continue;

            Vector3f point = soulPosition(progress, seed);
            // The fade ramps in over the first twelfth of the path and out over the last twelfth,
            // peaking at 0.8. At progress 0.04 it is 0.8 * 0.48 = 0.384.
            float fade = 0.8F * (float) Math.min(1.0, Math.min(progress * 12.0, (1.0 - progress) * 12.0));
            if (segment == 0) {
                drawSoulFlame(consumer, matrix, point, color, fade, ageTicks);
            } else {
                // taper shrinks size and opacity toward the tail, from 6/7 at segment 1 down to
                // 1/7 at segment 6.
                float taper = 1.0F - segment / 7.0F;
                // Slight alpha flicker along the trail.
                float sparkle = (float) (0.8 + 0.2 * Math.sin(ageTicks * 0.28 + segment * 1.8));
                // A wide, faint tinted ellipse sits under a smaller core. The core's color is
                // moved 65% toward white, and its opacity carries the sparkle.
                softWisp(consumer, matrix, point, 0.0F, 0.0F, 0.013F * taper, 0.013F * taper,
                        color.x(), color.y(), color.z(), fade * taper * 0.25F);
                softWisp(consumer, matrix, point, 0.0F, 0.0F, 0.006F + taper * 0.003F, 0.006F + taper * 0.003F,
                        0.65F + color.x() * 0.35F, 0.65F + color.y() * 0.35F, 0.65F + color.z() * 0.35F,
                        fade * taper * sparkle * 0.9F);
            }
        }

        if (source instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(LegacySoulRenderType.SOUL);
        }
    }

    /**
     * Draws the head as a faint halo about 0.074 in radius, followed by one quad per non-'.'
     * sprite cell. Each cell is 0.014 pose-scaled units wide, centered on the transformed point.
     */
    private static void drawSoulFlame(VertexConsumer consumer, Matrix4f pose, Vector3f p,
                                      Vector3f color, float alpha, double ageTicks) {
        softWisp(consumer, pose, p, 0, 0, 0.073F, 0.075F, color.x(), color.y(), color.z(), alpha * 0.09F);

        Vector3f screen = pose.transformPosition(new Vector3f(p));
        Vector3f right = pose.transformDirection(new Vector3f(1F, 0F, 0F));
        Vector3f up = pose.transformDirection(new Vector3f(0F, 1F, 0F));
        // unit averages how far the pose stretches the x and y axes, so the sizes given here scale
        // with the matrix.
        float unit = (right.length() + up.length()) * 0.5F;
        float pS = 0.014F * unit;
        String[] sprite = SOUL_FRAMES[(int) Math.floor(ageTicks / 3.0) % SOUL_FRAMES.length];

        for (int row = 0; row < sprite.length; row++) {
            for (int col = 0; col < sprite[row].length(); col++) {
                char cell = sprite[row].charAt(col);
                if (cell == '.') continue;
                float pale = cell == 'w' ? 0.93F : cell == 'c' ? 0.58F : cell == 'm' ? 0.22F : 0.02F;
                float pixelAlpha = alpha * (cell == 'o' ? 0.62F : cell == 'm' ? 0.82F : 0.96F);
                int drift = 0;
                // col - 5 centers the ten columns on the point. 4 - row puts row 0 at +4 cells and
                // row 9 at -5 cells, so the first sprite row ends up at the highest y.
                float x0 = screen.x + (col - 5 + drift) * pS;
                float y0 = screen.y + (4 - row) * pS;
                float red = pale + color.x() * (1F - pale);
                float green = pale + color.y() * (1F - pale);
                float blue = pale + color.z() * (1F - pale);
                // Writes each cell's four corners in order around the square, all at the
                // transformed point's z.
                consumer.m_5483_(x0, y0, screen.z).m_85950_(red, green, blue, pixelAlpha).m_5752_();
                consumer.m_5483_(x0 + pS, y0, screen.z).m_85950_(red, green, blue, pixelAlpha).m_5752_();
                consumer.m_5483_(x0 + pS, y0 + pS, screen.z).m_85950_(red, green, blue, pixelAlpha).m_5752_();
                consumer.m_5483_(x0, y0 + pS, screen.z).m_85950_(red, green, blue, pixelAlpha).m_5752_();
            }
        }
    }

    /** Small screen-space ellipse with faded concentric bands. */
    private static void softWisp(VertexConsumer consumer, Matrix4f pose, Vector3f center,
                                 float screenX, float screenY, float radiusX, float radiusY,
                                 float r, float g, float b, float alpha) {
        // screenX and screenY shift the center in the same pose-scaled units as the radii, and
        // both callers pass 0.
        Vector3f screen = pose.transformPosition(new Vector3f(center));
        Vector3f right = pose.transformDirection(new Vector3f(1F, 0F, 0F));
        Vector3f up = pose.transformDirection(new Vector3f(0F, 1F, 0F));
        float unit = (right.length() + up.length()) * 0.5F;
        float x = screen.x + screenX * unit;
        float y = screen.y + screenY * unit;
        // Draws three rings of sixteen quads each, which is 48 quads or 192 vertices per call.
        int rings = 3;
        int sides = 16;

        for (int ring = 0; ring < rings; ring++) {
            float inner = ring / (float) rings;
            float outer = (ring + 1) / (float) rings;
            // Opacity falls with the square of the distance from the center. At the ring edges it
            // is 1, 4/9, 1/9 and then 0 of alpha, so the rim is fully transparent.
            float innerAlpha = alpha * (1F - inner) * (1F - inner);
            float outerAlpha = alpha * (1F - outer) * (1F - outer);

            for (int side = 0; side < sides; side++) {
                // Each side spans pi/8, so exactly sixteen sides close the circle, and sides and
                // this step must change together.
                double a0 = side * Math.PI / 8.0;
                double a1 = (side + 1) * Math.PI / 8.0;
                float dx0 = (float) Math.cos(a0) * radiusX * unit;
                float dy0 = (float) Math.sin(a0) * radiusY * unit;
                float dx1 = (float) Math.cos(a1) * radiusX * unit;
                float dy1 = (float) Math.sin(a1) * radiusY * unit;

                consumer.m_5483_(x + dx0 * inner, y + dy0 * inner, screen.z)
                        .m_85950_(r, g, b, innerAlpha).m_5752_();
                consumer.m_5483_(x + dx0 * outer, y + dy0 * outer, screen.z)
                        .m_85950_(r, g, b, outerAlpha).m_5752_();
                consumer.m_5483_(x + dx1 * outer, y + dy1 * outer, screen.z)
                        .m_85950_(r, g, b, outerAlpha).m_5752_();
                consumer.m_5483_(x + dx1 * inner, y + dy1 * inner, screen.z)
                        .m_85950_(r, g, b, innerAlpha).m_5752_();
            }
        }
    }

    /**
     * Lissajous-like closed path. A single strand travels around this shape;
     * trail points come from previous time rather than from a point cloud.
     */
    private static Vector3f soulPosition(double phase, double seed) {
        double a = phase * Math.PI * 2.0;
        // A small phase wobble makes this less of a simple loop while staying
        // single-stranded and readable.
        double b = seed + a + 0.18 * (Math.sin(a + seed) - Math.sin(seed));
        // The wobble in b is zero at a = 0 and at a = 2 pi, and every a-dependent radius term
        // repeats within 2 pi. Progress 0 and progress 1 therefore land on the same point. The
        // radius stays within 0.18 ± 0.059.
        double radius = 0.18
                + 0.025 * Math.sin(seed * 1.7)
                + 0.022 * Math.sin(2.0 * a + seed)
                + 0.012 * Math.sin(3.0 * a - seed);
        // A seeded tilt varies the loop from cycle to cycle while preserving
        // a closed loop.
        double tilt = 0.45 * Math.sin(seed * 0.7);
        double x0 = Math.cos(b) * radius;
        double y0 = Math.sin(b) * radius;
        double ry = 0.055 * Math.sin(2.0 * a + seed * 1.3);
        double tx = ry * Math.cos(tilt) - y0 * Math.sin(tilt);
        double ty = ry * Math.sin(tilt) + y0 * Math.cos(tilt);
        // Raised, seeded center.
        double center = 0.61 + 0.085 * Math.sin(seed * 1.1);
        // The 1/sqrt(2) mix turns x0 and tx by 45 degrees into x and y, around a center between
        // 0.525 and 0.695. z stays near 0.5, offset by ty.
        return new Vector3f((float) (center + (tx + x0) / Math.sqrt(2.0)),
                (float) (center + (tx - x0) / Math.sqrt(2.0)),
                (float) (0.50 + ty));
    }

    /**
     * Colors are added in a fixed echo order, one per echo carried, and that order decides which
     * cycle shows which echo. An empty list makes render return early.
     */
    private static List<Vector3f> getEchoColors(WeaponData data) {
        List<Vector3f> colors = new ArrayList<>();
        if (LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.WOOD_ECHO)) colors.add(rgb(0xAA, 0x91, 0x46));
        if (LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.STONE_ECHO)) colors.add(rgb(0x91, 0x91, 0x9B));
        if (LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.IRON_ECHO)) colors.add(rgb(0xDC, 0xE1, 0xEB));
        if (LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.GOLD_ECHO)) colors.add(rgb(0xFF, 0xCD, 0x37));
        if (LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.DIAMOND_ECHO)) colors.add(rgb(0x46, 0xEB, 0xEB));
        if (LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.NETHERITE_ECHO)) colors.add(rgb(0x82, 0x37, 0x73));
        return colors;
    }

    /**
     * Converts 0-255 channels to the 0-1 floats used for vertex colors, so 0xFF becomes 1.0.
     */
    private static Vector3f rgb(int r, int g, int b) {
        return new Vector3f(r / 255.0F, g / 255.0F, b / 255.0F);
    }
}
