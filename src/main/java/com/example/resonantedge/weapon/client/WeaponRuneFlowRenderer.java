/*
 * Draws animated rune glyphs that fly along a curved path from a skill or growth slot into the
 * weapon core, and exposes timing helpers for the core's reaction. The public entry points work
 * out endpoints, accent colour, intensity and rune variant, then all funnel into renderFlow, which
 * samples the Bézier path at the current progress and draws the glyph's pixel grid; locked skills
 * instead stop partway along the path and dissolve. Every helper turns the same elapsedMs into a
 * progress against TRAVEL_DURATION_MS, so passing one elapsed value to both the renderer and
 * getAbsorptionStrength, getAbsorptionScale, getWeaponPulse and isBurstActive keeps them aligned.
 * Nothing is stored between calls.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.weapon.skill.SkillData;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;

public final class WeaponRuneFlowRenderer {
    // -----------------------------------------------------------------
    // 动画节奏参数。
    // 这里只调简能时间轴、分发、吸收节奏和符文大小偏移。
    // 符文图样由 WeaponRuneAlphabet 提供，渲染器只负责展示。
    // -----------------------------------------------------------------
    private static final long TRAVEL_DURATION_MS = 1900L;
    /**
     * With a zero delay and RUNE_COUNT of 1, every per-rune loop below runs exactly once with
     * delay 0, so only a single glyph is in flight.
     */
    private static final long SECOND_RUNE_DELAY_MS = 0L;
    private static final int RUNE_COUNT = 1;
    /**
     * Fraction of the path a locked rune covers before stopping; at the 1900 ms travel time it
     * gets there at round(1900 × 0.60) = 1140 ms.
     */
    private static final float SEALED_STOP_T = 0.60F;

    /**
     * The sealed dissolve follows the stop, so a locked animation ends at 1140 + 260 = 1400 ms
     * after its delay.
     */
    private static final long SEALED_DISSOLVE_MS = 260L;
    /**
     * Window measured in travel-time units: 0.96 to 1.22 of 1900 ms is about 1824 to 2318 ms,
     * running past t = 1, where the flying rune stops being drawn.
     */
    private static final float ABSORB_START_T = 0.96F;
    private static final float ABSORB_END_T = 1.22F;

    private WeaponRuneFlowRenderer() {
    }

    public static void renderSkillFlow(
        GuiGraphics guiGraphics,
        SkillData skill,
        int runeVariant,
        float sourceX,
        float sourceY,
        float targetX,
        float targetY,
        long elapsedMs
    ) {
        // seed 简能动画入口。
        // runeVariant 参数不使用；这里显示什么符文由 WeaponSkillTabletRenderer.getDisplayedSkillRuneVariant() 决定。
        if (elapsedMs < 0L || skill == null) {
            return;
        }

        // Locked is tested before unlocked, so a skill that reports both gets the sealed 0.56;
        // otherwise unlocked gives 1.0 and anything else 0.76.
        boolean sealed = skill.isLocked();
        // 强度仍按 skill 状态区分：封绝较低、可用较亮、未解锁/预览较淡。
        float intensity = sealed ? 0.56F : skill.isUnlocked() ? 1.0F : 0.76F;
        // 显示的符文统一由 WeaponSkillTabletRenderer 提供。
        int displayedRuneVariant = WeaponSkillTabletRenderer.getDisplayedSkillRuneVariant(skill);
        renderFlow(guiGraphics, sourceX, sourceY, targetX, targetY, skill.getAccentColor(), displayedRuneVariant, elapsedMs, intensity, sealed);
    }

    public static void renderGrowthFlow(
        GuiGraphics guiGraphics,
        int index,
        float sourceX,
        float sourceY,
        float targetX,
        float targetY,
        int accent,
        long elapsedMs
    ) {
        // 成长栏简能补充点同样会吸入武器，但不属于 seed 技能，所以使用固定成长符文表。
        if (elapsedMs < 0L) {
            return;
        }

        // Growth slots get a rune chosen by index from a fixed table, e.g. index 1 gives variant
        // 7.
        int runeVariant = getGrowthRuneVariant(index);
        renderFlow(guiGraphics, sourceX, sourceY, targetX, targetY, accent, runeVariant, elapsedMs, 0.94F, false);
    }

    public static void renderAmbientSkillFlow(
        GuiGraphics guiGraphics,
        SkillData skill,
        float sourceX,
        float sourceY,
        float targetX,
        float targetY,
        long elapsedMs
    ) {
        // 待机简能动效比主飞线更暗、更小，只对已解锁技能显示。
        if (elapsedMs < 0L || skill == null || !skill.isUnlocked()) {
            return;
        }

        // 待机动画同样使用 displayedRuneVariant，和主飞线符文一致。
        renderFlow(guiGraphics, sourceX, sourceY, targetX, targetY, skill.getAccentColor(), WeaponSkillTabletRenderer.getDisplayedSkillRuneVariant(skill), elapsedMs, 0.60F, false, 0.84F);
    }

    public static void renderAmbientGrowthFlow(
        GuiGraphics guiGraphics,
        int index,
        float sourceX,
        float sourceY,
        float targetX,
        float targetY,
        int accent,
        long elapsedMs
    ) {
        // 成长栏待机动画退回固定成长符文表，只表现“补充点正在被武器吸收”的氛围。
        if (elapsedMs < 0L) {
            return;
        }

        int runeVariant = getGrowthRuneVariant(index);
        renderFlow(guiGraphics, sourceX, sourceY, targetX, targetY, accent, runeVariant, elapsedMs, 0.56F, false, 0.82F);
    }

    public static void renderSkillFlow(
        GuiGraphics guiGraphics,
        SkillData skill,
        int runeVariant,
        int panelLeft,
        int panelTop,
        int index,
        int count,
        int coreX,
        int coreY,
        long elapsedMs
    ) {
        // 按 panel/index/count 解析出飞线起终点，再走 displayedRuneVariant 路径。
        if (elapsedMs < 0L) {
            return;
        }

        // Endpoints are nudged off the anchors: 2 units right of the branch anchor, and 2 left and
        // 3 down from the core.
        int sourceX = WeaponSkillStoneRenderer.getSkillBranchAnchorX(panelLeft, index) + 2;
        int sourceY = WeaponSkillStoneRenderer.getSkillCenterY(panelTop, index, count);
        int targetX = coreX - 2;
        int targetY = coreY + 3;

        boolean sealed = skill.isLocked();
        float intensity = sealed ? 0.56F : skill.isUnlocked() ? 1.0F : 0.76F;
        int displayedRuneVariant = WeaponSkillTabletRenderer.getDisplayedSkillRuneVariant(skill);
        renderFlow(guiGraphics, sourceX, sourceY, targetX, targetY, skill.getAccentColor(), displayedRuneVariant, elapsedMs, intensity, sealed);
    }

    public static void renderGrowthFlow(GuiGraphics guiGraphics, int panelLeft, int panelTop, int index, int coreX, int coreY, int accent, long elapsedMs) {
        // 起点在成长槽左侧外，终点在核心右上方的偏移处，符文仍走固定成长表。
        if (elapsedMs < 0L) {
            return;
        }

        // Growth flows start 2 units left of the growth column and aim 6 right and 5 up from the
        // core, a different spot from skill flows.
        int sourceX = WeaponSkillStoneRenderer.getGrowthLeft(panelLeft) - 2;
        int sourceY = WeaponSkillStoneRenderer.getGrowthCenterY(panelTop, index);
        int targetX = coreX + 6;
        int targetY = coreY - 5;

        int runeVariant = getGrowthRuneVariant(index);
        renderFlow(guiGraphics, sourceX, sourceY, targetX, targetY, accent, runeVariant, elapsedMs, 0.94F, false);
    }

    public static int getGrowthRuneVariant(int index) {
        // 成长栏的补充点使用固定符文变体，避免因为没有独立 seed 技能而随机变化。
        int[] growthRuneVariants = new int[] {0, 7, 13};
        // floorMod keeps the index in range for any int: index 4 gives slot 1 (variant 7), and
        // index -1 gives slot 2 (variant 13).
        return growthRuneVariants[Math.floorMod(index, growthRuneVariants.length)];
    }

    public static float getAbsorptionStrength(long elapsedMs) {
        // 飞线到达后吸入核心的强度，用于发光反馈。
        if (elapsedMs < 0L) {
            return 0.0F;
        }

        // Example: 2000 ms gives t ≈ 1.053, inside the window.
        float t = elapsedMs / (float) TRAVEL_DURATION_MS;
        if (t < ABSORB_START_T || t > ABSORB_END_T) {
            return 0.0F;
        }

        // Strength ramps up from t 0.96 to 1.0 (about 1824 to 1900 ms), holds at 1 until 1.12
        // (2128 ms), then falls to 0 by 1.22 (2318 ms).
        float appear = smoothStep(ABSORB_START_T, 1.0F, t);
        float fade = 1.0F - smoothStep(1.12F, ABSORB_END_T, t);
        return Math.max(0.0F, Math.min(1.0F, appear * fade));
    }

    public static float getAbsorptionScale(long elapsedMs) {
        // 核心被击中时的瞬时缩放。
        if (elapsedMs < 0L) {
            return 0.0F;
        }

        float t = elapsedMs / (float) TRAVEL_DURATION_MS;
        // Before t = 1 sink is 0 and the scale stays 0.88; it shrinks to 0.88 − 0.52 = 0.36 by t =
        // 1.22 and stays there for any later time.
        float sink = smoothStep(1.0F, ABSORB_END_T, t);
        return 0.88F - sink * 0.52F;
    }

    public static boolean isBurstActive(long elapsedMs) {
        // 从开始计时到飞行时长再加 260ms 内，视为处在“分发 - 吸入 - 爆发”窗口。
        if (elapsedMs < 0L) {
            return false;
        }

        // The window ends at 1900 + 260 = 2160 ms, before the absorption strength has fully faded
        // at 2318 ms.
        return elapsedMs <= TRAVEL_DURATION_MS + 260L;
    }

    public static float getWeaponPulse(long elapsedMs) {
        // 武器脉冲强度：符文接近终点时升高，到达终点时回落。
        if (elapsedMs < 0L) {
            return 0.0F;
        }

        float strongest = 0.0F;
        for (int index = 0; index < RUNE_COUNT; index++) {
            long delay = 0L + index * SECOND_RUNE_DELAY_MS;
            float progress = getTravelProgress(elapsedMs, delay, TRAVEL_DURATION_MS);
            if (progress < 0.0F || progress > 1.0F) {
                continue;
            }

            // The pulse climbs between progress 0.82 and 0.94 (about 1558 to 1786 ms) and drops
            // back between 0.985 and 1.0 (about 1872 to 1900 ms); after arrival, getTravelProgress
            // returns 2 and the pulse is 0.
            float approach = smoothStep(0.82F, 0.94F, progress);
            float leave = 1.0F - smoothStep(0.985F, 1.0F, progress);
            strongest = Math.max(strongest, approach * leave);
        }
        return strongest;
    }

    private static void renderFlow(
        GuiGraphics guiGraphics,
        float sourceX,
        float sourceY,
        float targetX,
        float targetY,
        int accent,
        int baseRuneVariant,
        long elapsedMs,
        float intensity,
        boolean sealed
    ) {
        // 快捷入口，默认缩放为 1.0。
        renderFlow(guiGraphics, sourceX, sourceY, targetX, targetY, accent, baseRuneVariant, elapsedMs, intensity, sealed, 1.0F);
    }

    private static void renderFlow(
        GuiGraphics guiGraphics,
        float sourceX,
        float sourceY,
        float targetX,
        float targetY,
        int accent,
        int baseRuneVariant,
        long elapsedMs,
        float intensity,
        boolean sealed,
        float baseScale
    ) {
        // 统一渲染飞线、封绝静止点和吸入过程。
        // 对非封绝符文，baseRuneVariant 直接作为起始符文索引；本函数不做 seed 侧翻译。
        for (int index = 0; index < RUNE_COUNT; index++) {
            long delay = 0L + index * SECOND_RUNE_DELAY_MS;
            // 当前固定单个符文；后续符文按 index 偏移 7 个变体。
            int runeVariant = Math.floorMod(baseRuneVariant + index * 7, WeaponRuneAlphabet.size());
            if (sealed) {
                // 封绝符文不直接飞入武器，而是在中段停住后溶解。
                renderSealedRune(guiGraphics, sourceX, sourceY, targetX, targetY, accent, runeVariant, elapsedMs, delay, intensity);
                continue;
            }

            // The −1 and 2 sentinels from getTravelProgress fall outside [0, 1], so a rune that
            // hasn't started or has landed draws nothing.
            float t = getTravelProgress(elapsedMs, delay, TRAVEL_DURATION_MS);
            if (t < 0.0F || t > 1.0F) {
                continue;
            }

            FlowPoint point = samplePath(sourceX, sourceY, targetX, targetY, t);
            float edgeFade = fadeForOpenRune(t);
            float absorb = smoothStep(0.94F, 1.0F, t);
            // absorb grows from t 0.94 to 1.0, cutting the scale by at most 10%: an ambient flow
            // at 0.84 ends near 0.756, and the 0.22 floor is never reached by the callers shown.
            float scale = Math.max(0.22F, baseScale * (1.0F - absorb * 0.10F));
            // 透明度由技能状态强度和首尾淡入淡出共同决定。
            int alpha = Math.round(222.0F * intensity * edgeFade);
            drawOriginalRune(guiGraphics, point.x, point.y, WeaponRuneAlphabet.get(runeVariant), accent, alpha, scale);
        }
    }

    private static void renderSealedRune(
        GuiGraphics guiGraphics,
        float sourceX,
        float sourceY,
        float targetX,
        float targetY,
        int accent,
        int runeVariant,
        long elapsedMs,
        long delay,
        float intensity
    ) {
        long sealedTravelMs = Math.round(TRAVEL_DURATION_MS * SEALED_STOP_T);
        long local = elapsedMs - delay;
        if (local < 0L) {
            return;
        }

        if (local <= sealedTravelMs) {
            // 只走到中段，体现封绝技能的符文没有真正进入武器。
            float localProgress = local / (float) sealedTravelMs;
            // Local progress is rescaled onto the first 60% of the path: at local 570 ms, progress
            // 0.5 maps to t = 0.3.
            float t = localProgress * SEALED_STOP_T;
            FlowPoint point = samplePath(sourceX, sourceY, targetX, targetY, t);
            // With sealed intensity 0.56 the peak alpha is round(196 × 0.56) = 110.
            int alpha = Math.round(196.0F * intensity * fadeForSealedRune(localProgress));
            // 封绝飞线在中段消失。
            drawOriginalRune(guiGraphics, point.x, point.y, WeaponRuneAlphabet.get(runeVariant), accent, alpha, 1.0F);
            return;
        }

        if (local <= sealedTravelMs + SEALED_DISSOLVE_MS) {
            // 停住后短暂溶解。
            FlowPoint stop = samplePath(sourceX, sourceY, targetX, targetY, SEALED_STOP_T);
            // dissolve runs from 1 down to 0 over 260 ms; at 130 ms past the stop the specks use
            // alpha 85.
            float dissolve = 1.0F - ((local - sealedTravelMs) / (float) SEALED_DISSOLVE_MS);
            drawSealedDissolve(guiGraphics, stop.x, stop.y, accent, Math.round(170.0F * dissolve));
        }
    }

    private static FlowPoint samplePath(float sourceX, float sourceY, float targetX, float targetY, float t) {
        // 飞行曲线是双控制点贝塞尔，只影响视觉轨迹；seed 解码结果和简能索引不会改变。
        float dx = targetX - sourceX;
        float dy = targetY - sourceY;
        // The vertical bend is 16% of the height difference, capped at ±12: dy = 100 would give
        // 16, clamped to 12.
        float controlLift = Math.max(-12.0F, Math.min(12.0F, dy * 0.16F));
        // Example: source (0, 0) and target (100, 50) give lift 8 and control points (34, −8) and
        // (78, 52.72); at t = 0.5 this yields about (54.5, 23.0).
        float x = cubic(sourceX, sourceX + dx * 0.34F, targetX - dx * 0.22F, targetX, t);
        float y = cubic(sourceY, sourceY - controlLift, targetY + controlLift * 0.34F, targetY, t);
        return new FlowPoint(x, y);
    }

    private static void drawOriginalRune(
        GuiGraphics guiGraphics,
        float centerX,
        float centerY,
        String[] pattern,
        int accent,
        int alpha,
        float scale
    ) {
        if (alpha <= 3 || pattern == null || pattern.length == 0) {
            return;
        }

        // 动画里的符文直接取自 WeaponRuneAlphabet 原型；这里只做缩放和描边，不做语义改动。
        int width = pattern[0].length();
        // Width comes from the first row, but the loops below walk each row's own length, so
        // shorter rows still draw correctly.
        int height = pattern.length;
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        // 缩放限制在 0.22 ~ 1.0 之间。
        float clampedScale = Math.max(0.22F, Math.min(1.0F, scale));
        // These transforms put the middle of the pattern grid on the centre point at depth 132,
        // with scaling applied about that centre.
        pose.m_252880_(centerX, centerY, 132.0F);
        pose.m_85841_(clampedScale, clampedScale, 1.0F);
        pose.m_252880_(-width / 2.0F, -height / 2.0F, 0.0F);

        // shadowColor 使用深色提供可读轮廓。
        int shadowColor = withAlpha(0xFF12120F, Math.min(118, Math.round(alpha * 0.48F)));
        int runeColor = withAlpha(accent, alpha);
        // 第一遍画偏移阴影，第二遍画主色，避免单色小符文缩小后过于模糊。
        for (int py = 0; py < height; py++) {
            String row = pattern[py];
            for (int px = 0; px < row.length(); px++) {
                if (row.charAt(px) == '#') {
                    // Each '#' cell becomes a one-unit square, drawn first offset by (1, 1) so the
                    // accent pass lands on top of its own shadow.
                    guiGraphics.m_280509_(px + 1, py + 1, px + 2, py + 2, shadowColor);
                }
            }
        }

        for (int py = 0; py < height; py++) {
            String row = pattern[py];
            for (int px = 0; px < row.length(); px++) {
                if (row.charAt(px) == '#') {
                    guiGraphics.m_280509_(px, py, px + 1, py + 1, runeColor);
                }
            }
        }

        pose.m_85849_();
    }

    private static void drawSealedDissolve(GuiGraphics guiGraphics, float x, float y, int accent, int alpha) {
        // 封绝溶解只是一个很小的碎点效果，不改变简能是否仍在冷却或封绝。
        if (alpha <= 0) {
            return;
        }

        // Coordinates are rounded to whole cells, and four single-cell specks around the stop
        // point alternate between the accent and a grey whose alpha is capped at 150.
        int cx = Math.round(x);
        int cy = Math.round(y);
        int dim = withAlpha(accent, alpha);
        int ash = withAlpha(0xFF777168, Math.min(150, alpha));
        guiGraphics.m_280509_(cx - 2, cy - 1, cx - 1, cy, dim);
        guiGraphics.m_280509_(cx + 1, cy, cx + 2, cy + 1, ash);
        guiGraphics.m_280509_(cx, cy + 2, cx + 1, cy + 3, dim);
        guiGraphics.m_280509_(cx - 1, cy + 1, cx, cy + 2, ash);
    }

    private static float getTravelProgress(long elapsedMs, long delayMs, long durationMs) {
        // 通用飞行进度：-1 表示尚未开始，>1 表示已越过终点。
        long local = elapsedMs - delayMs;
        // −1 before the delay has passed and 2 after the duration both lie outside [0, 1], which
        // is how callers tell that nothing should be drawn.
        if (local < 0L) {
            return -1.0F;
        }
        if (local > durationMs) {
            return 2.0F;
        }
        return local / (float) durationMs;
    }

    private static float fadeForOpenRune(float t) {
        // 普通飞行符文淡入淡出；末端提前消失，为“吸入瞬间”留出空间。
        float fadeIn = smoothStep(0.0F, 0.08F, t);
        // With 1900 ms travel, the fade-in ends at about 152 ms and the fade-out runs from about
        // 1729 ms to arrival, overlapping the shrink that starts at t 0.94.
        float fadeOut = 1.0F - smoothStep(0.91F, 1.0F, t);
        return Math.max(0.0F, Math.min(1.0F, fadeIn * fadeOut));
    }

    private static float fadeForSealedRune(float localProgress) {
        // 封绝符文前 60% 路程内淡入后渐隐；完整 100% 不代表画到终点，只是封绝动画的局部生命周期。
        float fadeIn = smoothStep(0.0F, 0.10F, localProgress);
        // Over the 1140 ms sealed run this fades in by about 114 ms and fades out from about 935
        // ms to the stop.
        float fadeOut = 1.0F - smoothStep(0.82F, 1.0F, localProgress);
        return Math.max(0.0F, Math.min(1.0F, fadeIn * fadeOut));
    }

    private static float cubic(float a, float b, float c, float d, float t) {
        // 三次贝塞尔组合，给飞线轨迹提供弧度；纯视觉，不参与 seed/ SkillIndex 解码。
        float inv = 1.0F - t;
        // The four Bernstein weights sum to 1, so t = 0 returns a and t = 1 returns d exactly,
        // pinning the path to its endpoints.
        return inv * inv * inv * a
            + 3.0F * inv * inv * t * b
            + 3.0F * inv * t * t * c
            + t * t * t * d;
    }

    private static float smoothStep(float edge0, float edge1, float value) {
        // 统一插值函数，供飞线淡入淡出、吸收脉冲、封绝溶解共同使用。
        if (edge0 == edge1) {
            // Equal edges would divide by zero, so the curve becomes a hard step at that edge.
            return value < edge0 ? 0.0F : 1.0F;
        }

        float t = (value - edge0) / (edge1 - edge0);
        t = Math.max(0.0F, Math.min(1.0F, t));
        // Hermite easing 3t² − 2t³: a quarter of the way through gives 0.15625, and halfway gives
        // 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    private static int withAlpha(int color, int alpha) {
        // 保留传入 RGB，只替换 alpha。
        int clamped = Math.max(0, Math.min(255, alpha));
        // Any alpha in the colour argument is discarded; out-of-range values clamp, so 300 becomes
        // 255 and −5 becomes 0.
        return clamped << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Holds a single sampled path position returned by samplePath.
     */
    private record FlowPoint(float x, float y) {
    }
}
