/*
 * Draws a rounded-rectangle parry gauge beside the right end of the hotbar after each GUI render.
 * The gauge fills clockwise from twelve o'clock as the cooldown reported by ParryClientSystem runs
 * down. onRenderGui turns that cooldown into a progress value in 0..1 and picks a color from
 * getParryColor. drawUniformRing then paints the ring row by row, asking getRingPixelColor and the
 * rounded-rectangle tests about each pixel. The key label from getParryKeyDisplay is scaled into
 * the ring's hollow center. The static fields previousReady and readyEffectStartTime carry state
 * between frames, so the ready sound and the expanding outline effect fire once for each change
 * into the ready state.
 */
package com.example.resonantedge.parry.client;

import com.example.resonantedge.parry.ParryClientSystem;
import com.example.resonantedge.parry.input.KeyInputHandler;
import com.example.resonantedge.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "resonantedge",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class ParryHud {

    /*
     * 予兆演出ゲージUI調整用
     * 0.8 = 80%サイズ
     * 1.0 = 100%サイズ
     */
    private static final float UI_SCALE = 0.8F;

    /*
     * 予兆演出 ゲージカラー
     */
    private static final int COLOR_PARRY_START = 0xFF2F6EAA;
    private static final int COLOR_PARRY_MIDDLE = 0xFF4CA8C8;
    private static final int COLOR_PARRY_READY = 0xFFE5FCFF;

    /**
     * Per-row brightness shift for the gauge band. The top row is lightened 10% toward white and
     * the bottom row darkened 8%, with rows in between blended linearly in getRingPixelColor.
     */
    private static final float TOP_HIGHLIGHT = 0.10F;
    private static final float BOTTOM_DARKEN = 0.08F;

    /*
     * ゲージ背景・境界線カラー
     */
    private static final int COLOR_RING_BORDER = 0xE0141C25;
    private static final int COLOR_RING_BACKGROUND = 0x55232D36;

    private static final int COLOR_RING_BORDER_READY = 0xE05E8596;
    private static final int COLOR_RING_BACKGROUND_READY = 0x66304855;

    /*
     * パリィキーテキストカラー
     */
    private static final int COLOR_TEXT = 0xFFC7D2DA;
    private static final int COLOR_TEXT_READY = 0xFFF2FDFF;

    private static final int COLOR_TEXT_SHADOW = 0x66000000;

    /*
     * パリィキーテキスト位置補正
     */
    private static final int KEY_TEXT_OFFSET_X = 1;
    private static final int KEY_TEXT_OFFSET_Y = 0;

    /*
     * 基準サイズ
     */
    private static final int BASE_RING_WIDTH = 30;
    private static final int BASE_RING_HEIGHT = 26;
    private static final int BASE_RING_CORNER_RADIUS = 6;

    private static final int BASE_RING_THICKNESS = 4;
    private static final int BASE_RING_BORDER = 2;

    /**
     * Each size getter scales its base by UI_SCALE, rounds, and floors at 1 so no layer vanishes.
     * At 0.8 the getters give width 24, height 21, radius 5, thickness 3 and border 2.
     */
    private static int getRingWidth() {
        return Math.max(1, Math.round(BASE_RING_WIDTH * UI_SCALE));
    }

    private static int getRingHeight() {
        return Math.max(1, Math.round(BASE_RING_HEIGHT * UI_SCALE));
    }

    private static int getRingCornerRadius() {
        return Math.max(1, Math.round(BASE_RING_CORNER_RADIUS * UI_SCALE));
    }

    private static int getRingThickness() {
        return Math.max(1, Math.round(BASE_RING_THICKNESS * UI_SCALE));
    }

    private static int getRingBorder() {
        return Math.max(1, Math.round(BASE_RING_BORDER * UI_SCALE));
    }

    private static final long READY_EFFECT_TIME = 300L;

    /**
     * previousReady is the ready state from the last frame. It is compared with the current state
     * to catch the moment the parry becomes ready.
     */
    private static boolean previousReady = false;
    /**
     * Start time of the running ready effect in milliseconds, or 0 when none is running.
     * drawReadyEffect sets it back to 0 once READY_EFFECT_TIME has passed.
     */
    private static long readyEffectStartTime = 0L;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91074_ == null) return;
        if (minecraft.f_91066_.f_92062_) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();

        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();

        /*
         * 配置内容:
         * ホットバー右端の外側
         */
        int anchorX = screenWidth / 2 + 91 + 8 - 9;
        int anchorY = screenHeight - 39 + 3;

        /*
         * ゲージ中心位置
         */
        // With anchorX = screenWidth / 2 + 90, the gauge centre lands at screenWidth / 2 + 111 and
        // screenHeight - 15. For example, a width of 427 gives x = 324.
        int centerX = anchorX + 18 + 3;
        int centerY = anchorY + 21;

        boolean isReady = ParryClientSystem.isParryReady();

        // Only the frame where isReady turns from false to true starts the effect timer and plays
        // the sound, so staying ready does not replay them.
        if (isReady && !previousReady) {
            readyEffectStartTime = System.currentTimeMillis();

            SimpleSoundInstance readySound = SimpleSoundInstance.m_119755_(
                    ModSounds.PARRY_READY.get(),
                    1.0F,
                    0.4F
            );

            minecraft.m_91106_().m_120367_(readySound);
        }

        // This is updated on every frame after the check, including frames that are not ready, so
        // the next false-to-true change is caught again.
        previousReady = isReady;

        float progress;

        if (isReady) {
            progress = 1.0F;
        } else {
            double cooldown = ParryClientSystem.getCooldownSeconds();
            double maxCooldown = ParryClientSystem.getCooldownDurationSeconds();
            // This is the fraction of the cooldown already elapsed. The 0.001 floor keeps a zero
            // duration from dividing by zero. For example, 1.5 seconds left of 3.0 gives 1 - 0.5 =
            // 0.5.
            progress = (float) (1.0 - cooldown / Math.max(0.001, maxCooldown));
        }

        progress = Mth.m_14036_(progress, 0.0F, 1.0F);

        int gaugeColor = getParryColor(progress);

        // The ring is drawn first, then the label in its hollow center, and the ready effect last,
        // so the effect's outlines lie on top.
        drawUniformRing(guiGraphics, centerX, centerY, progress, gaugeColor, isReady);
        String keyLabel = getParryKeyDisplay();
        drawKeyText(guiGraphics, minecraft, keyLabel, centerX, centerY, isReady);

        drawReadyEffect(guiGraphics, centerX, centerY, isReady);
    }

    /**
     * 角丸ゲージを、1行ごとに同じ色の区間へまとめて描画する。
     *
     * 判定順:
     * 外枠 → 進行ゲージ → 内枠 → 塗りなしキー表示部
     */
    private static void drawUniformRing(
            GuiGraphics guiGraphics,
            int centerX,
            int centerY,
            float progress,
            int gaugeColor,
            boolean isReady
    ) {
        int innerWidth = getRingWidth();
        int innerHeight = getRingHeight();
        int innerRadius = getRingCornerRadius();
        // The gauge band is one pixel thicker than the scaled ring thickness, which gives 4 at the
        // default scale.
        int gaugeThickness = getRingThickness() + 1;
        int strokeWidth = getRingBorder();

        // The outer box adds the ring thickness and both strokes to the inner size: 24 + 3 + 4 =
        // 31 wide and 21 + 3 + 4 = 28 tall. Its corner radius is 5 + 7 / 2 = 8.
        int outerWidth = innerWidth + getRingThickness() + strokeWidth * 2;
        int outerHeight = innerHeight + getRingThickness() + strokeWidth * 2;
        int outerRadius = innerRadius + (getRingThickness() + strokeWidth * 2) / 2;

        int trackColor = isReady ? COLOR_RING_BACKGROUND_READY : COLOR_RING_BACKGROUND;
        int outlineColor = isReady ? COLOR_RING_BORDER_READY : COLOR_RING_BORDER;

        int left = centerX - outerWidth / 2;
        int top = centerY - outerHeight / 2;

        // Each row is scanned left to right, and runs of one color are merged so a single
        // rectangle is drawn per run instead of per pixel.
        for (int y = 0; y < outerHeight; y++) {
            int spanStartX = -1;
            int spanColor = 0;

            // The loop runs one step past the last pixel. That step yields color 0, which flushes
            // the row's final run.
            for (int x = 0; x <= outerWidth; x++) {
                int pixelColor;

                if (x == outerWidth) {
                    pixelColor = 0;
                } else {
                    pixelColor = getRingPixelColor(
                            x,
                            y,
                            outerWidth,
                            outerHeight,
                            outerRadius,
                            strokeWidth,
                            gaugeThickness,
                            progress,
                            gaugeColor,
                            outlineColor,
                            trackColor
                    );
                }

                if (pixelColor != spanColor) {
                    // Color 0 marks an empty pixel, so a run is drawn only when it had a color.
                    // The run covers x from spanStartX up to, but not including, the current x,
                    // and is one row tall.
                    if (spanColor != 0 && spanStartX >= 0) {
                        guiGraphics.m_280509_(
                                left + spanStartX,
                                top + y,
                                left + x,
                                top + y + 1,
                                spanColor
                        );
                    }

                    spanColor = pixelColor;
                    spanStartX = pixelColor == 0 ? -1 : x;
                }
            }
        }
    }

    /**
     * Classifies a pixel using nested rounded rectangles shrunk by growing insets. Pixels outside
     * the outer shape are empty, the first strokeWidth pixels are outline, and the next
     * gaugeThickness pixels are the gauge band. Another strokeWidth of pixels forms the inner
     * outline, and what remains stays empty for the key label. At default sizes the insets are 2,
     * 6 and 8, which leaves a 15 by 12 hollow.
     */
    private static int getRingPixelColor(
            int x,
            int y,
            int outerWidth,
            int outerHeight,
            int outerRadius,
            int strokeWidth,
            int gaugeThickness,
            float progress,
            int gaugeColor,
            int outlineColor,
            int trackColor
    ) {
        if (!isInsideRoundedRectangle(x, y, outerWidth, outerHeight, outerRadius)) {
            return 0;
        }

        int afterOuterStroke = strokeWidth;

        if (!isInsideInsetRoundedRectangle(
                x,
                y,
                outerWidth,
                outerHeight,
                outerRadius,
                afterOuterStroke
        )) {
            return outlineColor;
        }

        int afterGauge = strokeWidth + gaugeThickness;

        if (!isInsideInsetRoundedRectangle(
                x,
                y,
                outerWidth,
                outerHeight,
                outerRadius,
                afterGauge
        )) {
            // Band pixels take the gauge color only where their angle falls within progress; all
            // other band pixels show trackColor.
            if (isGaugeProgressPixel(x, y, outerWidth, outerHeight, strokeWidth, progress)) {
                // verticalRatio runs from 0 on the top row to 1 on the bottom, and a one-row ring
                // uses 0.5 to avoid dividing by zero. With 28 rows, row 0 gets +0.10, row 27 gets
                // -0.08 and the middle about +0.01.
                float verticalRatio = outerHeight <= 1
                        ? 0.5F
                        : (float) y / (float) (outerHeight - 1);

                float lightDelta =
                        TOP_HIGHLIGHT * (1.0F - verticalRatio)
                                - BOTTOM_DARKEN * verticalRatio;

                return adjustBrightness(gaugeColor, lightDelta);
            }

            return trackColor;
        }

        int afterInnerStroke = strokeWidth + gaugeThickness + strokeWidth;

        if (!isInsideInsetRoundedRectangle(
                x,
                y,
                outerWidth,
                outerHeight,
                outerRadius,
                afterInnerStroke
        )) {
            return outlineColor;
        }

        return 0;
    }

    /**
     * progressを、ゲージ中心から見た角度へ変換する。
     * 0%は12時位置から開始し、時計回りに進む。
     */
    private static boolean isGaugeProgressPixel(
            int x,
            int y,
            int outerWidth,
            int outerHeight,
            int strokeWidth,
            float progress
    ) {
        // Empty and full progress are settled without angles, so a full gauge shows no seam and an
        // empty one lights no pixel.
        if (progress <= 0.0F) return false;
        if (progress >= 1.0F) return true;

        double centerX = (double) (outerWidth - 1) * 0.5D;
        double centerY = (double) (outerHeight - 1) * 0.5D;

        /*
         * 縦横の半径は、外枠の線幅分だけ内側にする。
         */
        double radiusX = Math.max(1.0D, centerX - (double) strokeWidth);
        double radiusY = Math.max(1.0D, centerY - (double) strokeWidth);

        // Dividing by each radius maps the 31 by 28 oval, with center (15, 13.5) and radii 13 and
        // 11.5, onto a unit circle before the angle is taken.
        double dx = ((double) x - centerX) / radiusX;
        double dy = ((double) y - centerY) / radiusY;

        /*
         * 12時方向を0度にするため (dx, -dy) でatan2を取る。
         * 画面座標系ではYが下向きなので、時計回りで角度が増える。
         */
        double angle = Math.atan2(dx, -dy);

        // atan2 returns -π..π, so adding 2π moves the left half to π..2π. Angles then run 0..2π
        // clockwise from the top.
        if (angle < 0.0D) {
            angle += Math.PI * 2.0D;
        }

        double sweep = angle / (Math.PI * 2.0D);

        // For example, a pixel straight right of center has angle π/2 and sweep 0.25, so it lights
        // once progress reaches 0.25. A pixel just left of the top has sweep near 1 and lights
        // last.
        return sweep <= progress;
    }

    /**
     * Tests the pixel against the outer shape shrunk by inset on every side, with the radius
     * reduced by the same inset but kept at least 1. It answers false everywhere once no width or
     * height remains. For the 31 by 28 ring, inset 8 gives a 15 by 12 box with radius 1.
     */
    private static boolean isInsideInsetRoundedRectangle(
            int x,
            int y,
            int outerWidth,
            int outerHeight,
            int outerRadius,
            int inset
    ) {
        int innerWidth = outerWidth - inset * 2;
        int innerHeight = outerHeight - inset * 2;

        if (innerWidth <= 0 || innerHeight <= 0) {
            return false;
        }

        int innerRadius = Math.max(1, outerRadius - inset);

        return isInsideRoundedRectangle(
                x - inset,
                y - inset,
                innerWidth,
                innerHeight,
                innerRadius
        );
    }

    /**
     * ピクセル座標と中心 (size - 1) / 2 との距離で、角丸矩形の内外を判定する。
     */
    private static boolean isInsideRoundedRectangle(
            int x,
            int y,
            int width,
            int height,
            int radius
    ) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        }

        // Pixel centers run from 0 to size - 1, so the half extents equal the center. The radius
        // is capped at the smaller half extent so corners never overlap.
        double centerX = (double) (width - 1) * 0.5D;
        double centerY = (double) (height - 1) * 0.5D;

        double halfWidth = centerX;
        double halfHeight = centerY;
        double safeRadius = Math.min(radius, Math.min(halfWidth, halfHeight));

        double dx = Math.abs((double) x - centerX);
        double dy = Math.abs((double) y - centerY);

        if (dx > halfWidth || dy > halfHeight) {
            return false;
        }

        if (dx <= halfWidth - safeRadius || dy <= halfHeight - safeRadius) {
            return true;
        }

        // Pixels outside both straight bands are measured from the center of their corner's
        // circle. With 31 by 28 and radius 8, pixel (3, 3) is 5 and 5 away, and 50 <= 64 puts it
        // inside. Pixel (2, 2) is 6 and 6 away, and 72 > 64 puts it outside.
        double cornerDx = dx - (halfWidth - safeRadius);
        double cornerDy = dy - (halfHeight - safeRadius);

        return cornerDx * cornerDx + cornerDy * cornerDy
                <= safeRadius * safeRadius;
    }

    /**
     * Draws the label centered on the gauge, shrunk to fit the hollow, with a dark copy drawn one
     * pixel offset underneath first.
     */
    private static void drawKeyText(
            GuiGraphics guiGraphics,
            Minecraft minecraft,
            String text,
            int centerX,
            int centerY,
            boolean isReady
    ) {
        // Both sizes are floored at 1 so the scale divisions below never divide by zero for an
        // empty label.
        int textWidth = Math.max(1, minecraft.f_91062_.m_92895_(text));
        int textHeight = Math.max(1, minecraft.f_91062_.f_92710_);

        /*
         * 角丸ゲージ内側に収める。
         * 内側空間から左右に少しだけ余白を残す。
         */
        int gaugeOuterWidth = getRingWidth() + getRingThickness() + getRingBorder() * 2;
        int gaugeOuterHeight = getRingHeight() + getRingThickness() + getRingBorder() * 2;
        int gaugeThickness = getRingThickness() + 1;
        // The text area starts 2 + 4 + 2 = 8 pixels in from each edge. With 2 pixels of padding
        // the limits are 31 - 16 - 2 = 13 wide and 28 - 16 - 2 = 10 tall, and neither limit goes
        // below 7.
        int textAreaInset = getRingBorder() + gaugeThickness + getRingBorder();
        int textAreaSafePadding = 2;

        int maxTextWidth = Math.max(7, gaugeOuterWidth - textAreaInset * 2 - textAreaSafePadding);
        int maxTextHeight = Math.max(7, gaugeOuterHeight - textAreaInset * 2 - textAreaSafePadding);

        float widthScale = (float) maxTextWidth / (float) textWidth;
        float heightScale = (float) maxTextHeight / (float) textHeight;

        // The label is only ever shrunk, never to less than 0.45. For example, a label 26 pixels
        // wide gets 13 / 26 = 0.5, while one wider than about 29 pixels stops at 0.45 and spills
        // past the hollow.
        float textScale = Math.min(1.0F, Math.min(widthScale, heightScale));
        textScale = Math.max(0.45F, textScale);

        int textColor = isReady ? COLOR_TEXT_READY : COLOR_TEXT;

        int shadowX = centerX + KEY_TEXT_OFFSET_X;
        int shadowY = centerY + KEY_TEXT_OFFSET_Y;

        guiGraphics.m_280168_().m_85836_();

        guiGraphics.m_280168_().m_252880_(shadowX, shadowY, 0.0F);
        guiGraphics.m_280168_().m_85841_(textScale, textScale, 1.0F);

        // Minus half the unscaled text size centers the label on the translated origin, so the
        // centering holds at any textScale.
        int localTextX = -textWidth / 2;
        int localTextY = -textHeight / 2;

        // The shadow copy goes first so the main text drawn next covers it.
        guiGraphics.m_280056_(
                minecraft.f_91062_,
                text,
                localTextX + 1,
                localTextY + 1,
                COLOR_TEXT_SHADOW,
                false
        );

        guiGraphics.m_280056_(
                minecraft.f_91062_,
                text,
                localTextX,
                localTextY,
                textColor,
                false
        );

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Plays four outlines just outside the gauge, each brightest as the expanding wave passes it,
     * and fades them all out over READY_EFFECT_TIME.
     */
    private static void drawReadyEffect(
            GuiGraphics guiGraphics,
            int centerX,
            int centerY,
            boolean isReady
    ) {
        if (!isReady) return;
        if (readyEffectStartTime == 0L) return;

        long elapsed = System.currentTimeMillis() - readyEffectStartTime;

        // Resetting to 0 ends the effect, so later ready frames skip it until the next ready edge.
        if (elapsed >= READY_EFFECT_TIME) {
            readyEffectStartTime = 0L;
            return;
        }

        float t = Mth.m_14036_((float) elapsed / READY_EFFECT_TIME, 0.0F, 1.0F);
        float fade = 1.0F - t;

        /*
         * 輪っかは1px固定にせず、少し膨らみながら消える。
         * expand = 1 + t * 3
         */
        float expand = 1.0F + t * 3.0F;

        // These sizes match drawUniformRing's outer ring, 31 by 28 with radius 8, so outline i
        // sits i pixels outside the gauge.
        int ringWidth = getRingWidth() + getRingThickness() + getRingBorder() * 2;
        int ringHeight = getRingHeight() + getRingThickness() + getRingBorder() * 2;
        int ringRadius = getRingCornerRadius()
                + (getRingThickness() + getRingBorder() * 2) / 2;

        // Each outline's strength falls linearly from 1, when expand equals i, to 0 at a distance
        // of 1.35. At t = 0.5, expand is 2.5 and fade is 0.5. Outlines 2 and 3 then get alpha
        // round(155 * 0.5 * 0.63) = 49, while outlines 1 and 4 get 0 and are skipped.
        for (int i = 1; i <= 4; i++) {
            float ringCenter = i;
            float distance = Math.abs(ringCenter - expand);
            float ringStrength = Mth.m_14036_(1.0F - distance / 1.35F, 0.0F, 1.0F);

            int alpha = Mth.m_14045_(Math.round(155.0F * fade * ringStrength), 0, 255);

            if (alpha <= 0) {
                continue;
            }

            int color = (alpha << 24) | 0x00D8F8FF;

            drawRoundedOutline(
                    guiGraphics,
                    centerX,
                    centerY,
                    ringWidth + i * 2,
                    ringHeight + i * 2,
                    ringRadius + i,
                    color
            );
        }
    }

    /**
     * Draws a one-pixel rounded outline from the pixels inside the shape but outside its one-pixel
     * inset. Consecutive outline pixels in each row are merged into one strip, and the step past
     * the last column closes any open strip.
     */
    private static void drawRoundedOutline(
            GuiGraphics guiGraphics,
            int centerX,
            int centerY,
            int outerWidth,
            int outerHeight,
            int outerRadius,
            int color
    ) {
        int left = centerX - outerWidth / 2;
        int top = centerY - outerHeight / 2;

        int strokeWidth = 1;

        for (int y = 0; y < outerHeight; y++) {
            int stripStart = -1;

            for (int x = 0; x <= outerWidth; x++) {
                boolean isOutline;

                if (x == outerWidth) {
                    isOutline = false;
                } else {
                    boolean insideOuter = isInsideRoundedRectangle(
                            x,
                            y,
                            outerWidth,
                            outerHeight,
                            outerRadius
                    );

                    boolean insideInner = isInsideInsetRoundedRectangle(
                            x,
                            y,
                            outerWidth,
                            outerHeight,
                            outerRadius,
                            strokeWidth
                    );

                    isOutline = insideOuter && !insideInner;
                }

                if (isOutline && stripStart < 0) {
                    stripStart = x;
                }

                if (!isOutline && stripStart >= 0) {
                    guiGraphics.m_280509_(
                            left + stripStart,
                            top + y,
                            left + x,
                            top + y + 1,
                            color
                    );

                    stripStart = -1;
                }
            }
        }
    }

    /**
     * 進行度に応じて、ゲージ色を開始色 → 中間色 → 完成色へ補間する。
     */
    private static int getParryColor(float progress) {
        progress = Mth.m_14036_(progress, 0.0F, 1.0F);

        // Each half of the range gets its own 0..1 blend. Progress 0.25 lands halfway from the
        // start color to the middle color, and 0.75 lands halfway from middle to ready.
        if (progress < 0.5F) {
            float t = progress / 0.5F;
            return interpolateColor(COLOR_PARRY_START, COLOR_PARRY_MIDDLE, t);
        }

        float t = (progress - 0.5F) / 0.5F;
        return interpolateColor(COLOR_PARRY_MIDDLE, COLOR_PARRY_READY, t);
    }

    /**
     * RGBのみ白方向へ寄せる・暗くすることで、highlight/shadowに使う。
     */
    private static int adjustBrightness(int color, float amount) {
        int a = (color >>> 24) & 0xFF;
        int r = (color >>> 16) & 0xFF;
        int g = (color >>> 8) & 0xFF;
        int b = color & 0xFF;

        // Alpha is kept unchanged. Positive amounts move each channel that fraction of the way to
        // 255, and negative amounts scale the channel down. With red 100, +0.10 gives 100 +
        // round(15.5) = 116 and -0.08 gives 92.
        if (amount >= 0.0F) {
            r = r + Math.round((255 - r) * amount);
            g = g + Math.round((255 - g) * amount);
            b = b + Math.round((255 - b) * amount);
        } else {
            float scale = 1.0F + amount;

            r = Math.round(r * scale);
            g = Math.round(g * scale);
            b = Math.round(b * scale);
        }

        r = Mth.m_14045_(r, 0, 255);
        g = Mth.m_14045_(g, 0, 255);
        b = Mth.m_14045_(b, 0, 255);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Blends all four channels, alpha included, linearly and rounds each one. Progress 0 yields
     * color1's channels and 1 yields color2's.
     */
    private static int interpolateColor(int color1, int color2, float progress) {
        progress = Mth.m_14036_(progress, 0.0F, 1.0F);

        int a1 = (color1 >>> 24) & 0xFF;
        int r1 = (color1 >>> 16) & 0xFF;
        int g1 = (color1 >>> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int a2 = (color2 >>> 24) & 0xFF;
        int r2 = (color2 >>> 16) & 0xFF;
        int g2 = (color2 >>> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int a = Math.round(a1 + (a2 - a1) * progress);
        int r = Math.round(r1 + (r2 - r1) * progress);
        int g = Math.round(g1 + (g2 - g1) * progress);
        int b = Math.round(b1 + (b2 - b1) * progress);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Shortens mouse-button key names to M1..M5 so they fit the gauge. Any other name is returned
     * unchanged and left to drawKeyText's scaling.
     */
    private static String getParryKeyDisplay() {
        String name = KeyInputHandler.PARRY_KEY.m_90863_().getString();

        if (
                name.equalsIgnoreCase("Mouse Button 1")
                        || name.equalsIgnoreCase("Mouse 1")
        ) {
            return "M1";
        }

        if (
                name.equalsIgnoreCase("Mouse Button 2")
                        || name.equalsIgnoreCase("Mouse 2")
        ) {
            return "M2";
        }

        if (
                name.equalsIgnoreCase("Mouse Button 3")
                        || name.equalsIgnoreCase("Mouse 3")
        ) {
            return "M3";
        }

        if (
                name.equalsIgnoreCase("Mouse Button 4")
                        || name.equalsIgnoreCase("Mouse 4")
        ) {
            return "M4";
        }

        if (
                name.equalsIgnoreCase("Mouse Button 5")
                        || name.equalsIgnoreCase("Mouse 5")
        ) {
            return "M5";
        }

        // Substring tests follow in order, middle before left and right, and accept English or
        // Japanese wording. The English tests use the lower-cased copy and the Japanese ones the
        // original name.
        String lowerName = name.toLowerCase();

        if (
                lowerName.contains("middle")
                        || name.contains("中央")
        ) {
            return "M3";
        }

        if (
                lowerName.contains("left button")
                        || name.contains("左ボタン")
        ) {
            return "M1";
        }

        if (
                lowerName.contains("right button")
                        || name.contains("右ボタン")
        ) {
            return "M2";
        }

        // Last resort for other names containing "mouse": the first of the digits 1 to 5 found,
        // tested in that order, picks the label.
        if (lowerName.contains("mouse")) {
            if (lowerName.contains("1")) return "M1";
            if (lowerName.contains("2")) return "M2";
            if (lowerName.contains("3")) return "M3";
            if (lowerName.contains("4")) return "M4";
            if (lowerName.contains("5")) return "M5";
        }

        return name;
    }
}
