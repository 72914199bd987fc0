/*
 * Lays out and draws the scrollable skill tablet beside a weapon panel: a header with counts, one
 * stone plate per skill, a scroll bar, and an animated rune engraving for skills being unlocked.
 * Every geometry helper works from the panelLeft/panelTop pair plus fixed offsets, so drawing and
 * hit testing share one layout, and all row positions go through getSkillY with the same
 * scrollOffset. The class holds no mutable state. The caller keeps the scroll offset, hover index,
 * drag flag and unlock progress and passes them in on each call, while animations read the system
 * clock. renderFrame draws the shell and header; renderRows, renderScrollBar and
 * renderUnlockEffect draw the rest.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.skill.RuneAcquisition;
import com.example.resonantedge.weapon.skill.SkillData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class WeaponSkillTabletRenderer {
    /**
     * Path prefix that texture() prepends under the mod namespace; for example "quality/x.png"
     * becomes resonantedge:textures/gui/weapon_mastery/quality/x.png.
     */
    private static final String TEX = "textures/gui/weapon_mastery/";
    private static final ResourceLocation BLACKSTONE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/polished_blackstone.png");

    /**
     * Tablet placement relative to the panel origin: 42 px left of the panel and 38 px below its
     * top, so with panelLeft 100 the tablet spans x 58 to 224.
     */
    public static final int TABLET_LEFT_OFFSET = -42;
    public static final int TABLET_TOP_OFFSET = 38;
    public static final int TABLET_WIDTH = 166;
    public static final int TABLET_HEIGHT = 222;

    /**
     * Inner margins. The list viewport starts below the 34 px header and stops 10 px above the
     * bottom, so the viewport is 222 - 34 - 10 = 178 px tall for any panelTop.
     */
    private static final int HEADER_HEIGHT = 34;
    private static final int CONTENT_LEFT = 8;
    private static final int CONTENT_RIGHT = 11;
    private static final int CONTENT_BOTTOM = 10;
    /**
     * Plates are 34 px tall but rows advance by 43 px, leaving a 9 px gap between plates; all
     * scroll math uses the step, not the height.
     */
    private static final int ROW_HEIGHT = 34;
    private static final int ROW_STEP = 43;
    private static final int SCROLL_BAR_WIDTH = 3;
    private static final int SCROLL_BAR_GAP = 4;
    /**
     * Lower bound on the thumb so it stays large enough to grab when the list is long.
     */
    private static final int SCROLL_THUMB_MIN_HEIGHT = 20;
    /**
     * One wheel notch scrolls exactly one row step.
     */
    private static final float WHEEL_SCROLL_AMOUNT = ROW_STEP;

    private WeaponSkillTabletRenderer() {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("resonantedge", TEX + name);
    }

    private static final ResourceLocation SKILL_PLATE_STONE_BASE = texture("quality/skill_plate_stone_base.png");
    private static final ResourceLocation SKILL_PLATE_STONE_SEALED = texture("quality/skill_plate_stone_sealed.png");

    public static int getTabletLeft(int panelLeft) {
        return panelLeft + TABLET_LEFT_OFFSET;
    }

    public static int getTabletTop(int panelTop) {
        return panelTop + TABLET_TOP_OFFSET;
    }

    public static int getTabletRight(int panelLeft) {
        return getTabletLeft(panelLeft) + TABLET_WIDTH;
    }

    /**
     * With panelLeft 0 the viewport runs from x -34 to 113.
     */
    public static int getViewportLeft(int panelLeft) {
        return getTabletLeft(panelLeft) + CONTENT_LEFT;
    }

    public static int getViewportRight(int panelLeft) {
        return getTabletRight(panelLeft) - CONTENT_RIGHT;
    }

    public static int getViewportTop(int panelTop) {
        return getTabletTop(panelTop) + HEADER_HEIGHT;
    }

    public static int getViewportBottom(int panelTop) {
        return getTabletTop(panelTop) + TABLET_HEIGHT - CONTENT_BOTTOM;
    }

    public static int getViewportHeight(int panelTop) {
        return getViewportBottom(panelTop) - getViewportTop(panelTop);
    }

    /**
     * Rows start 1 px inside the viewport; with panelLeft 0 that is x -33.
     */
    public static int getRowLeft(int panelLeft) {
        return getViewportLeft(panelLeft) + 1;
    }

    public static int getRowRight(int panelLeft) {
        // Rows stop 9 px short of the viewport's right edge, leaving room for the 3 px bar and its
        // 4 px gap; with panelLeft 0 rows end at x 104.
        return getViewportRight(panelLeft) - SCROLL_BAR_WIDTH - SCROLL_BAR_GAP - 2;
    }

    public static int getSkillX(int panelLeft, int index) {
        return getRowLeft(panelLeft) + 3;
    }

    public static int getSkillY(int panelTop, int index, float scrollOffset) {
        // Row top is viewport top plus 2 px padding plus whole row steps, shifted up by the
        // scroll. Example: panelTop 0, index 2, scroll 10 gives 72 + 2 + 86 - 10 = 150.
        return Math.round(getViewportTop(panelTop) + 2 + index * ROW_STEP - scrollOffset);
    }

    public static int getSkillCenterY(int panelTop, int index, float scrollOffset) {
        return getSkillY(panelTop, index, scrollOffset) + ROW_HEIGHT / 2;
    }

    public static float getMaxScroll(int skillCount) {
        // Content is every row step plus the 2 px top padding. Scrolling covers only what exceeds
        // the 178 px viewport and is zero when the content fits. Example: 5 skills give 217, so
        // the maximum is 39; 4 skills give 174 and no scrolling.
        int contentHeight = Math.max(0, skillCount * ROW_STEP + 2);
        int visibleHeight = getViewportHeight(0);
        return Math.max(0.0F, contentHeight - visibleHeight);
    }

    public static float clampScroll(float scrollOffset, int skillCount) {
        float max = getMaxScroll(skillCount);
        // Example: offset 50 with 5 skills returns 39, and any negative offset returns 0.
        return Math.max(0.0F, Math.min(max, scrollOffset));
    }

    public static float getWheelScrollAmount() {
        return WHEEL_SCROLL_AMOUNT;
    }

    public static boolean isInsideScrollArea(double mouseX, double mouseY, int panelLeft, int panelTop) {
        // Half-open bounds: the left and top edges count as inside, the right and bottom edges do
        // not.
        return mouseX >= getViewportLeft(panelLeft)
                && mouseX < getViewportRight(panelLeft)
                && mouseY >= getViewportTop(panelTop)
                && mouseY < getViewportBottom(panelTop);
    }

    public static boolean isInsideSkill(double mouseX, double mouseY, int panelLeft, int panelTop, int index, float scrollOffset) {
        // The viewport test runs first, so a row scrolled partly out of view cannot be hit over
        // the header or below the tablet.
        if (!isInsideScrollArea(mouseX, mouseY, panelLeft, panelTop)) {
            return false;
        }
        int y = getSkillY(panelTop, index, scrollOffset);
        int left = getRowLeft(panelLeft);
        int right = getRowRight(panelLeft);
        // The row box is half-open on its right and bottom, like the viewport.
        return mouseX >= left && mouseX < right && mouseY >= y && mouseY < y + ROW_HEIGHT;
    }

    public static float getFlowAnchorX(int panelLeft) {
        // Anchor sits 2 px outside the tablet's right edge; its y comes from getFlowAnchorY at the
        // row center.
        return getTabletRight(panelLeft) + 2.0F;
    }

    // Runes sit near the right edge of each plate.
    public static float getRuneDisplayX(int panelLeft) {
        // With panelLeft 0 this is x 86. Both renderSkillRecord and renderUnlockEffect center the
        // glyph on this x, so the engraving and the finished label line up.
        return getRowRight(panelLeft) - 18.0F;
    }

    public static float getFlowAnchorY(int panelTop, int index, float scrollOffset) {
        return getSkillCenterY(panelTop, index, scrollOffset);
    }

    public static int getScrollBarX(int panelLeft) {
        // The bar sits at the viewport's right edge, inside the space that getRowRight leaves
        // free.
        return getViewportRight(panelLeft) - SCROLL_BAR_WIDTH;
    }

    public static int getScrollTrackTop(int panelTop) {
        // The track is inset 2 px at top and bottom, so its height is 178 - 4 = 174 px.
        return getViewportTop(panelTop) + 2;
    }

    public static int getScrollTrackBottom(int panelTop) {
        return getViewportBottom(panelTop) - 2;
    }

    public static boolean isInsideScrollBar(double mouseX, double mouseY, int panelLeft, int panelTop) {
        int x = getScrollBarX(panelLeft);
        // The hit zone reaches 3 px past each side of the 3 px bar and uses inclusive bounds,
        // unlike the viewport test, so a strip about 10 px wide accepts clicks.
        return mouseX >= x - 3
                && mouseX <= x + SCROLL_BAR_WIDTH + 3
                && mouseY >= getScrollTrackTop(panelTop)
                && mouseY <= getScrollTrackBottom(panelTop);
    }

    public static int getScrollThumbHeight(int skillCount) {
        // The visible fraction of the content is applied to the track, capped at the track and
        // floored at 20 px. Raising contentHeight to at least the viewport height keeps the
        // fraction at or below 1. Example: 5 skills give round(174 * 178 / 217) = 143; 50 skills
        // give 14, which becomes 20.
        int trackHeight = getScrollTrackBottom(0) - getScrollTrackTop(0);
        int visibleHeight = getViewportHeight(0);
        int contentHeight = Math.max(visibleHeight, skillCount * ROW_STEP + 2);
        return Math.max(SCROLL_THUMB_MIN_HEIGHT, Math.min(trackHeight,
                Math.round(trackHeight * ((float) visibleHeight / contentHeight))));
    }

    public static int getScrollThumbY(int panelTop, int skillCount, float scrollOffset) {
        int trackTop = getScrollTrackTop(panelTop);
        int trackHeight = getScrollTrackBottom(panelTop) - trackTop;
        int thumbHeight = getScrollThumbHeight(skillCount);
        float maxScroll = getMaxScroll(skillCount);
        // With nothing to scroll, or a thumb filling the track, the thumb stays at the track top
        // and no division by zero occurs.
        if (maxScroll <= 0.0F || trackHeight <= thumbHeight) {
            return trackTop;
        }
        // The thumb travels over the track minus its own height in proportion to the clamped
        // scroll. Example with 5 skills: the usable height is 31 px, so scroll 19.5 gives ratio
        // 0.5 and an offset of round(15.5) = 16.
        float ratio = clampScroll(scrollOffset, skillCount) / maxScroll;
        return trackTop + Math.round((trackHeight - thumbHeight) * ratio);
    }

    public static float scrollFromThumbTop(int panelTop, int skillCount, double thumbTop) {
        int trackTop = getScrollTrackTop(panelTop);
        int trackHeight = getScrollTrackBottom(panelTop) - trackTop;
        int thumbHeight = getScrollThumbHeight(skillCount);
        int usableHeight = trackHeight - thumbHeight;
        float maxScroll = getMaxScroll(skillCount);
        if (usableHeight <= 0 || maxScroll <= 0.0F) {
            return 0.0F;
        }
        // Inverse of getScrollThumbY for dragging: the thumb top's position in the usable track
        // becomes a ratio clamped to [0, 1] and is then scaled to the scroll range. With 5 skills,
        // a thumb top 31 px or more below the track top yields 39.
        double ratio = (thumbTop - trackTop) / (double) usableHeight;
        ratio = Math.max(0.0, Math.min(1.0, ratio));
        return (float) (ratio * maxScroll);
    }

    public static void renderFrame(GuiGraphics guiGraphics, Font font, WeaponData data, List<SkillData> skills, int panelLeft, int panelTop) {
        // Draws only the static parts; the rows and scroll bar are drawn by separate calls that
        // take the scroll offset.
        int left = getTabletLeft(panelLeft);
        int top = getTabletTop(panelTop);
        renderTabletShell(guiGraphics, left, top);
        renderTabletHeader(guiGraphics, font, data, skills, left, top);
    }

    public static void renderRows(GuiGraphics guiGraphics, Font font, WeaponData data, List<SkillData> skills,
                                  int panelLeft, int panelTop, int hoveredSkillIndex, float scrollOffset,
                                  Set<String> unlockingSkillIds) {
        // Rows are drawn in list order, so index i matches the index used by isInsideSkill and
        // hoveredSkillIndex.
        for (int i = 0; i < skills.size(); i++) {
            int y = getSkillY(panelTop, i, scrollOffset);
            // Only rows lying entirely above or below the viewport are skipped; a row crossing an
            // edge is still drawn whole.
            if (y + ROW_HEIGHT < getViewportTop(panelTop) || y > getViewportBottom(panelTop)) {
                continue;
            }
            // A skill counts as unlocking only when the set is non-null and contains the skill's
            // non-null id. That flag makes renderSkillRecord skip the rune label and gauge.
            renderSkillRecord(guiGraphics, font, data, skills.get(i), panelLeft, panelTop, i,
                    hoveredSkillIndex == i, scrollOffset,
                    unlockingSkillIds != null && skills.get(i).getId() != null
                            && unlockingSkillIds.contains(skills.get(i).getId()));
        }
    }

    public static void renderHoveredOutlet(GuiGraphics guiGraphics, List<SkillData> skills, int hoveredSkillIndex,
                                           int panelLeft, int panelTop, float scrollOffset) {
    }

    // Carves and then ignites the skill's rune in its plate while the unlock progresses from 0 to 1.
    public static void renderUnlockEffect(GuiGraphics guiGraphics, SkillData skill, int panelLeft, int panelTop,
                                          int index, float scrollOffset, float progress) {
        // Out-of-range progress draws nothing rather than being clamped, so callers must keep
        // progress within [0, 1].
        if (skill == null || progress < 0.0F || progress > 1.0F) {
            return;
        }
        int y = getSkillY(panelTop, index, scrollOffset);
        int centerX = Math.round(getRuneDisplayX(panelLeft));
        int centerY = y + ROW_HEIGHT / 2;
        int accent = skill.getAccentColor();
        int variant = getDisplayedSkillRuneVariant(skill);
        float p = Math.max(0.0F, Math.min(1.0F, progress));
        // Carving runs over progress 0.02 to 0.50 and ignition over 0.22 to 0.78, so the two
        // overlap between 0.22 and 0.50 and the last stretch shows the fully lit rune. Example: p
        // 0.26 gives carve 0.5 and ignite about 0.015.
        float carveProgress = smoothStep(0.02F, 0.50F, p);
        float igniteProgress = smoothStep(0.22F, 0.78F, p);
        renderUnlockRuneEngraving(guiGraphics, centerX, centerY, variant, accent, carveProgress, igniteProgress);
    }

    // Each rune cell is first cut as a groove, then lit in the accent color; cells further
    // from the center start later, so both stages spread outward and overlap.
    private static void renderUnlockRuneEngraving(GuiGraphics guiGraphics, int centerX, int centerY,
                                                  int runeVariant, int accent, float carveProgress, float igniteProgress) {
        String[] pattern = WeaponRuneAlphabet.get(runeVariant);
        // A missing or empty pattern ends the effect. The grid size comes from the pattern:
        // columns from the first row's length, rows from the row count.
        if (pattern == null || pattern.length == 0) {
            return;
        }
        int cell = 2;
        int cols = pattern[0].length();
        int rows = pattern.length;
        int width = cols * cell;
        int height = rows * cell;
        // Cells are 2 px, so a 5x7 pattern spans 10x14 px and halving centers it exactly on
        // (centerX, centerY).
        int startX = centerX - width / 2;
        int startY = centerY - height / 2;

        int groove = -16314347;
        int grooveDeep = -16644600;
        int freshStone = -6642519;
        // The ignite colors blend the accent into fixed dark bases, and hot blends it toward
        // white. mixRgb drops the accent's alpha, and withAlpha sets the opacity per cell later.
        int liveDeep = mixRgb(-16314347, accent, 0.58F);
        int live = mixRgb(-16117226, accent, 0.88F);
        int hot = mixRgb(accent, 0xFFFFFFFF, 0.34F);
        float maxDistance = (float) Math.sqrt(13.0); // extremes of a 5x7 core rune

        for (int row = 0; row < rows; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) != '#') {
                    continue;
                }
                // dx and dy are measured from the pattern's center. With 5 columns and 7 rows the
                // center is (2, 3), so a corner cell scores sqrt(4 + 9) / sqrt(13) = 1 and the
                // middle cell scores 0.
                float dx = col - (cols - 1) * 0.5F;
                float dy = row - (rows - 1) * 0.5F;
                float distance = (float) Math.sqrt(dx * dx + dy * dy) / maxDistance;
                // Controlled scatter: keeps the scour from sweeping in clean rows.
                float jitter = Math.floorMod(row * 11 + col * 7 + runeVariant * 3, 9) / 80.0F;
                // The sum mod 9 gives 0 to 8, so jitter is 0 to 0.1 and is fixed per cell and
                // variant on every frame. Capping the delay at 0.72 lets each cell's 0.28 cut
                // window end by 1.0. Example: a corner cell with jitter 0.05 starts cutting at
                // 0.63.
                float delay = Math.min(0.72F, distance * 0.58F + jitter);

                // Groove fades in per cell, topped by a pale fresh-cut edge while the cut is young.
                float cut = smoothStep(delay, Math.min(1.0F, delay + 0.28F), carveProgress);
                // Cells whose cut has not started are skipped entirely, lighting included, so a
                // cell can glow only after carving has begun there.
                if (cut <= 0.0F) {
                    continue;
                }
                int x = startX + col * cell;
                int y = startY + row * cell;
                guiGraphics.m_280509_(x, y, x + cell, y + cell, withAlpha(grooveDeep, Math.round(238 * cut)));
                guiGraphics.m_280509_(x, y, x + cell, y + 1, withAlpha(groove, Math.round(246 * cut)));
                // The pale edge fades out as cut rises from 0.62 to 1, so a fully carved cell
                // shows only the groove.
                float cuttingHead = 1.0F - smoothStep(0.62F, 1.0F, cut);
                if (cuttingHead > 0.0F) {
                    guiGraphics.m_280509_(x, y, x + cell, y + 1, withAlpha(freshStone, Math.round(138 * cuttingHead)));
                }

                // The energy charges only behind the area that has been carved,
                // making the effect look like a magic formation being ignited piece by piece.
                float lightDelay = Math.min(0.80F, delay + 0.10F);
                // Lighting starts 0.10 after the cell's carve delay, capped at 0.80, and ramps
                // over 0.30 of ignite progress, clipped to end at 1.
                float lit = smoothStep(lightDelay, Math.min(1.0F, lightDelay + 0.30F), igniteProgress);
                if (lit <= 0.0F) {
                    continue;
                }
                // The lit layers are issued after the groove layers for the same cell, with alpha
                // rising to 220 and 246 at full lit.
                guiGraphics.m_280509_(x, y, x + cell, y + cell, withAlpha(liveDeep, Math.round(220 * lit)));
                guiGraphics.m_280509_(x, y, x + cell, y + 1, withAlpha(live, Math.round(246 * lit)));
                // A bright highlight shows only while the cell is still lighting up.
                float flowHead = 1.0F - smoothStep(0.72F, 1.0F, lit);
                if (flowHead > 0.0F) {
                    guiGraphics.m_280509_(x, y, x + cell, y + 1, withAlpha(hot, Math.round(188 * flowHead)));
                }
            }
        }
    }

    // Hermite smoothstep, clamped to [0, 1].
    private static float smoothStep(float edge0, float edge1, float value) {
        // Equal edges act as a hard step at edge0 and avoid dividing by zero.
        if (edge0 == edge1) {
            return value < edge0 ? 0.0F : 1.0F;
        }
        // Example: edges 0.02 and 0.50 with value 0.26 give t = 0.5 and a result of 0.5. Values
        // beyond the edges clamp to 0 or 1.
        float t = (value - edge0) / (edge1 - edge0);
        t = Math.max(0.0F, Math.min(1.0F, t));
        return t * t * (3.0F - 2.0F * t);
    }

    public static void renderScrollBar(GuiGraphics guiGraphics, int panelLeft, int panelTop, int skillCount,
                                       float scrollOffset, boolean dragging) {
        // Nothing is drawn when the list fits, so four or fewer skills show no track or thumb.
        if (getMaxScroll(skillCount) <= 0.0F) {
            return;
        }
        int x = getScrollBarX(panelLeft);
        int top = getScrollTrackTop(panelTop);
        int bottom = getScrollTrackBottom(panelTop);
        int thumbY = getScrollThumbY(panelTop, skillCount, scrollOffset);
        int thumbH = getScrollThumbHeight(skillCount);

        // The track is 1 px narrower on each side than the thumb. The thumb's outer color switches
        // while dragging, and its core is inset by 1 px.
        guiGraphics.m_280509_(x + 1, top, x + SCROLL_BAR_WIDTH - 1, bottom, 1227831619);
        guiGraphics.m_280509_(x, thumbY, x + SCROLL_BAR_WIDTH, thumbY + thumbH, dragging ? -797404769 : -1470336900);
        guiGraphics.m_280509_(x + 1, thumbY + 1, x + SCROLL_BAR_WIDTH - 1, thumbY + thumbH - 1, -963730258);
    }

    private static void renderTabletShell(GuiGraphics guiGraphics, int left, int top) {
        // The shell body is drawn first at the full 166x222 size, then the divider fill 9 px in
        // from each side.
        WeaponArchivePanel.draw(guiGraphics, left, top, TABLET_WIDTH, TABLET_HEIGHT);
        // Engraved divider between the header and the list.
        guiGraphics.m_280509_(left + 9, top + HEADER_HEIGHT - 3, left + TABLET_WIDTH - 9,
                top + HEADER_HEIGHT - 2, -10329237);
    }

    private static void renderTabletHeader(GuiGraphics guiGraphics, Font font, WeaponData data, List<SkillData> skills,
                                           int left, int top) {
        // Unlocked and locked are counted independently, so a skill that is neither adds to
        // neither count.
        int engraved = 0;
        int sealed = 0;
        for (SkillData skill : skills) {
            if (skill.isUnlocked()) {
                engraved++;
            }
            if (skill.isLocked()) {
                sealed++;
            }
        }
        // The title gets 130 px minus the counter's width at 0.70 scale, rounded up. Example: a
        // counter measuring 20 units leaves 116 px.
        UiText.drawBounded(guiGraphics, font, UiText.tr("ui.resonantedge.tablet.tablet"), left + 15, top + 11,
                130 - (int) Math.ceil(font.m_92895_(engraved + "/" + skills.size()) * 0.70F),
                -986124, 0.84F, false);
        // The counter is right-aligned 15 px inside the tablet's right edge, on the same baseline
        // as the title.
        drawScaledStringRight(guiGraphics, font, engraved + "/" + skills.size(), left + TABLET_WIDTH - 15, top + 11,
                -5721416, 0.70F);
        UiText.drawBounded(guiGraphics, font,
                UiText.tr("ui.resonantedge.tablet.mastery_prefix") + data.getMasteryLevel() + UiText.tr("ui.resonantedge.tablet.sealed_divider") + sealed,
                left + 15, top + 23, 136, -5527649, 0.56F, false);
    }

    private static void renderSkillRecord(GuiGraphics guiGraphics, Font font, WeaponData data, SkillData skill,
                                          int panelLeft, int panelTop, int index, boolean hovered,
                                          float scrollOffset, boolean suppressRuneForUnlock) {
        int x = getRowLeft(panelLeft);
        // The plate ends 3 px left of the row hit box's right edge.
        int right = getRowRight(panelLeft) - 3;
        int y = getSkillY(panelTop, index, scrollOffset);
        boolean sealed = skill.isLocked();
        boolean unlocked = skill.isUnlocked();
        // The material lock applies only to skills that are not unlocked and whose id is a key of
        // SPECIAL_MATERIALS. It takes precedence over the sealed look for the overlay, the name
        // color and the status text.
        boolean materialLocked = !unlocked && RuneAcquisition.SPECIAL_MATERIALS.containsKey(skill.getId());

        WeaponArchivePanel.row(guiGraphics, x, y, right - x, ROW_HEIGHT, hovered);
        // The icon frame sits 4 px into the plate and the icon 8 px in, inside the frame's border.
        drawSkillIconFrame(guiGraphics, x + 4, y + 4, sealed);
        if (materialLocked) {
            drawMaterialSeal(guiGraphics, x, y, right);
        } else if (sealed) {
            // Seeding with the id's hash keeps the cracks and moss of a given skill identical from
            // frame to frame.
            drawBrokenSkillFrame(guiGraphics, x, y, right, skill.getId().hashCode());
        }
        int textX = x + 35;

        // The unlocked flag is passed as readable, so any skill that is not unlocked draws dimmed.
        renderSkillIcon(guiGraphics, skill, x + 8, y + 8, sealed, unlocked, hovered);
        // The name's width reserves 30 px for the rune when unlocked, 25 px for the material seal,
        // and 5 px otherwise. The color checks the material lock first, then sealed.
        UiText.drawBounded(guiGraphics, font, skill.getName(), textX, y + 6,
                right - textX - (unlocked ? 30 : materialLocked ? 25 : 5),
                materialLocked ? -3096940 : sealed ? -5593681 : -987931,
                0.90F, false);
        // While unlocking, the else branch runs instead, so no finished label is drawn under the
        // engraving.
        if (unlocked && !suppressRuneForUnlock) {
            // Rune glyph at the right, quality gauge below the name.
            int quality = Math.max(1, Math.min(5, skill.getQuality()));
            renderSkillRuneLabel(guiGraphics, Math.round(getRuneDisplayX(panelLeft)), y + ROW_HEIGHT / 2,
                    getDisplayedSkillRuneVariant(skill), quality,
                    skill.getAccentColor(), hovered, skill.getId().hashCode());
            // rowTop is passed 7 px above the plate because the gauge adds 27, which places it at
            // y + 20. Its right bound stops 28 px short of the plate's end to clear the rune.
            renderQualityGauge(guiGraphics, textX, right - 28, y - 7, quality, skill.getAccentColor(), hovered);
        } else {
            // The status line sits at y + 22 and chooses material lock, then sealed, then
            // unlearned.
            UiText.drawBounded(guiGraphics, font,
                    UiText.tr(materialLocked ? "ui.resonantedge.archive.material_locked" : sealed ? "ui.resonantedge.archive.sealed" : "ui.resonantedge.archive.unlearned"),
                    textX, y + 22, right - textX - (materialLocked ? 25 : 5),
                    materialLocked ? -4744345 : -6712674,
                    0.65F, false);
        }
    }

    private static void drawMaterialSeal(GuiGraphics g, int x, int y, int right) {
        // Fills run along the top and bottom edges and a 10 px strip starts 19 px from the right
        // end. That strip lies within the 25 px that renderSkillRecord reserves for
        // material-locked text.
        g.m_280509_(x + 4, y + 2, right - 4, y + 4, -10070212);
        g.m_280509_(x + 5, y + 2, right - 5, y + 3, -5598104);
        g.m_280509_(x + 4, y + ROW_HEIGHT - 4, right - 4, y + ROW_HEIGHT - 2, -10859467);
        g.m_280509_(x + 5, y + ROW_HEIGHT - 4, right - 5, y + ROW_HEIGHT - 3, -7636909);
        int bx = right - 19;
        g.m_280509_(bx, y + 4, bx + 10, y + ROW_HEIGHT - 4, -15262948);
        g.m_280509_(bx + 1, y + 4, bx + 9, y + ROW_HEIGHT - 4, -10331577);
        g.m_280509_(bx + 2, y + 4, bx + 3, y + ROW_HEIGHT - 4, -6978719);
        // Two studs at y + 5 and y + 27, each matched by a mark near the plate's left edge.
        for (int ry : new int[]{y + 5, y + ROW_HEIGHT - 7}) {
            g.m_280509_(bx + 4, ry, bx + 6, ry + 2, -4412285);
            g.m_280509_(x + 6, ry, x + 8, ry + 2, -7045030);
        }
        g.m_280509_(bx + 2, y + 10, bx + 8, y + 17, -4807548);
        g.m_280509_(bx + 4, y + 12, bx + 6, y + 16, -14276823);
        g.m_280509_(bx - 1, y + 16, bx + 11, y + 25, -14409187);
        g.m_280509_(bx, y + 16, bx + 10, y + 24, -7309236);
        g.m_280509_(bx + 1, y + 17, bx + 9, y + 18, -4085641);
        g.m_280509_(bx + 4, y + 19, bx + 6, y + 21, -14343134);
        g.m_280509_(bx + 4, y + 21, bx + 5, y + 23, -14343134);
    }

    private static void drawSkillIconFrame(GuiGraphics g, int x, int y, boolean sealed) {
        // The two overlapping fills make a 26x26 frame with 2 px clipped corners. Only the top lip
        // color depends on sealed.
        g.m_280509_(x + 2, y, x + 24, y + 26, -13355468);
        g.m_280509_(x, y + 2, x + 26, y + 24, -13355468);
        g.m_280509_(x + 2, y + 1, x + 24, y + 2, sealed ? -10001057 : -7238784);
        g.m_280509_(x + 1, y + 2, x + 2, y + 23, -8948886);
        g.m_280509_(x + 3, y + 3, x + 23, y + 23, -15723240);
        g.m_280509_(x + 3, y + 24, x + 23, y + 25, -15262947);
        g.m_280509_(x + 24, y + 4, x + 25, y + 23, -14670812);
        g.m_280509_(x + 2, y + 2, x + 5, y + 3, -6251890);
        g.m_280509_(x + 21, y + 23, x + 24, y + 24, -9935522);
        if (!sealed) {
            // Small mark at the bottom edge of unsealed frames.
            g.m_280509_(x + 11, y + 24, x + 15, y + 25, -8359794);
        }
    }

    private static void drawBrokenSkillFrame(GuiGraphics g, int x, int y, int right, int seed) {
        // Three crack positions come from different bit ranges of the seed: topX is 42 to 66 px
        // into the plate, bottomX 12 to 26, and sideY 10 to 17 below the top.
        int topX = x + 42 + Math.floorMod(seed, 25);
        int bottomX = x + 12 + Math.floorMod(seed >>> 5, 15);
        int sideY = y + 10 + Math.floorMod(seed >>> 9, 8);
        int[] breakDepth = {1, 1, 2, 3, 2, 4, 4, 3, 2, 2, 1, 0, 1};
        for (int i = 0; i < breakDepth.length; i++) {
            // The depth profile is rotated by the seed's low two bits, so notches differ between
            // skills. A depth of 0 leaves that column intact. Example: seed & 3 = 2 starts the
            // profile at depth 2.
            int depth = breakDepth[Math.floorMod(i + (seed & 3), breakDepth.length)];
            if (depth == 0) {
                continue;
            }
            int px = topX + i;
            g.m_280509_(px, y, px + 1, y + depth, -14802911); // chipped-away notch
            g.m_280509_(px, y + depth, px + 1, y + depth + 1, -15657192); // shadow at the base of the notch
            if ((i & 1) == 0) {
                g.m_280509_(px, y + depth + 1, px + 1, y + depth + 2, -8817560); // fresh edge
            }
            int bx = bottomX + i;
            // Bottom notches mirror the top ones upward from the plate's lower edge, and the cut
            // reaches one pixel below it.
            int by = y + ROW_HEIGHT - depth;
            g.m_280509_(bx, by, bx + 1, y + ROW_HEIGHT + 1, -14802911);
            g.m_280509_(bx, by - 1, bx + 1, by, -11184821);
            if (i % 3 == 0) {
                g.m_280509_(bx, by - 2, bx + 1, by - 1, -7634060);
            }
        }

        int[] sideDepth = {1, 2, 2, 4, 5, 4, 3, 3, 1};
        for (int i = 0; i < sideDepth.length; i++) {
            int depth = sideDepth[i];
            // Side chips cut 1 to 5 px into the right edge over 9 rows starting at sideY.
            g.m_280509_(right - depth, sideY + i, right + 1, sideY + i + 1, -14802911);
            g.m_280509_(right - depth - 1, sideY + i, right - depth, sideY + i + 1, -15657449);
            if (i % 2 == 0) {
                g.m_280509_(right - depth - 2, sideY + i, right - depth - 1, sideY + i + 1, -9343390);
            }
        }

        for (int i = 0; i < 7; i++) {
            // A seven-pixel hairline continuing from topX + 13 that drops one pixel every three
            // steps.
            int px = topX + 13 + i;
            int py = y + 1 + i / 3;
            g.m_280509_(px, py, px + 1, py + 1, -15723242);
            if (i % 3 == 0) {
                g.m_280509_(px, py + 1, px + 1, py + 2, -11447223);
            }
        }
        g.m_280509_(right - 8, sideY + 6, right - 5, sideY + 7, -15460070);
        g.m_280509_(right - 10, sideY + 7, right - 8, sideY + 8, -15460070);

        // Each moss patch xors the seed differently, so the three patches on one plate differ.
        drawFrameMoss(g, topX - 7, y + 1, seed, 16, 3);
        drawFrameMoss(g, bottomX + 9, y + ROW_HEIGHT - 3, seed ^ 0x513A, 19, 3);
        drawFrameMoss(g, right - 5, sideY - 3, seed ^ 0x197D, 3, 9);

        // Loose chips just below the broken bottom edge.
        g.m_280509_(bottomX + 4, y + ROW_HEIGHT, bottomX + 6, y + ROW_HEIGHT + 1, -10855856);
        g.m_280509_(bottomX + 9, y + ROW_HEIGHT + 1, bottomX + 10, y + ROW_HEIGHT + 2, -8949146);
    }

    private static void drawFrameMoss(GuiGraphics g, int x, int y, int seed, int width, int height) {
        // Visits every cell of a width x height patch. n is an integer hash of the seed and index,
        // and int overflow simply wraps.
        for (int i = 0; i < width * height; i++) {
            int n = seed + i * 374761393;
            n = (n ^ (n >>> 13)) * 1274126177;
            int px = i % width;
            int py = i / width;
            // Cells with (n & 7) above 3 are skipped, about half. Edge columns survive only when
            // the low two bits are zero, about a quarter, so patches thin out at their ends.
            if ((n & 7) > 3 || ((px == 0 || px == width - 1) && (n & 3) != 0)) {
                continue;
            }
            // Two higher bits of the hash pick one of four colors.
            int color = switch ((n >>> 5) & 3) {
                case 0 -> -14077150;
                case 1 -> -12826320;
                case 2 -> -11444421;
                default -> -9866424;
            };
            g.m_280509_(x + px, y + py + 1, x + px + 1, y + py + 2, -14669539); // shadow under each moss pixel
            g.m_280509_(x + px, y + py, x + px + 1, y + py + 1, color);
        }
    }

    // Five-slot quality gauge under the skill name; the active slots carry a moving highlight.
    private static void renderQualityGauge(GuiGraphics guiGraphics, int textLeft, int textRight,
                                           int rowTop, int quality, int accent, boolean hovered) {
        // Five 8 px slots with 2 px gaps make a 48 px gauge. If less width is available the gauge
        // is skipped rather than squeezed. Example: the text area in renderSkillRecord is 71 px,
        // so the gauge starts 11 px in.
        int slotCount = 5;
        int slotWidth = 8;
        int slotHeight = 6;
        int gap = 2;
        int totalWidth = slotCount * slotWidth + (slotCount - 1) * gap;
        int availableWidth = Math.max(0, textRight - textLeft);
        if (availableWidth < totalWidth) {
            return;
        }

        int activeCount = Math.max(1, Math.min(slotCount, quality));
        int gaugeLeft = textLeft + (availableWidth - totalWidth) / 2;
        int gaugeTop = rowTop + 27;
        // The highlight sweeps faster while hovered, with a cycle of 1350 ms instead of 2050 ms,
        // and its phase comes from the wall clock.
        long periodMs = hovered ? 1350L : 2050L;
        float phase = (System.currentTimeMillis() % periodMs) / (float) periodMs;
        int activeSpan = activeCount * slotWidth + Math.max(0, activeCount - 1) * gap;
        // flowHead spans only the active slots. Example: quality 3 spans 28 px, so flowHead runs
        // from 0 to 26.
        float flowHead = phase * Math.max(1, activeSpan - 2);
        int inactiveOuter = -804976372;
        // Unfilled slots keep the bevel but get a dark core.
        int inactiveCore = -335082223;
        int lipLight = hovered ? -2005434234 : 1750951532;
        int lipShadow = -805174009;
        int activeDeep = mixRgb(-16315120, accent, hovered ? 0.55F : 0.46F);
        int activeFace = mixRgb(-16183019, accent, hovered ? 0.74F : 0.64F);
        int flowColor = mixRgb(accent, 0xFFFFFFFF, hovered ? 0.45F : 0.34F);

        for (int i = 0; i < slotCount; i++) {
            int left = gaugeLeft + i * (slotWidth + gap);
            int right = left + slotWidth;
            int bottom = gaugeTop + slotHeight;
            guiGraphics.m_280509_(left + 1, gaugeTop, right - 1, bottom, inactiveOuter);
            guiGraphics.m_280509_(left, gaugeTop + 1, right, bottom - 1, inactiveOuter);
            guiGraphics.m_280509_(left + 2, gaugeTop + 1, right - 2, gaugeTop + 2, lipLight);
            guiGraphics.m_280509_(left + 1, bottom - 2, right - 1, bottom - 1, lipShadow);

            if (i >= activeCount) {
                guiGraphics.m_280509_(left + 2, gaugeTop + 2, right - 2, bottom - 2, inactiveCore);
            } else {
                guiGraphics.m_280509_(left + 2, gaugeTop + 2, right - 2, bottom - 2, activeDeep);
                guiGraphics.m_280509_(left + 2, gaugeTop + 2, right - 2, gaugeTop + 3, withAlpha(activeFace, hovered ? 236 : 214));
                // localHead is the head's position within slot i. Values falling in the 2 px gaps
                // match no slot, so the highlight skips them. Example: flowHead 14 lands at 4 in
                // slot 1, and hx is clamped 2 to 5 px into the slot to stay inside the bevel.
                float localHead = flowHead - i * (slotWidth + gap);
                if (localHead >= 0.0F && localHead <= slotWidth - 1) {
                    int hx = left + Math.max(2, Math.min(slotWidth - 3, Math.round(localHead)));
                    int alpha = hovered ? 232 : 188;
                    guiGraphics.m_280509_(hx, gaugeTop + 2, Math.min(hx + 1, right - 2), bottom - 2, withAlpha(flowColor, alpha));
                    // A fainter trail pixel one step to the left, drawn only while it stays inside
                    // the slot's core.
                    if (hx - 1 >= left + 2) {
                        guiGraphics.m_280509_(hx - 1, gaugeTop + 2, hx, bottom - 2, withAlpha(flowColor, alpha / 3));
                    }
                }
            }
        }
    }

    private static int mixRgb(int from, int to, float amount) {
        // Each channel is interpolated linearly, the inputs' alpha is ignored and the result is
        // always opaque. Example: black to 0xFF0000 at 0.5 gives red round(127.5) = 128.
        float t = Math.max(0.0F, Math.min(1.0F, amount));
        int fr = (from >> 16) & 0xFF;
        int fg = (from >> 8) & 0xFF;
        int fb = from & 0xFF;
        int tr = (to >> 16) & 0xFF;
        int tg = (to >> 8) & 0xFF;
        int tb = to & 0xFF;
        int r = Math.round(fr + (tr - fr) * t);
        int g = Math.round(fg + (tg - fg) * t);
        int b = Math.round(fb + (tb - fb) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // Draws the skill icon, dimmed when sealed or unlearned and pulsing while hovered.
    private static void renderSkillIcon(GuiGraphics guiGraphics, SkillData skill, int sealX, int sealY,
                                        boolean sealed, boolean readable, boolean hovered) {
        ResourceLocation icon = SkillIconTextures.get(skill.getId());
        // A skill without an icon returns before any pose or shader change.
        if (icon == null) {
            return;
        }
        guiGraphics.m_280262_();
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(sealX - 0.6F, sealY - 0.6F, 52.0F);
        pose.m_85841_(1.18F, 1.18F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Tints are checked in the order sealed, not readable, hovered, so a sealed or unlearned
        // skill never pulses.
        if (sealed) {
            RenderSystem.setShaderColor(0.48F, 0.52F, 0.53F, 0.42F);
        } else if (!readable) {
            RenderSystem.setShaderColor(0.68F, 0.72F, 0.73F, 0.64F);
        } else if (hovered) {
            float pulse = getHoverPulse();
            // The pulse runs from 0 to 1, so the alpha moves between 0.94 and 1.0.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.94F + pulse * 0.06F);
        } else {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.94F);
        }
        guiGraphics.m_280163_(icon, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
        // The shader color is reset to white and blending turned off afterwards, so later draws
        // are not tinted by this icon's color.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    public static int getDisplayedSkillRuneVariant(SkillData skill) {
        // A null skill passes a null id to SkillRuneVariants.tablet.
        return SkillRuneVariants.tablet(skill == null ? null : skill.getId());
    }

    private static void renderSkillRuneLabel(GuiGraphics guiGraphics, int centerX, int centerY, int variant,
                                             int quality, int accent, boolean hovered, int seed) {
        // Unlike the engraving, the glyph box here is a fixed 5x7 cells of 2 px, 10x14 px,
        // whatever size the pattern has.
        String[] pattern = WeaponRuneAlphabet.get(variant);
        float pulse = hovered ? getHoverPulse() : 0.0F;
        // When hovered, the core alpha swings with the pulse from 0xDE to 0xFF; otherwise it stays
        // 0xD6.
        int core = withAlpha(accent, hovered ? 0xDE + Math.round(pulse * 0x21) : 0xD6);
        int coreHighlight = hovered ? withAlpha(-1510410, 0x5C + Math.round(pulse * 0x38)) : 1253032392;
        int ornament = withAlpha(accent, hovered ? 0xB8 + Math.round(pulse * 0x22) : 0x94);
        int ornamentDim = withAlpha(accent, hovered ? 0x70 + Math.round(pulse * 0x16) : 0x52);
        int cell = 2;
        int width = 5 * cell;
        int height = 7 * cell;
        int startX = centerX - width / 2;
        int startY = centerY - height / 2;

        for (int row = 0; row < pattern.length; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) != '#') {
                    continue;
                }
                int x = startX + col * cell;
                int y = startY + row * cell;
                guiGraphics.m_280509_(x, y, x + cell, y + cell, core);
                // Cells where row + col is divisible by 4 get a top-edge highlight, which falls
                // along diagonals of the glyph.
                if (((row + col) % 4) == 0) {
                    guiGraphics.m_280509_(x, y, x + cell, y + 1, coreHighlight);
                }
            }
        }

        // Quality ornaments are disabled; only the core glyph is drawn.
        int q = 1;
        if (q <= 1) {
            return;
        }

        boolean mirror = (seed & 1) != 0;
        int dir = mirror ? -1 : 1;

        // Q2: short arms on opposite sides of the glyph.
        fillRuneMark(guiGraphics, centerX + dir * 7, centerY - 5, 3, 1, ornament);
        fillRuneMark(guiGraphics, centerX - dir * 8, centerY + 5, 3, 1, ornament);
        fillRuneMark(guiGraphics, centerX + dir * 8, centerY - 4, 1, 2, ornamentDim);
        fillRuneMark(guiGraphics, centerX - dir * 8, centerY + 3, 1, 2, ornamentDim);
        if (q <= 2) {
            return;
        }

        // Q3: small diamonds beside the glyph.
        drawRuneMiniDiamond(guiGraphics, centerX - dir * 9, centerY - 2, ornament, ornamentDim);
        drawRuneMiniDiamond(guiGraphics, centerX + dir * 9, centerY + 2, ornament, ornamentDim);
        fillRuneMark(guiGraphics, centerX + dir * 6, centerY + 8, 3, 1, ornamentDim);
        if (q <= 3) {
            return;
        }

        // Q4: corner brackets around the glyph.
        drawRuneCorner(guiGraphics, centerX - 10, centerY - 9, true, true, ornament, ornamentDim);
        drawRuneCorner(guiGraphics, centerX + 10, centerY + 9, false, false, ornament, ornamentDim);
        if (mirror) {
            drawRuneCorner(guiGraphics, centerX + 10, centerY - 9, false, true, ornamentDim, ornamentDim);
        } else {
            drawRuneCorner(guiGraphics, centerX - 10, centerY + 9, true, false, ornamentDim, ornamentDim);
        }
        if (q <= 4) {
            return;
        }

        // Q5: bars above, below and to the sides, plus diamonds at the four corners.
        fillRuneMark(guiGraphics, centerX - 3, centerY - 11, 7, 1, ornament);
        fillRuneMark(guiGraphics, centerX - 3, centerY + 10, 7, 1, ornament);
        fillRuneMark(guiGraphics, centerX - 12, centerY - 2, 1, 5, ornamentDim);
        fillRuneMark(guiGraphics, centerX + 11, centerY - 2, 1, 5, ornamentDim);
        drawRuneMiniDiamond(guiGraphics, centerX - 11, centerY - 8, ornament, ornamentDim);
        drawRuneMiniDiamond(guiGraphics, centerX + 11, centerY - 8, ornament, ornamentDim);
        drawRuneMiniDiamond(guiGraphics, centerX - 11, centerY + 8, ornament, ornamentDim);
        drawRuneMiniDiamond(guiGraphics, centerX + 11, centerY + 8, ornament, ornamentDim);
    }

    private static void fillRuneMark(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.m_280509_(x, y, x + width, y + height, color);
    }

    private static void drawRuneMiniDiamond(GuiGraphics guiGraphics, int cx, int cy, int strong, int dim) {
        guiGraphics.m_280509_(cx, cy - 2, cx + 1, cy - 1, dim);
        guiGraphics.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, strong);
        guiGraphics.m_280509_(cx, cy + 2, cx + 1, cy + 3, dim);
    }

    // L-shaped corner bracket with a dim tip next to the end of each arm.
    private static void drawRuneCorner(GuiGraphics guiGraphics, int cx, int cy, boolean extendsRight,
                                       boolean extendsDown, int strong, int dim) {
        int horizontalStart = extendsRight ? cx : cx - 3;
        int verticalStart = extendsDown ? cy : cy - 3;
        guiGraphics.m_280509_(horizontalStart, cy, horizontalStart + 4, cy + 1, strong);
        guiGraphics.m_280509_(cx, verticalStart, cx + 1, verticalStart + 4, strong);
        int hx = extendsRight ? horizontalStart + 3 : horizontalStart;
        int vy = extendsDown ? verticalStart + 3 : verticalStart;
        guiGraphics.m_280509_(hx, cy + (extendsDown ? 1 : -1), hx + 1, cy + (extendsDown ? 2 : 0), dim);
        guiGraphics.m_280509_(cx + (extendsRight ? 1 : -1), vy, cx + (extendsRight ? 2 : 0), vy + 1, dim);
    }

    private static void drawScaledString(GuiGraphics guiGraphics, Font font, String text,
                                         float x, float y, int color, float scale) {
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 70.0F);
        pose.m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280056_(font, text, 0, 0, color, false);
        pose.m_85849_();
    }

    private static void drawScaledStringRight(GuiGraphics guiGraphics, Font font, String text,
                                              float right, float y, int color, float scale) {
        // The width is font.m_92895_ of the text times scale, so the scaled text ends at right.
        // Example: 20 units at 0.70 start 14 px left of right.
        float width = font.m_92895_(text) * scale;
        drawScaledString(guiGraphics, font, text, right - width, y, color, scale);
    }

    private static float getHoverPulse() {
        // A 1400 ms sine mapped to 0 to 1: at 350 ms into the cycle the pulse is 1.0, and at 1050
        // ms it is 0.
        double phase = ((System.currentTimeMillis() % 1400L) / 1400.0D) * Math.PI * 2.0D;
        return 0.5F + 0.5F * (float) Math.sin(phase);
    }

    private static int withAlpha(int color, int alpha) {
        // Alpha is clamped to 0 to 255 and replaces any alpha already in color. Example: alpha 300
        // becomes 255.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }
}
