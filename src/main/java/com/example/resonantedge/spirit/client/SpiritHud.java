/*
 * Draws a client-side spirit bar above the hunger row, with a numeric readout, three tier dots
 * that flare briefly when a new hundred is reached, a glow that slides along the bar when the
 * value jumps, and a darkened screen edge when spirit is at or below 25. Each frame Forge calls
 * onRenderGuiPre, which clears hudRenderedThisFrame and paints the edge fog. Then the first of
 * onRenderGui, renderOverChat or renderOverChatHistory to run draws the HUD and sets the flag, so
 * the others skip. renderSpiritHud reads the value from SpiritSystem, passes it to
 * detectSpiritChange, and draws in a fixed order: track, fill, glow, ticks, frame, text, dots.
 * Static fields carry state between frames: the last value, the glow endpoints and start time, the
 * flame start times, the lit dot count and the tracked player.
 */
package com.example.resonantedge.spirit.client;

import com.example.resonantedge.spirit.SpiritSystem;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD SPIRIT:
 * (1) Màu theo từng cấp:
 *     - 0–100: cyan
 *     - 100–200: blue
 *     - 200–300: purple
 * (2) Glow ngắn chạy trên thanh khi spirit thay đổi.
 * (3) 3 chấm tròn (cách đều) + KHI SPIRIT ĐẠT MỐC (100 | 200 | 300) → thắp lửa 0.7s (không loop).
 */
@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpiritHud {
    public static final int HOTBAR_GAP = 8;                     // khoảng cách Spirit HUD so với hotbar
    public static final int SPIRIT_GAP = 8;                     // khoảng cách giữa Spirit HUD và parry HUD
    public static final int PARRY_GAP = 8;                      // khoảng cách giữa parry HUD và mana HUD
    public static final int PARRY_WIDTH = 42;
    public static final int PARRY_HEIGHT = 42;

    /**
     * Each 100-point tier spans the whole width, so at 100 px one spirit point is one pixel
     * column.
     */
    public static final int BAR_WIDTH = 100;
    /**
     * With 5 rows, getSharpBarInset trims 2 px on the first and last rows and 1 px on the next
     * ones in, so only the middle row runs full width.
     */
    public static final int BAR_HEIGHT = 5;

    /**
     * Only used halved: barX centres the bar on the midpoint of an 81 px span that ends at the
     * hotbar's right edge.
     */
    private static final int HUNGER_BAR_WIDTH = 81; // bề rộng icon/thanh hunger vanilla
    public static final int SPIRIT_OFFSET_Y = 3;                // khoảng cách giữa thanh spirit và hàng hunger

    /**
     * Khi oxygen bar xuất hiện, đẩy spirit HUD lên 12 px để không chồng lên bọt khí.
     */
    private static final int OXYGEN_HUD_OFFSET_Y = 12;

    /**
     * The text is drawn twice: first in TEXT_SHADOW shifted 1 px right and down, then in this
     * colour on top. The font's own shadow flag is passed as false.
     */
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int TEXT_SHADOW = 0xFF000000;

    /**
     * Lấy offset Y khi oxygen hiện.
     * Oxygen bar xuất hiện khi air_supply < max_air_supply.
     */
    public static int getOxygenHudOffsetY(Player player) {
        int air = player.m_20146_();
        int maxAir = player.m_6062_();

        // Example: on a 240 px high screen the bar moves from y 193 to 181 while this returns 12.
        return air < maxAir ? OXYGEN_HUD_OFFSET_Y : 0;
    }

    /**
     * Returns false at once when m_7500_ is true for the player. Otherwise a player who is not the
     * tracked one is always shown. The tracked player is shown only within HUD_INACTIVITY_TIMEOUT
     * ms of lastSpiritActivityTime, so the bar hides after 5 s with no change. renderSpiritHud
     * sets the tracked id before calling this, so the time check is the one that applies there.
     */
    public static boolean isHudVisible(Player player) {
        if (player.m_7500_()) return false;
        return !player.m_20148_().equals(spiritHudPlayerId) || (System.currentTimeMillis() - lastSpiritActivityTime < HUD_INACTIVITY_TIMEOUT);
    }

    // Palette
    private static final int COLOR_CYAN_START = 0xFF55FFFF;       // Bright Cyan
    /**
     * Each tier has a start and an end colour. drawLayerGradient blends between them by pixel
     * position, and the start colour also tints that tier's lit dot.
     */
    private static final int COLOR_CYAN_END = 0xFF33DDFF;         // Deeper Cyan
    private static final int COLOR_BLUE_START = 0xFF55CCFF;       // Light Sky Blue
    private static final int COLOR_BLUE_END = 0xFF5577FF;         // Medium Blue
    private static final int COLOR_PURPLE_START = 0xFF7755FF;     // Soft Violet
    private static final int COLOR_PURPLE_END = 0xFFAA55FF;       // Amethyst Purple
    /**
     * The 0xAA alpha lets the world show through the empty track. The same colour repaints the
     * chamfered corners after each fill.
     */
    private static final int COLOR_BACKGROUND = 0xAA222222; // Dark Grey

    /**
     * The outer frame is drawn before COLOR_BORDER_INNER, so the inner ring covers any pixels the
     * two share.
     */
    private static final int COLOR_BORDER_BASE = 0xFF151A35; // Very Dark Navy (outer)
    private static final int COLOR_BORDER_INNER = 0xFF273060; // Dark Navy (inner)

    /**
     * Low alpha, so the nine tick lines show over the fill without hiding it.
     */
    private static final int COLOR_DIVIDER = 0x66333333; // Soft Grey Divider

    // === 3 chấm tròn ===
    // Vị trí: phía trên thanh, y = barY - 2 - DOT_GAP
    // Mỗi chấm cách nhau 8px để không dính nhau
    private static final int DOT_RADIUS = 2;   // bán kính 2 (đường kính 5) để không bị lấp giữa khoảng cách
    /**
     * Dot centres sit 6 px above the bar top. With radius 2 they span barY - 8 to barY - 4, clear
     * of the outer frame at barY - 2.
     */
    private static final int DOT_GAP = 4;   // radius + 2 trước để không chồng
    private static final int COLOR_DOT_OFF = 0xFF444444; // xám tối
    /**
     * Drawn with radius DOT_RADIUS + 2 behind each lit dot.
     */
    private static final int COLOR_DOT_GLOW = 0x5533FFFF; // xanh nhạt (alpha thấp, dùng làm halo)
    // Lửa thắp 0.7 giây
    private static final long DOT_FLAME_DURATION = 700L;
    /**
     * A flame is 12 stacked 2 px slices. This height is scaled by the rise easing, and the width
     * follows a sine profile.
     */
    private static final int DOT_FLAME_HEIGHT = 6;   // chiều cao ngọn lửa (px)
    private static final int DOT_FLAME_WIDTH = 5;    // bề rộng tối đa lửa
    /**
     * The bottom slices blend red to orange and the upper ones orange to yellow.
     */
    private static final int COLOR_FLAME_RED = 0xFFFF2222;
    private static final int COLOR_FLAME_ORANGE = 0xFFFF7722;
    private static final int COLOR_FLAME_YELLOW = 0xFFFFDD55;

    // Bộ nhớ khung hình để phát hiện lần đầu đạt cấp của chính LOCAL PLAYER
    private static final long[] dotFlameStartTime = {-1L, -1L, -1L};
    /**
     * When the new count is higher than this one, each dot between the two counts gets a flame
     * start time.
     */
    private static int previousFilledLayers = 0; // số chấm đã sáng (0..3) lần poll trước

    // Spirit change glow: hiệu ứng ngắn khi speed/spirit thay đổi.
    // Đây là effect HUD client-side, không sửa logic Spirit thật.
    private static final long SPIRIT_CHANGE_DURATION = 450L;
    // Có thể chỉnh trong khoảng 0.6 - 1.0 nếu muốn mạnh/yếu hơn.
    private static final float SPIRIT_CHANGE_GLOW_POWER = 0.85F;
    // Độ rộng glow theo delta. 0.18 = khá gọn, không choáng mắt.
    private static final float SPIRIT_CHANGE_GLOW_WIDTH = 0.18F;
    // Delta nhỏ hơn ngưỡng này sẽ không tạo flash để tránh nhấp nháy liên tục khi speed đang dịch chuyển nhỏ.
    private static final double SPIRIT_CHANGE_MIN_DELTA = 1.0D;

    /**
     * A value of -1 means no glow is running. drawSpiritChangeGlow sets it back to -1 once
     * SPIRIT_CHANGE_DURATION has passed.
     */
    private static long spiritChangeStartTime = -1L;
    /**
     * The ends of the latest jump. The glow centre slides from the first to the second.
     */
    private static double spiritBeforeChange = 0.0D;
    private static double spiritAfterChange = 0.0D;

    // Vignette mệt xỉu theo spirit/speed:
    // chỉ hiện khi speed/spirit <= 25 và tối đa ở 0.
    // Không dùng blur, không che giữa.
    private static final double EXHAUSTION_FOG_THRESHOLD = 25.0D;

    // Mức mờ được dựng bằng các dải rectangle lớn, spirit càng thấp thì càng mạnh.
    private static final int EXHAUSTION_FOG_BANDS = 28;
    /**
     * Fog depth is the screen size divided by 7 (sides) or 6 (top and bottom), kept within 24..72
     * px.
     */
    private static final int EXHAUSTION_FOG_MAX_DEPTH = 72;
    /**
     * The alpha of the outermost band at full strength. Inner bands fade with the square of their
     * distance in.
     */
    private static final int EXHAUSTION_FOG_MAX_ALPHA = 105;
    /**
     * The strength floor at spirit 25, so the fog appears at a visible level instead of fading in
     * from zero.
     */
    private static final float EXHAUSTION_FOG_MIN_STRENGTH = 0.52F;

    // Phát hiện thay đổi speed/spirit để mới bắt đầu glow (tránh lặp lệnh)
    private static double previousSpirit = -1.0D;

    public static int getRightMargin() {
        return 0;
    }

    public static int getBottomMargin() {
        return 0;
    }

    /**
     * Half the screen width plus 91, which is the right edge of a 182 px span centred on the
     * screen. At w = 427 this gives 213 + 91 = 304.
     */
    private static int getHotbarRight(int w) {
        return (w / 2) + 9 * 10 + 1;
    }

    /**
     * Runs before the GUI each frame. It clears hudRenderedThisFrame so one draw path can paint
     * the HUD again, then paints the fog beneath the later GUI layers. With no player, or with
     * f_92062_ set, it returns after clearing the flag.
     */
    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        hudRenderedThisFrame = false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        double spirit = SpiritSystem.getSpirit(mc.f_91074_);
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        drawExhaustionFog(event.getGuiGraphics(), w, h, spirit);
        event.getGuiGraphics().m_280262_();
    }

    /**
     * Skipped while a ChatScreen is open; of the three entry points only renderOverChat draws in
     * that state. It is also skipped if another path already drew this frame.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        if (mc.f_91080_ instanceof ChatScreen) return;
        if (hudRenderedThisFrame) return;
        renderSpiritHud(event.getGuiGraphics(), mc, false);
        hudRenderedThisFrame = true;
    }

    /**
     * A public entry point that draws whatever screen is open. It disables the depth test and
     * pushes the m_280168_ stack with a (0, 0, 1000) offset, so the HUD paints over earlier
     * layers. Both are restored before the frame flag is set.
     */
    public static void renderOverChat(GuiGraphics guiGraphics) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        if (hudRenderedThisFrame) return;

        guiGraphics.m_280262_();
        RenderSystem.disableDepthTest();
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 1000.0F);
        renderSpiritHud(guiGraphics, mc, false);
        guiGraphics.m_280168_().m_85849_();
        guiGraphics.m_280262_();
        RenderSystem.enableDepthTest();

        hudRenderedThisFrame = true;
    }

    /**
     * The same wrapped drawing as renderOverChat, but it refuses while a ChatScreen is open.
     */
    public static void renderOverChatHistory(GuiGraphics guiGraphics) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        if (mc.f_91080_ instanceof ChatScreen) return;
        if (hudRenderedThisFrame) return;

        guiGraphics.m_280262_();
        RenderSystem.disableDepthTest();
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 1000.0F);
        renderSpiritHud(guiGraphics, mc, false);
        guiGraphics.m_280168_().m_85849_();
        guiGraphics.m_280262_();
        RenderSystem.enableDepthTest();

        hudRenderedThisFrame = true;
    }

    // === 2 MẢNG + 3 CHẤM ===
    private static void renderSpiritHud(GuiGraphics gg, Minecraft mc, boolean drawExhaustionEffect) {
        double spirit = SpiritSystem.getSpirit(mc.f_91074_);

        // Reset trạng thái theo dõi spirit khi đổi player client
        java.util.UUID currentPlayerId = mc.f_91074_.m_20148_();
        // A new UUID, including the first frame when the tracked id is still null, resets the
        // sentinel so detectSpiritChange seeds instead of reporting a jump. It also cancels any
        // glow and restarts the 5 s visibility window.
        if (!currentPlayerId.equals(spiritHudPlayerId)) {
            spiritHudPlayerId = currentPlayerId;
            previousSpirit = -1.0D;
            spiritChangeStartTime = -1L;
            lastSpiritActivityTime = System.currentTimeMillis();
        }

        // Phát hiện tăng/giảm để khởi tạo hiệu ứng.
        // Đặt trước hudVisible để spirit đổi nhanh vẫn có tín hiệu.
        detectSpiritChange(spirit);

        // When hidden, no bar, text or dots are drawn and previousFilledLayers stays as it was, so
        // a tier reached while hidden still flares on the next visible frame.
        if (!isHudVisible(mc.f_91074_)) {
            previousSpirit = spirit; // vẫn cập nhật để không bị phát hiện delta bất thường sau đó
            return;
        }

        previousSpirit = spirit;
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        // Làm mờ viền trước khi vẽ text/thanh.
        if (drawExhaustionEffect) {
            drawExhaustionFog(gg, w, h, spirit);
        }

        // Example: w = 427, h = 240, full air gives barX = 304 - 40 - 50 = 214 and barY = 240 - 39
        // - 5 - 3 = 193. With the oxygen offset barY becomes 181.
        int barX = getHotbarRight(w) - HUNGER_BAR_WIDTH / 2 - BAR_WIDTH / 2;
        int barY = h - 39 - BAR_HEIGHT - SPIRIT_OFFSET_Y - getOxygenHudOffsetY(mc.f_91074_);

        drawSharpBarBackground(gg, barX, barY);
        drawSpiritBar(gg, barX, barY, spirit);
        drawSpiritChangeGlow(gg, barX, barY);
        drawDividers(gg, barX, barY);
        drawAnimatedBorder(gg, barX, barY, spirit);

        // Rounded and clamped for display only, so 305.6 shows as 300 and -2 as 0. The fill, glow
        // and dots use the raw value.
        int spiritVal = (int) Math.round(spirit);
        spiritVal = Math.max(0, Math.min(spiritVal, 300));
        String text = spiritVal + " / 300";
        int tw = mc.f_91062_.m_92895_(text);
        // Centred over the bar. ty subtracts half of f_92710_ from barY + 2, the bar's middle row.
        int tx = barX + BAR_WIDTH / 2 - tw / 2;
        int ty = barY + 2 - mc.f_91062_.f_92710_ / 2;

        gg.m_280056_(mc.f_91062_, text, tx + 1, ty + 1, TEXT_SHADOW, false);
        gg.m_280056_(mc.f_91062_, text, tx, ty, TEXT_COLOR, false);

        // Số chấm đã sáng
        int filledLayers = (int) (spirit / 100.0);
        filledLayers = Math.max(0, Math.min(filledLayers, 3));

        // === Kích hoạt lửa khi CHỈ SỐ CỦA ĐÚNG NGƯỜI CHƠI NÀY vừa đạt mốc mới / tròn ===
        long now = System.currentTimeMillis();
        // Only rises ignite flames. Going from 0 to 3 in one frame stamps all three dots with the
        // same time. A drop only lowers the count, so the same dot flares again on its next rise.
        if (filledLayers > previousFilledLayers) {
            for (int i = previousFilledLayers; i < filledLayers; i++) {
                dotFlameStartTime[i] = now; // ghi nhận lần đầu chấm này sáng
            }
        }
        previousFilledLayers = filledLayers;

        // Vẽ 3 chấm (luôn hiển thị, không ẩn khi hết hiệu ứng)
        int dotsStrideStart = barX + 2 + 2; // lùi vào một chút so với viền
        int dotsY = barY - 2 - DOT_GAP;

        for (int i = 0; i < 3; i++) {
            int cx = dotsStrideStart + i * 8;
            boolean on = i < filledLayers;
            // A lit dot draws its flame first, then a translucent halo of radius 4, then the solid
            // dot, so the dot stays on top of its flame.
            if (!on) {
                drawCircle(gg, cx, dotsY, DOT_RADIUS, COLOR_DOT_OFF);
            } else {
                drawDotFlame(gg, cx, dotsY, i, getDotColor(i));
                drawCircle(gg, cx, dotsY, DOT_RADIUS + 2, COLOR_DOT_GLOW);
                drawCircle(gg, cx, dotsY, DOT_RADIUS, getDotColor(i));
            }
        }
    }

    /**
     * A negative previousSpirit marks an unseeded state, and the first reading only seeds it. A
     * change under 1 point, such as 50 to 50.4, keeps the HUD awake without a glow. A change of 1
     * or more, such as 50 to 47, also stores both ends and restarts the glow, replacing any glow
     * in progress.
     */
    private static void detectSpiritChange(double spirit) {
        if (previousSpirit < 0.0D) {
            previousSpirit = spirit;
            lastSpiritActivityTime = System.currentTimeMillis();
            return;
        }

        double delta = spirit - previousSpirit;

        // Hồi chậm mỗi tick rất nhỏ thì không bật hiệu ứng, tránh spam.
        if (Math.abs(delta) < SPIRIT_CHANGE_MIN_DELTA) {
            if (delta != 0.0D) {
                lastSpiritActivityTime = System.currentTimeMillis();
            }
            return;
        }

        lastSpiritActivityTime = System.currentTimeMillis();
        spiritBeforeChange = previousSpirit;
        spiritAfterChange = spirit;
        spiritChangeStartTime = System.currentTimeMillis();
    }

    /**
     * The glow slides from the old value to the new one within the current tier's scale. Example:
     * 40 to 90 at raw 0.5 gives ease 0.75, animated value 77.5, ratio 0.775 and centre barX +
     * 76.7. The half-width is 100 * 50 / 100 * 0.18 = 9, so columns 67 to 86 are tinted, with
     * alpha falling as the square of the distance from the centre.
     */
    private static void drawSpiritChangeGlow(GuiGraphics gg, int barX, int barY) {
        if (spiritChangeStartTime < 0L) return;

        long elapsed = System.currentTimeMillis() - spiritChangeStartTime;
        if (elapsed >= SPIRIT_CHANGE_DURATION) {
            spiritChangeStartTime = -1L;
            return;
        }
        // If the clock has moved backwards, the glow skips drawing but stays pending.
        if (elapsed < 0L) return;

        // Ease-out: đầu glow sáng rõ, sau đó tan nhanh.
        float raw = elapsed / (float) SPIRIT_CHANGE_DURATION;
        // Ease-out: half the time covers 75% of the distance.
        float ease = 1.0F - (1.0F - raw) * (1.0F - raw);

        // Điểm glow đi từ giá trị cũ sang giá trị mới.
        double animatedSpirit = spiritBeforeChange + (spiritAfterChange - spiritBeforeChange) * ease;
        animatedSpirit = Mth.m_14008_(animatedSpirit, 0.0D, 300.0D);

        float localRatio = getLayerFillRatio(animatedSpirit);
        // The position is measured within the current tier, so a glow that passes 100 jumps from
        // the right end back to the left, as the fill does.
        float glowCenter = barX + (BAR_WIDTH - 1) * localRatio;

        float fade;
        // Full strength for the first 70% (315 ms), then a linear fade to zero at 450 ms.
        if (raw < 0.7F) {
            fade = 1.0F;
        } else {
            fade = 1.0F - ((raw - 0.7F) / 0.3F);
        }
        fade = Mth.m_14036_(fade, 0.0F, 1.0F);

        double changeAmount = Math.abs(spiritAfterChange - spiritBeforeChange);
        float glowWidth = (float) (BAR_WIDTH * Math.min(changeAmount, 100.0D) / 100.0D * SPIRIT_CHANGE_GLOW_WIDTH);
        // The half-width is kept within 5..18 px. Any change of 100 or more hits the 18 px cap.
        glowWidth = Math.max(5.0F, Math.min(18.0F, glowWidth));

        int left = (int) Math.floor(glowCenter - glowWidth);
        int right = (int) Math.ceil(glowCenter + glowWidth);
        int glowColor = getSpiritChangeColor(animatedSpirit);

        for (int x = left; x <= right; x++) {
            float distance = Math.abs(x - glowCenter) / glowWidth;
            if (distance > 1.0F) continue;

            float intensity = 1.0F - distance;
            intensity = intensity * intensity * SPIRIT_CHANGE_GLOW_POWER * fade;
            int alpha = (int) (255.0F * intensity);
            if (alpha <= 0) continue;

            int color = (alpha << 24) | (glowColor & 0x00FFFFFF);
            int localX = x - barX;

            // Vẽ đúng trong phần bar sharp corner, không tràn ra ngoài viền.
            for (int y = 0; y < BAR_HEIGHT; y++) {
                // Each pixel is tested against the chamfer so the glow never lands on the cut
                // corners.
                if (!isInsideSharpBar(localX, y)) continue;
                gg.m_280509_(x, barY + y, x + 1, barY + y + 1, color);
            }
        }

        // Lõi sáng nhỏ ở giữa để tạo cảm giác “speed change” rõ hơn.
        float coreWidth = Math.max(1.5F, glowWidth * 0.22F);
        int coreLeft = (int) Math.floor(glowCenter - coreWidth);
        int coreRight = (int) Math.ceil(glowCenter + coreWidth);

        for (int x = coreLeft; x <= coreRight; x++) {
            float distance = Math.abs(x - glowCenter) / coreWidth;
            if (distance > 1.0F) continue;

            float intensity = (1.0F - distance) * fade;
            int alpha = (int) (180.0F * intensity);
            if (alpha <= 0) continue;

            int color = (alpha << 24) | 0x00FFFFFF;
            int localX = x - barX;

            for (int y = 0; y < BAR_HEIGHT; y++) {
                if (!isInsideSharpBar(localX, y)) continue;
                gg.m_280509_(x, barY + y, x + 1, barY + y + 1, color);
            }
        }
    }

    /**
     * Returns the position within the tier as a value from 0 to 1. Boundaries belong to the lower
     * tier, so 100 and 200 both give 1.0, 150 gives 0.5 and 0 gives 0.
     */
    private static float getLayerFillRatio(double spirit) {
        spirit = Mth.m_14008_(spirit, 0.0D, 300.0D);

        if (spirit <= 100.0D) {
            return (float) (spirit / 100.0D);
        }
        if (spirit <= 200.0D) {
            return (float) ((spirit - 100.0D) / 100.0D);
        }
        return (float) ((spirit - 200.0D) / 100.0D);
    }

    /**
     * Uses the same inclusive boundaries as getLayerFillRatio, so exactly 100 takes the cyan end
     * colour.
     */
    private static int getSpiritChangeColor(double spirit) {
        if (spirit <= 100.0D) return COLOR_CYAN_END;
        if (spirit <= 200.0D) return COLOR_BLUE_END;
        return COLOR_PURPLE_END;
    }

    /**
     * Paints the empty track row by row, each row trimmed at both ends by getSharpBarInset.
     */
    private static void drawSharpBarBackground(GuiGraphics gg, int barX, int barY) {
        for (int y = 0; y < BAR_HEIGHT; y++) {
            int inset = getSharpBarInset(y);
            gg.m_280509_(barX + inset, barY + y, barX + BAR_WIDTH - inset, barY + y + 1, COLOR_BACKGROUND);
        }
    }

    private static int getSharpBarInset(int y) {
        if (y == 0 || y == BAR_HEIGHT - 1) return 2;
        if (y == 1 || y == BAR_HEIGHT - 2) return 1;
        return 0;
    }

    /**
     * Tests a bar-local pixel against the same chamfer. Anything outside columns 0..99 or rows
     * 0..4 is outside.
     */
    private static boolean isInsideSharpBar(int x, int y) {
        if (x < 0 || x >= BAR_WIDTH || y < 0 || y >= BAR_HEIGHT) return false;
        int inset = getSharpBarInset(y);
        return x >= inset && x < BAR_WIDTH - inset;
    }

    /**
     * At most two layers are drawn: the lower tier at full width underneath and the upper tier
     * growing over it from the left. Example: 150 gives full cyan plus 50 px of blue, and 250
     * gives full blue plus 50 px of purple. At exactly 200 only the full blue layer is drawn, and
     * from 300 up only the full purple one.
     */
    private static void drawSpiritBar(GuiGraphics gg, int barX, int barY, double spirit) {
        spirit = Mth.m_14008_(spirit, 0.0D, 300.0D);

        if (spirit <= 100.0D) {
            drawLayerGradient(gg, barX, barY, spirit, 0, COLOR_CYAN_START, COLOR_CYAN_END);
            return;
        }

        if (spirit < 200.0D) {
            drawLayerGradient(gg, barX, barY, 100.0D, 0, COLOR_CYAN_START, COLOR_CYAN_END);
            drawLayerGradient(gg, barX, barY, spirit, 1, COLOR_BLUE_START, COLOR_BLUE_END);
            return;
        }

        if (spirit == 200.0D) {
            drawLayerGradient(gg, barX, barY, 200.0D, 1, COLOR_BLUE_START, COLOR_BLUE_END);
            return;
        }

        if (spirit < 300.0D) {
            drawLayerGradient(gg, barX, barY, 200.0D, 1, COLOR_BLUE_START, COLOR_BLUE_END);
            drawLayerGradient(gg, barX, barY, spirit, 2, COLOR_PURPLE_START, COLOR_PURPLE_END);
            return;
        }

        drawLayerGradient(gg, barX, barY, 300.0D, 2, COLOR_PURPLE_START, COLOR_PURPLE_END);
    }

    /**
     * Fills this level's share, spirit minus level * 100 kept within 0..100, from the left in 4 px
     * blocks. Each block's colour is taken at its midpoint across the full 99 px span, so a
     * partial fill shows only the start of the gradient. With a 50 px fill the last block samples
     * 49/99, about 0.49.
     */
    private static void drawLayerGradient(
            GuiGraphics gg,
            int barX,
            int barY,
            double spirit,
            int level,
            int startColor,
            int endColor
    ) {
        double localSpirit = spirit - level * 100.0D;
        localSpirit = Math.max(0.0D, Math.min(localSpirit, 100.0D));

        // Truncates, so less than one point of the level gives 0 px and nothing is drawn.
        int w = (int) (BAR_WIDTH * (localSpirit / 100.0D));
        if (w <= 0) return;

        int segmentWidth = 4;
        for (int x = 0; x < w; x += segmentWidth) {
            int end = Math.min(w, x + segmentWidth);
            float sampleX = x + (end - x) * 0.5F;
            float ratio = sampleX / Math.max(1.0F, BAR_WIDTH - 1.0F);
            int color = blendColor(startColor, endColor, ratio);
            gg.m_280509_(barX + x, barY, barX + end, barY + BAR_HEIGHT, color);
        }

        // The blocks are full rectangles, so the corners are repainted with the track colour
        // afterwards. Light rows at the top and dark rows at the bottom then add shading, inset to
        // follow the chamfer.
        clearSharpBarCorners(gg, barX, barY, w);
        drawBarRowOverlay(gg, barX, barY, w, 0, 2, 0x32FFFFFF);
        drawBarRowOverlay(gg, barX, barY, w, 1, 1, 0x18FFFFFF);
        drawBarRowOverlay(gg, barX, barY, w, BAR_HEIGHT - 2, 1, 0x16000000);
        drawBarRowOverlay(gg, barX, barY, w, BAR_HEIGHT - 1, 2, 0x28000000);
    }

    /**
     * The left corners are cleared whenever there is any fill, and the top and bottom strips are
     * only 1 px wide when w is 1. The right corners are cleared only at full width, since a
     * partial fill stops before them.
     */
    private static void clearSharpBarCorners(GuiGraphics gg, int barX, int barY, int w) {
        int topBottomCornerWidth = Math.min(2, w);
        if (topBottomCornerWidth > 0) {
            gg.m_280509_(barX, barY, barX + topBottomCornerWidth, barY + 1, COLOR_BACKGROUND);
            gg.m_280509_(barX, barY + BAR_HEIGHT - 1, barX + topBottomCornerWidth, barY + BAR_HEIGHT, COLOR_BACKGROUND);
        }

        if (w > 0) {
            gg.m_280509_(barX, barY + 1, barX + 1, barY + 2, COLOR_BACKGROUND);
            gg.m_280509_(barX, barY + BAR_HEIGHT - 2, barX + 1, barY + BAR_HEIGHT - 1, COLOR_BACKGROUND);
        }

        if (w >= BAR_WIDTH) {
            gg.m_280509_(barX + BAR_WIDTH - 2, barY, barX + BAR_WIDTH, barY + 1, COLOR_BACKGROUND);
            gg.m_280509_(barX + BAR_WIDTH - 1, barY + 1, barX + BAR_WIDTH, barY + 2, COLOR_BACKGROUND);
            gg.m_280509_(barX + BAR_WIDTH - 1, barY + BAR_HEIGHT - 2, barX + BAR_WIDTH, barY + BAR_HEIGHT - 1, COLOR_BACKGROUND);
            gg.m_280509_(barX + BAR_WIDTH - 2, barY + BAR_HEIGHT - 1, barX + BAR_WIDTH, barY + BAR_HEIGHT, COLOR_BACKGROUND);
        }
    }

    /**
     * The row runs from the inset to the fill end, or to BAR_WIDTH - inset when the fill is full.
     * Nothing is drawn when the fill is no wider than the inset, for example w = 2 with inset 2.
     */
    private static void drawBarRowOverlay(GuiGraphics gg, int barX, int barY, int w, int y, int inset, int color) {
        int startX = inset;
        int endX = w;
        if (w >= BAR_WIDTH) {
            endX = BAR_WIDTH - inset;
        }

        if (endX <= startX) return;
        gg.m_280509_(barX + startX, barY + y, barX + endX, barY + y + 1, color);
    }

    /**
     * Blends each channel linearly, with the ratio clamped to 0..1. The input alpha is dropped and
     * the result is always opaque, so callers OR in their own alpha afterwards. Example: the cyan
     * pair at 0.5 gives red 85 + (51 - 85) * 0.5 = 68.
     */
    private static int blendColor(int c1, int c2, float ratio) {
        ratio = Math.max(0.0F, Math.min(ratio, 1.0F));

        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;

        int r2 = (c2 >> 16) & 0xFF;
        int g2 = (c2 >> 8) & 0xFF;
        int b2 = c2 & 0xFF;

        int r = (int) (r1 + (r2 - r1) * ratio);
        int g = (int) (g1 + (g2 - g1) * ratio);
        int b = (int) (b1 + (b2 - b1) * ratio);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Draws the outer frame, then the inner one.
     */
    private static void drawAnimatedBorder(GuiGraphics gg, int barX, int barY, double spirit) {
        // Draw an 'Enchanting Outline' - extending from the barY by a few pixels
        drawBorderLine(gg, barX, barY, COLOR_BORDER_BASE);
        drawInnerBorderLine(gg, barX, barY, COLOR_BORDER_INNER);
    }

    /**
     * The outer frame runs 2 px above and below the bar. Stepped rectangles at each end reach up
     * to 3 px past the sides, following the chamfer.
     */
    private static void drawBorderLine(GuiGraphics gg, int barX, int barY, int color) {
        // Top & Bottom Border
        gg.m_280509_(barX + 3, barY - 2, barX + BAR_WIDTH - 3, barY - 1, color);
        gg.m_280509_(barX + 3, barY + BAR_HEIGHT + 1, barX + BAR_WIDTH - 3, barY + BAR_HEIGHT + 2, color);

        // Sharp corner segments
        // Top-Left
        gg.m_280509_(barX + 1, barY - 2, barX + 4, barY - 0, color);
        gg.m_280509_(barX - 1, barY - 2, barX + 2, barY + 1, color);
        gg.m_280509_(barX - 3, barY, barX + 1, barY + 3, color);

        // Bottom-Left
        gg.m_280509_(barX - 3, barY + 2, barX + 0, barY + BAR_HEIGHT - 2, color);
        gg.m_280509_(barX - 3, barY + BAR_HEIGHT - 3, barX + 1, barY + BAR_HEIGHT, color);
        gg.m_280509_(barX - 1, barY + BAR_HEIGHT - 1, barX + 2, barY + BAR_HEIGHT + 2, color);
        gg.m_280509_(barX + 1, barY + BAR_HEIGHT, barX + 4, barY + BAR_HEIGHT + 2, color);

        // Top-Right
        gg.m_280509_(barX + BAR_WIDTH - 4, barY - 2, barX + BAR_WIDTH - 1, barY - 0, color);
        gg.m_280509_(barX + BAR_WIDTH - 2, barY - 2, barX + BAR_WIDTH + 1, barY + 1, color);
        gg.m_280509_(barX + BAR_WIDTH - 1, barY, barX + BAR_WIDTH + 3, barY + 3, color);

        // Bottom-Right
        gg.m_280509_(barX + BAR_WIDTH, barY + 2, barX + BAR_WIDTH + 3, barY + BAR_HEIGHT - 2, color);
        gg.m_280509_(barX + BAR_WIDTH - 1, barY + BAR_HEIGHT - 3, barX + BAR_WIDTH + 3, barY + BAR_HEIGHT, color);
        gg.m_280509_(barX + BAR_WIDTH - 2, barY + BAR_HEIGHT - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 2, color);
        gg.m_280509_(barX + BAR_WIDTH - 4, barY + BAR_HEIGHT, barX + BAR_WIDTH - 1, barY + BAR_HEIGHT + 2, color);
    }

    /**
     * A one-pixel ring just outside the bar, with steps at all four corners.
     */
    private static void drawInnerBorderLine(GuiGraphics gg, int barX, int barY, int color) {
        // Subtle inner frame (2px inset)
        gg.m_280509_(barX + 2, barY - 1, barX + BAR_WIDTH - 2, barY - 0, color);
        gg.m_280509_(barX + 2, barY + BAR_HEIGHT, barX + BAR_WIDTH - 2, barY + BAR_HEIGHT + 1, color);
        gg.m_280509_(barX - 0, barY - 1, barX + 2, barY + 1, color);
        gg.m_280509_(barX - 1, barY - 0, barX + 1, barY + 2, color);
        gg.m_280509_(barX - 1, barY + 1, barX + 1, barY + BAR_HEIGHT - 1, color);
        gg.m_280509_(barX - 1, barY + BAR_HEIGHT - 2, barX + 1, barY + BAR_HEIGHT - 0, color);
        gg.m_280509_(barX - 0, barY + BAR_HEIGHT - 1, barX + 2, barY + BAR_HEIGHT + 1, color);

        // Top-Right & Bottom-Right inner corners
        gg.m_280509_(barX + BAR_WIDTH - 2, barY - 1, barX + BAR_WIDTH - 0, barY + 1, color);
        gg.m_280509_(barX + BAR_WIDTH - 1, barY - 0, barX + BAR_WIDTH + 1, barY + 2, color);
        gg.m_280509_(barX + BAR_WIDTH - 1, barY + 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT - 1, color);
        gg.m_280509_(barX + BAR_WIDTH - 1, barY + BAR_HEIGHT - 2, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT, color);
        gg.m_280509_(barX + BAR_WIDTH - 2, barY + BAR_HEIGHT - 1, barX + BAR_WIDTH - 0, barY + BAR_HEIGHT + 1, color);
    }

    /**
     * Nine 1 px ticks at each tenth of the width: barX + 10, barX + 20, up to barX + 90.
     */
    private static void drawDividers(GuiGraphics gg, int barX, int barY) {
        for (int i = 1; i < 10; i++) {
            int dx = barX + (BAR_WIDTH * i) / 10;
            gg.m_280509_(dx, barY, dx + 1, barY + BAR_HEIGHT, COLOR_DIVIDER);
        }
    }

    private static int getDotColor(int idx) {
        if (idx == 0) return COLOR_CYAN_START;
        if (idx == 1) return COLOR_BLUE_START;
        return COLOR_PURPLE_START;
    }

    // === Lửa vẽ thẳng, không dùng Matrix =====================================
    private static void drawDotFlame(GuiGraphics gg, int cx, int dotCenterY, int flameIndex, int finalDotColor) {
        long start = dotFlameStartTime[flameIndex];
        if (start < 0L) return;
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed < 0L) return;
        if (elapsed >= DOT_FLAME_DURATION) return;

        float t = elapsed / (float) DOT_FLAME_DURATION;         // 0..1
        float riseFactor = 1.0f - (1.0f - t) * (1.0f - t);      // ease
        // Full opacity until 65% of the time (455 ms), then a linear fade to zero.
        float fadeFactor = (t < 0.65f) ? 1.0f : 1.0f - ((t - 0.65f) / 0.35f);
        int segs = 12;

        for (int s = 0; s < segs; s++) {
            float sp = s / (float) (segs - 1);                  // 0..1 chiều cao
            float h = (DOT_FLAME_HEIGHT * riseFactor) * sp;
            // The width is 0 at the bottom and top slices and 5 px in the middle. The sway phase
            // changes with the time and the slice index.
            float w = (DOT_FLAME_WIDTH * (float) Math.sin(sp * Math.PI));
            float wave = (float) Math.sin(System.currentTimeMillis() * 0.035 + s * 1.7);
            // Lower slices sway more, up to 2 px on the bottom one.
            float xOff = wave * (1.0f - sp) * 2.0f;
            int x = Math.round(cx + xOff - w / 2f);
            int y = Math.round(dotCenterY + DOT_RADIUS - h);
            int wi = Math.max(1, Math.round(w));
            int hi = 2;
            int segColor;
            if (sp < 0.45f) segColor = blendColor(COLOR_FLAME_RED, COLOR_FLAME_ORANGE, sp / 0.45f);
            else segColor = blendColor(COLOR_FLAME_ORANGE, COLOR_FLAME_YELLOW, (sp - 0.45f) / 0.55f);

            // After 45% of the time (315 ms) each slice is blended toward the dot's colour,
            // reaching it at the end.
            if (t > 0.45f) {
                float mix = (t - 0.45f) / 0.55f;
                mix = Math.min(1f, mix);
                segColor = blendColor(segColor, finalDotColor, mix);
            }

            // Higher slices are up to 25% more transparent.
            int alpha = (int) (255 * fadeFactor * (1.0f - sp * 0.25f));
            segColor = (alpha << 24) | (segColor & 0x00FFFFFF);
            int glowAlpha = alpha / 3;
            int glowColor = (glowAlpha << 24) | (segColor & 0x00FFFFFF);

            gg.m_280509_(x - 1, y - 1, x + wi + 1, y + hi + 1, glowColor);
            gg.m_280509_(x, y, x + wi, y + hi, segColor);
        }

        int rootAlpha = (int) (220 * fadeFactor);
        int rootColor = (rootAlpha << 24) | 0x00FF2222;
        drawCircle(gg, cx, dotCenterY, DOT_RADIUS + 2, rootColor);
    }

    /**
     * Làm tối các cạnh màn hình dựa trên spirit hiện tại.
     *
     * Cách vẽ:
     *  - Dùng các dải rectangle lớn song song mép màn hình.
     *  - Hiệu ứng chỉ bật khi speed/spirit <= 25, mạnh dần khi về 0.
     */
    private static void drawExhaustionFog(GuiGraphics gg, int w, int h, double spirit) {
        // Example: spirit 10 gives a vanish ratio of 0.6 and a strength of 0.52 + 0.6 * 0.48 =
        // 0.808. The sine pulse then scales it by 0.94 to 1.0, with a period of about 7.2 s.
        if (spirit > EXHAUSTION_FOG_THRESHOLD) return;

        double clamped = Mth.m_14008_(spirit, 0.0D, EXHAUSTION_FOG_THRESHOLD);

        // 1.0 ở spirit = 0, 0.0 ở spirit = 25.
        float vanishRatio = (float) ((EXHAUSTION_FOG_THRESHOLD - clamped) / EXHAUSTION_FOG_THRESHOLD);

        // 0.52 spirit 25: còn rất mờ.
        // 1.00 spirit 0: tối mạnh nhất.
        float strength = EXHAUSTION_FOG_MIN_STRENGTH + vanishRatio * (1.0F - EXHAUSTION_FOG_MIN_STRENGTH);

        float pulse = 0.94F + 0.06F * (float) Math.sin(System.currentTimeMillis() / 1150.0D);
        strength *= pulse;

        // For w = 427 the side depth is 61 px, and from w = 504 up it is capped at 72.
        int xDepth = Math.min(EXHAUSTION_FOG_MAX_DEPTH, Math.max(24, w / 7));
        int yDepth = Math.min(EXHAUSTION_FOG_MAX_DEPTH, Math.max(24, h / 6));

        drawFogHorizontalEdges(gg, w, h, xDepth, strength);
        drawFogVerticalEdges(gg, w, h, yDepth, strength);
    }

    /**
     * Paints the left and right strips in 28 bands from the edge inward, mirrored on both sides.
     * Band 0 gets alpha 105 * strength, and inner bands fall off with the square of 1 - band / 28.
     */
    private static void drawFogHorizontalEdges(GuiGraphics gg, int w, int h, int xDepth, float strength) {
        for (int band = 0; band < EXHAUSTION_FOG_BANDS; band++) {
            int start = (xDepth * band) / EXHAUSTION_FOG_BANDS;
            int end = (xDepth * (band + 1)) / EXHAUSTION_FOG_BANDS;
            // When the depth is under 28, some bands would be empty. Forcing them to 1 px makes
            // them overlap neighbouring bands; for example at depth 24 bands 0 and 1 both cover
            // column 0.
            if (end <= start) end = start + 1;

            float progress = 1.0F - band / (float) EXHAUSTION_FOG_BANDS;
            progress *= progress;

            int alpha = (int) (EXHAUSTION_FOG_MAX_ALPHA * strength * progress);
            if (alpha <= 0) continue;

            int color = alpha << 24;
            gg.m_280509_(start, 0, Math.min(end, w), h, color);
            gg.m_280509_(Math.max(0, w - end), 0, Math.max(0, w - start), h, color);
        }
    }

    /**
     * Paints the top and bottom strips the same way. Screen corners are darkened by both passes.
     */
    private static void drawFogVerticalEdges(GuiGraphics gg, int w, int h, int yDepth, float strength) {
        for (int band = 0; band < EXHAUSTION_FOG_BANDS; band++) {
            int start = (yDepth * band) / EXHAUSTION_FOG_BANDS;
            int end = (yDepth * (band + 1)) / EXHAUSTION_FOG_BANDS;
            if (end <= start) end = start + 1;

            float progress = 1.0F - band / (float) EXHAUSTION_FOG_BANDS;
            progress *= progress;

            int alpha = (int) (EXHAUSTION_FOG_MAX_ALPHA * strength * progress);
            if (alpha <= 0) continue;

            int color = alpha << 24;
            gg.m_280509_(0, start, w, Math.min(end, h), color);
            gg.m_280509_(0, Math.max(0, h - end), w, Math.max(0, h - start), color);
        }
    }

    /**
     * Fills every pixel whose integer offset satisfies dx² + dy² <= r². Radius 2 gives 13 pixels,
     * 5 wide, and radius 4 gives 49.
     */
    private static void drawCircle(GuiGraphics gg, int cx, int cy, int r, int color) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                if (dx * dx + dy * dy <= r * r) {
                    gg.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
                }
            }
        }
    }

    /**
     * Reset whenever spirit changes or the tracked player changes. isHudVisible compares it to the
     * current time.
     */
    private static long lastSpiritActivityTime = 0;
    private static final long HUD_INACTIVITY_TIMEOUT = 5000;
    /**
     * Null until the first draw. isHudVisible always shows any player whose id differs from this
     * one.
     */
    private static java.util.UUID spiritHudPlayerId = null;

    /**
     * Set by whichever draw path runs first and cleared only in onRenderGuiPre, so the HUD is
     * drawn at most once between two Pre events.
     */
    private static boolean hudRenderedThisFrame = false;
}
