/*
 * Lays out and draws the skill records and growth stones of a weapon mastery screen, and runs
 * mouse hit tests against the same layout. The public position helpers turn the panel's top-left
 * corner and an item index into pixel coordinates. The render methods and the isInside tests all
 * go through those helpers, so changing an offset constant moves the drawing and its clickable
 * area together. Skill records stack vertically in groups of four, and their colours come from the
 * skill's state (sealed, engraved, ready or locked) and from hover. Growth stones sit on a
 * separate tablet to the right. All members are static and the class keeps no mutable state, so
 * callers may call any method in any order each frame.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.skill.SkillData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class WeaponSkillStoneRenderer {
    /**
     * Path prefix inside the resonantedge namespace, shared by every texture built through
     * texture().
     */
    private static final String TEX = "textures/gui/weapon_mastery/";

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("resonantedge", TEX + name);
    }

    /**
     * Resolves to resonantedge:textures/gui/weapon_mastery/quality/growth_plate_stone_base.png.
     */
    private static final ResourceLocation GROWTH_PLATE_STONE_BASE =
            texture("quality/growth_plate_stone_base.png");
    public static final int SKILL_SEAL_SIZE = 18;
    public static final int SKILL_RECORD_WIDTH = 92;
    public static final int SKILL_RECORD_HEIGHT = 19;
    public static final int SKILL_GAP = 5;
    public static final int GROWTH_WIDTH = 128;
    public static final int GROWTH_HEIGHT = 42;
    /**
     * The growth tablet's offsets are measured from the panel origin, so the tablet spans
     * panelLeft+292 to panelLeft+440 and panelTop+38 to panelTop+260.
     */
    public static final int GROWTH_TABLET_LEFT_OFFSET = 292;
    public static final int GROWTH_TABLET_TOP_OFFSET = 38;
    public static final int GROWTH_TABLET_WIDTH = 148;
    public static final int GROWTH_TABLET_HEIGHT = 222;

    private static final ResourceLocation BLACKSTONE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft",
            "textures/block/polished_blackstone.png"
    );

    /**
     * SKILL_ROW_STEP is the vertical spacing between consecutive records, and SKILL_GROUP_GAP is
     * extra space added once per completed group of four.
     */
    private static final int SKILL_ROW_STEP = 18;
    private static final int SKILL_GROUP_GAP = 14;
    /**
     * Small horizontal nudges. SKILL_GROUP_X is indexed by group (index/4) and SKILL_ROW_X by the
     * row inside the group, which staggers the column slightly instead of aligning it perfectly.
     */
    private static final int[] SKILL_GROUP_X = {0, 6, 1};
    private static final int[] SKILL_ROW_X = {0, 2, -1, 1};

    private WeaponSkillStoneRenderer() {
    }

    /**
     * The group is clamped to 0..2 so SKILL_GROUP_X is never read out of range, and floorMod keeps
     * the row in 0..3 even for a negative index. For example, index 5 gives group 1 and row 1, so
     * the result is panelLeft+14+6+2 = panelLeft+22. Index 13 has its group clamped to 2 and gives
     * panelLeft+14+1+2 = panelLeft+17.
     */
    public static int getSkillUnitLeft(int panelLeft, int index) {
        int group = Math.max(0, Math.min(2, index / 4));
        int row = Math.floorMod(index, 4);
        return panelLeft + 14 + SKILL_GROUP_X[group] + SKILL_ROW_X[row];
    }

    /**
     * With a single skill (or none), the record is centred at a fixed panelTop+146 whatever its
     * index. Otherwise, for example, index 4 gives 65+4*18+1*14 = panelTop+151, and index 8 gives
     * 65+144+28 = panelTop+237.
     */
    public static int getSkillCenterY(int panelTop, int index, int count) {
        if (count <= 1) {
            return panelTop + 146;
        }
        int groupBreaks = index / 4;
        return panelTop + 65 + index * SKILL_ROW_STEP + groupBreaks * SKILL_GROUP_GAP;
    }

    /**
     * Returns the right edge of the record, which is the unit's left plus 18+5+92 = 115 pixels.
     */
    public static int getSkillBranchAnchorX(int panelLeft, int index) {
        return getSkillUnitLeft(panelLeft, index) + SKILL_SEAL_SIZE + SKILL_GAP + SKILL_RECORD_WIDTH;
    }

    /**
     * The hit box spans the seal plus the record (115 wide) and 20 rows, from centerY-10 up to but
     * not including centerY+10. It uses the same layout helpers as renderSkill, so it follows any
     * layout change made there.
     */
    public static boolean isInsideSkill(double mouseX, double mouseY,
                                        int panelLeft,
                                        int panelTop,
                                        int index,
                                        int count) {
        int x = getSkillUnitLeft(panelLeft, index);
        int y = getSkillCenterY(panelTop, index, count) - 10;
        int width = SKILL_SEAL_SIZE + SKILL_GAP + SKILL_RECORD_WIDTH;
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + 20;
    }

    public static int getGrowthTabletLeft(int panelLeft) {
        return panelLeft + GROWTH_TABLET_LEFT_OFFSET;
    }

    public static int getGrowthTabletTop(int panelTop) {
        return panelTop + GROWTH_TABLET_TOP_OFFSET;
    }

    public static int getGrowthLeft(int panelLeft) {
        return getGrowthTabletLeft(panelLeft) + 10;
    }

    /**
     * Stones are 63 pixels apart, so with the tablet top at panelTop+38, indexes 0, 1 and 2 centre
     * at panelTop+106, +169 and +232.
     */
    public static int getGrowthCenterY(int panelTop, int index) {
        return getGrowthTabletTop(panelTop) + 68 + index * 63;
    }

    /**
     * Sits 11 pixels in from the stone's right edge, which is getGrowthLeft+117, or panelLeft+419.
     */
    public static int getGrowthPlusX(int panelLeft) {
        return getGrowthLeft(panelLeft) + GROWTH_WIDTH - 11;
    }

    /**
     * The stone is GROWTH_HEIGHT (42) tall and centred on getGrowthCenterY, so its top is
     * centre-21. The right and bottom edges are exclusive.
     */
    public static boolean isInsideGrowthStone(double mouseX, double mouseY,
                                              int panelLeft,
                                              int panelTop,
                                              int index) {
        int left = getGrowthLeft(panelLeft);
        int top = getGrowthCenterY(panelTop, index) - GROWTH_HEIGHT / 2;
        return mouseX >= left
                && mouseX < left + GROWTH_WIDTH
                && mouseY >= top
                && mouseY < top + GROWTH_HEIGHT;
    }

    /**
     * Uses an inclusive ±7 square around the plus centre, which covers the same 15x15 box that
     * renderGrowth draws from plusX-7.
     */
    public static boolean isInsideGrowthPlus(double mouseX, double mouseY,
                                             int panelLeft,
                                             int panelTop,
                                             int index) {
        int x = getGrowthPlusX(panelLeft);
        int y = getGrowthCenterY(panelTop, index);
        return Math.abs(mouseX - x) <= 7 && Math.abs(mouseY - y) <= 7;
    }

    /**
     * Draws one skill record: a group header when the index starts a group, a tinted strip with
     * top and bottom rules, the seal square with its icon and state overlays, then the name, a
     * meta line and a right-aligned state stamp. index and count must be the same values passed to
     * isInsideSkill, or the drawing and the hit area drift apart.
     */
    public static void renderSkill(GuiGraphics guiGraphics,
                                   Font font,
                                   WeaponData data,
                                   SkillData skill,
                                   int panelLeft,
                                   int panelTop,
                                   int index,
                                   int count,
                                   boolean hovered) {
        int centerY = getSkillCenterY(panelTop, index, count);
        int sealX = getSkillUnitLeft(panelLeft, index);
        int sealY = centerY - SKILL_SEAL_SIZE / 2;
        int textX = sealX + SKILL_SEAL_SIZE + SKILL_GAP;
        int recordRight = textX + SKILL_RECORD_WIDTH;
        boolean unlocked = skill.isUnlocked();
        boolean sealed = skill.isLocked();
        // A skill is ready only if it is neither sealed nor unlocked and the weapon meets both its
        // mastery level and its skill-point cost. This flag drives most of the colour choices
        // below.
        boolean available = !sealed
                && !unlocked
                && data.getMasteryLevel() >= skill.getRequiredMastery()
                && data.getSkillPoints() >= skill.getRequiredSkillPoints();
        int accent = skill.getAccentColor();

        drawGroupHeader(guiGraphics, font, panelLeft, panelTop, index, centerY);

        int strip = hovered ? 0xd5151b20
                : unlocked ? 0xb70e1418
                : 0xa90c1115;
        guiGraphics.m_280509_(textX - 3, centerY - 9, recordRight, centerY + 10, strip);
        guiGraphics.m_280509_(textX - 3, centerY - 9, recordRight, centerY - 8,
                hovered ? 0xa98d989a : 0x69707879);
        guiGraphics.m_280509_(textX - 3, centerY + 9, recordRight, centerY + 10,
                hovered ? 0x987d8788 : 0x56606768);
        // Colour choices follow a fixed priority: sealed wins over hover, and hover wins over
        // unlocked and ready. Only a sealed skill keeps its dim accent bar when hovered.
        int accentAlpha = sealed ? 0x3a
                : hovered ? 0xe6
                : unlocked ? 0x91
                : available ? 0x6e
                : 0x36;
        guiGraphics.m_280509_(textX - 3, centerY - 9, textX - 1, centerY + 10,
                withAlpha(accent, accentAlpha));

        drawSealFrame(guiGraphics, sealX, sealY, accent, hovered, unlocked, available, sealed);
        // When no icon texture exists for the skill id, the seal is left with only its frame. The
        // icon is drawn 16x16 at the origin after the pose is offset to sealX+2.5, sealY+2.5 and
        // scaled by 0.80, which gives about 12.8 pixels inside the 18-pixel seal.
        ResourceLocation icon = SkillIconTextures.get(skill.getId());
        if (icon != null) {
            PoseStack pose = guiGraphics.m_280168_();
            pose.m_85836_();
            pose.m_252880_(sealX + 2.5F, sealY + 2.5F, 32.0F);
            pose.m_85841_(0.80F, 0.80F, 1.0F);
            guiGraphics.m_280163_(icon, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
            pose.m_85849_();
        }

        // A dark inset is drawn over the icon of a skill that is neither unlocked nor sealed. It
        // is lighter when the skill is ready (0x1e alpha) than when it is still out of reach
        // (0x54).
        if (!unlocked && !sealed) {
            guiGraphics.m_280509_(sealX + 3, sealY + 3, sealX + SKILL_SEAL_SIZE - 3,
                    sealY + SKILL_SEAL_SIZE - 3,
                    available ? 0x1e000000 : 0x54000000);
        }
        // The sealed overlay is two dark corner tabs plus a small cross through the seal centre.
        if (sealed) {
            guiGraphics.m_280509_(sealX, sealY, sealX + 5, sealY + 2, 0xd00a0c0e);
            guiGraphics.m_280509_(sealX + SKILL_SEAL_SIZE - 5, sealY + SKILL_SEAL_SIZE - 5,
                    sealX + SKILL_SEAL_SIZE, sealY + SKILL_SEAL_SIZE, 0xd00a0c0e);
            guiGraphics.m_280509_(sealX + 5, centerY, sealX + SKILL_SEAL_SIZE - 4, centerY + 1,
                    0xc36a5f5f);
            guiGraphics.m_280509_(sealX + 9, centerY - 4, sealX + 10, centerY + 5,
                    0xb86a5f5f);
        }

        int nameColor = sealed ? 0xffaaa39a
                : unlocked ? 0xfff6f2e9
                : available ? 0xffe0d9cc
                : 0xffb5aea4;
        UiText.drawBounded(guiGraphics, font, skill.getName(), textX + 2, centerY - 8.0F,
                recordRight - textX - 4, nameColor, 0.9F, false);

        String state = sealed ? UiText.tr("ui.resonantedge.tablet.sealed")
                : unlocked ? UiText.tr("ui.resonantedge.tablet.engraved")
                : available ? UiText.tr("ui.resonantedge.tablet.ready")
                : UiText.tr("ui.resonantedge.tablet.locked");
        // Sealed skills show only their requirements. Other skills first show the label for their
        // slot type, whose key is built from the enum name lowercased with Locale.ROOT so the key
        // does not depend on the user's locale.
        String meta = sealed
                ? UiText.tr("ui.resonantedge.tablet.sealed_mastery") + skill.getRequiredMastery()
                        + UiText.tr("ui.resonantedge.tablet.sp_meta") + skill.getRequiredSkillPoints()
                : UiText.tr("ui.resonantedge.label." + skill.getSlotType().name().toLowerCase(Locale.ROOT))
                        + UiText.tr("ui.resonantedge.tablet.mastery_meta") + skill.getRequiredMastery()
                        + UiText.tr("ui.resonantedge.tablet.sp_meta") + skill.getRequiredSkillPoints();
        int metaColor = sealed ? 0xff8b7a7a
                : hovered ? withAlpha(accent, 0xeb)
                : unlocked ? 0xffa8a197
                : 0xff89847c;
        // The stamp's scaled width is measured first so the meta text can stop stateWidth+9 pixels
        // short of the record's right edge and never runs under the stamp.
        int stateWidth = (int) Math.ceil(font.m_92895_(state) * 0.54F);
        UiText.drawBounded(guiGraphics, font, meta, textX + 2, centerY + 1.5F,
                recordRight - textX - stateWidth - 9, metaColor, 0.62F, false);
        int stampColor = sealed ? 0xff8d6565
                : unlocked ? withAlpha(accent, 0xcd)
                : available ? withAlpha(accent, 0xb9)
                : 0xff6d6963;
        drawScaledStringRight(guiGraphics, font, state, recordRight - 2, centerY + 2.0F,
                stampColor, 0.54F);
    }

    /**
     * Draws the tablet background, a divider at top+32, the title, and a skill-point line that
     * reads the points against a fixed /30.
     */
    public static void renderGrowthTabletFrame(GuiGraphics guiGraphics,
                                               Font font,
                                               WeaponData data,
                                               int panelLeft,
                                               int panelTop) {
        int left = getGrowthTabletLeft(panelLeft);
        int top = getGrowthTabletTop(panelTop);
        int right = left + GROWTH_TABLET_WIDTH;
        int bottom = top + GROWTH_TABLET_HEIGHT;

        WeaponArchivePanel.draw(guiGraphics, left, top, GROWTH_TABLET_WIDTH, GROWTH_TABLET_HEIGHT);
        guiGraphics.m_280509_(left + 9, top + 32, right - 9, top + 33, 0xff62636b);
        UiText.drawBounded(guiGraphics, font, UiText.tr("ui.resonantedge.tablet.permanent"),
                left + 15, top + 11, right - left - 30, 0xfff0f3f4, 0.84F, false);
        drawScaledString(guiGraphics, font, UiText.tr("ui.resonantedge.tablet.sp") + data.getSkillPoints() + "/30" + UiText.tr("ui.resonantedge.tablet.cost_one"),
                left + 15, top + 23.0F, 0xff99a4aa, 0.56F);
    }

    /**
     * Draws one growth stone: a rune crest at left+16, three text lines confined between left+30
     * and right-24, a one-point cost label right-aligned at plusX+7, and a 15x15 plus button. The
     * caller supplies all the text and the point count, so this method reads no weapon data.
     */
    public static void renderGrowth(GuiGraphics guiGraphics,
                                    Font font,
                                    int panelLeft,
                                    int panelTop,
                                    int index,
                                    String title,
                                    int runeLevel,
                                    String effect,
                                    String nextEffect,
                                    int skillPoints,
                                    int accent,
                                    boolean hoveredStone,
                                    boolean hoveredPlus) {
        int left = getGrowthLeft(panelLeft);
        int centerY = getGrowthCenterY(panelTop, index);
        int top = centerY - GROWTH_HEIGHT / 2;
        int right = left + GROWTH_WIDTH;
        int plusX = getGrowthPlusX(panelLeft);

        WeaponArchivePanel.row(guiGraphics, left, top, GROWTH_WIDTH, GROWTH_HEIGHT, hoveredStone);
        int crestCenterX = left + 16;
        renderGrowthRuneLabel(guiGraphics, crestCenterX, centerY, index, accent, hoveredStone);

        int contentX = left + 30;
        int contentRight = right - 24;
        UiText.drawBounded(guiGraphics, font, title + " " + runeLevel, contentX, top + 5.0F,
                contentRight - contentX, 0xfff3f5f5, 0.82F, false);
        UiText.drawBounded(guiGraphics, font, effect, contentX, top + 17.0F,
                contentRight - contentX, withAlpha(accent, hoveredStone ? 0xe2 : 0xd2), 0.65F, false);
        UiText.drawBounded(guiGraphics, font, nextEffect, contentX, top + 28,
                contentRight - contentX, 0xff969fa4, 0.54F, false);
        // The cost label and the plus mark switch to muted colours when skillPoints is zero or
        // less.
        int costColor = skillPoints > 0 ? 0xff9ea9ac : 0xff9a6666;
        drawScaledStringRight(guiGraphics, font, UiText.tr("ui.resonantedge.tablet.one_sp"), plusX + 7, top + 30.0F, costColor, 0.48F);

        WeaponArchivePanel.row(guiGraphics, plusX - 7, centerY - 7, 15, 15, hoveredPlus);
        drawCarvedPlus(guiGraphics, plusX, centerY, accent, hoveredPlus, skillPoints > 0);
    }

    private static void drawGroupHeader(GuiGraphics guiGraphics,
                                        Font font,
                                        int panelLeft,
                                        int panelTop,
                                        int index,
                                        int centerY) {
        // Only indexes 0, 4 and 8 start a group, giving headers numbered 1, 2 and 3. The header
        // sits 16 pixels above the record centre, inside the extra group gap.
        if (index != 0 && index != 4 && index != 8) {
            return;
        }
        int group = index / 4 + 1;
        int x = getSkillUnitLeft(panelLeft, index) + SKILL_SEAL_SIZE + SKILL_GAP;
        int y = centerY - 16;
        String label = UiText.tr("ui.resonantedge.tablet.record_zero") + group;
        drawScaledString(guiGraphics, font, label, x, y, 0xff9c978f, 0.58F);
        guiGraphics.m_280509_(x + 34, y + 3, x + 78, y + 4, 0x526f6b65);
        drawTinyDiamond(guiGraphics, x + 82, y + 3, 0x887f7a72);
    }

    /**
     * Two inset dark squares form the seal body, and four 1-pixel edges are drawn in a state
     * colour. Unsealed seals that are unlocked, ready or hovered also get an accent mark on the
     * top edge and a half-alpha mark on the right edge. For example, a hovered seal uses 0xf5 on
     * the top mark and 0x7a on the right.
     */
    private static void drawSealFrame(GuiGraphics guiGraphics,
                                      int x,
                                      int y,
                                      int accent,
                                      boolean hovered,
                                      boolean unlocked,
                                      boolean available,
                                      boolean sealed) {
        guiGraphics.m_280509_(x + 1, y + 1, x + SKILL_SEAL_SIZE - 1, y + SKILL_SEAL_SIZE - 1, 0xd20a0f12);
        guiGraphics.m_280509_(x + 3, y + 3, x + SKILL_SEAL_SIZE - 3, y + SKILL_SEAL_SIZE - 3, 0xb610171b);
        int frame = sealed ? 0xaa807975
                : hovered ? withAlpha(accent, 0xe6)
                : unlocked ? 0xd2948e84
                : 0xae77726b;
        guiGraphics.m_280509_(x, y, x + SKILL_SEAL_SIZE, y + 1, frame);
        guiGraphics.m_280509_(x, y + SKILL_SEAL_SIZE - 1, x + SKILL_SEAL_SIZE, y + SKILL_SEAL_SIZE, frame);
        guiGraphics.m_280509_(x, y, x + 1, y + SKILL_SEAL_SIZE, frame);
        guiGraphics.m_280509_(x + SKILL_SEAL_SIZE - 1, y, x + SKILL_SEAL_SIZE, y + SKILL_SEAL_SIZE, frame);
        if (!sealed && (unlocked || available || hovered)) {
            int alpha = hovered ? 0xf5 : unlocked ? 0xaa : 0x6e;
            guiGraphics.m_280509_(x + 5, y, x + SKILL_SEAL_SIZE - 5, y + 1, withAlpha(accent, alpha));
            guiGraphics.m_280509_(x + SKILL_SEAL_SIZE - 1, y + 6, x + SKILL_SEAL_SIZE, y + SKILL_SEAL_SIZE - 6,
                    withAlpha(accent, alpha / 2));
        }
    }

    private static void renderGrowthRuneLabel(GuiGraphics guiGraphics,
                                              int cx,
                                              int cy,
                                              int index,
                                              int accent,
                                              boolean hovered) {
        // Indexes 0 and 1 map to rune variants 0 and 7. Every other index, including negative
        // ones, uses variant 13.
        int variant = switch (index) {
            case 0 -> 0;
            case 1 -> 7;
            default -> 13;
        };
        String[] pattern = WeaponRuneAlphabet.get(variant);
        // While hovered, the pulse (0..1) raises the strong alpha from 0xe0 up to at most 0xff
        // (224+31 = 255) and the soft alpha from 0x6c up to 0xa8.
        float pulse = hovered ? getHoverPulse() : 0.0F;
        int strong = withAlpha(accent, hovered ? 0xe0 + Math.round(pulse * 31.0F) : 0xd6);
        int soft = hovered ? withAlpha(0xffe7f2f6, 0x6c + Math.round(pulse * 60.0F)) : 0x78c5d3d9;
        int cell = 2;
        // The grid is sized for 5 columns and 7 rows of 2-pixel cells (10x14), centred on cx, cy.
        // Rows or columns in a pattern beyond that size are still drawn, outside the centred box.
        int width = 5 * cell;
        int height = 7 * cell;
        int startX = cx - width / 2;
        int startY = cy - height / 2;
        for (int row = 0; row < pattern.length; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) != '#') {
                    continue;
                }
                int x = startX + col * cell;
                int y = startY + row * cell;
                guiGraphics.m_280509_(x, y, x + 2, y + 2, strong);
                // On every cell where row+col is divisible by 3, the lower pixel row is overdrawn
                // in the soft colour, which gives the rune a scattered highlight.
                if ((row + col) % 3 == 0) {
                    guiGraphics.m_280509_(x, y + 1, x + 2, y + 2, soft);
                }
            }
        }
    }

    private static void drawCarvedPlus(GuiGraphics guiGraphics,
                                       int cx,
                                       int cy,
                                       int accent,
                                       boolean hovered,
                                       boolean affordable) {
        int trench = 0xd1020608;
        int mark = hovered ? 0xffcad2d4
                : affordable ? 0xff98a2a5
                : 0xff596266;
        int bevel = hovered ? 0x778c999c
                : affordable ? 0x566d797d
                : 0x384b5356;

        // The layers are drawn in order: a trench cross offset one pixel right and down, the main
        // 9-pixel cross, a bevel cross offset one pixel up and left, then three single-pixel
        // trench caps at the left, right and top ends. Later layers cover earlier ones, so the
        // order sets the carved look.
        guiGraphics.m_280509_(cx - 4, cy + 1, cx + 5, cy + 3, trench);
        guiGraphics.m_280509_(cx + 1, cy - 4, cx + 3, cy + 5, trench);
        guiGraphics.m_280509_(cx - 4, cy, cx + 5, cy + 1, mark);
        guiGraphics.m_280509_(cx, cy - 4, cx + 1, cy + 5, mark);
        guiGraphics.m_280509_(cx - 3, cy - 1, cx + 4, cy, bevel);
        guiGraphics.m_280509_(cx - 1, cy - 3, cx, cy + 4, bevel);
        guiGraphics.m_280509_(cx - 5, cy, cx - 4, cy + 1, trench);
        guiGraphics.m_280509_(cx + 5, cy, cx + 6, cy + 1, trench);
        guiGraphics.m_280509_(cx, cy - 5, cx + 1, cy - 4, trench);
    }

    /**
     * Draws a 5-pixel vertical bar and a 5-pixel horizontal bar crossing at cx, cy.
     */
    private static void drawTinyDiamond(GuiGraphics guiGraphics, int cx, int cy, int color) {
        guiGraphics.m_280509_(cx, cy - 2, cx + 1, cy + 3, color);
        guiGraphics.m_280509_(cx - 2, cy, cx + 3, cy + 1, color);
    }

    /**
     * Text is drawn at 0,0 after the pose is moved to x, y and scaled, so x and y are the text's
     * unscaled top-left corner on screen.
     */
    private static void drawScaledString(GuiGraphics guiGraphics,
                                         Font font,
                                         String text,
                                         float x,
                                         float y,
                                         int color,
                                         float scale) {
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 40.0F);
        pose.m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280056_(font, text, 0, 0, color, false);
        pose.m_85849_();
    }

    /**
     * Works out the left edge as the right edge minus the text's scaled width. For example, a
     * 50-pixel string at scale 0.54 ending at 200 starts at 173.
     */
    private static void drawScaledStringRight(GuiGraphics guiGraphics,
                                              Font font,
                                              String text,
                                              float right,
                                              float y,
                                              int color,
                                              float scale) {
        float width = font.m_92895_(text) * scale;
        drawScaledString(guiGraphics, font, text, right - width, y, color, scale);
    }

    /**
     * Maps wall-clock time onto a sine wave with a 1400 ms period, scaled into 0..1. At 350 ms
     * into a cycle the phase is π/2 and the result is 1.0.
     */
    private static float getHoverPulse() {
        double phase = (System.currentTimeMillis() % 1400L) / 1400.0D * Math.PI * 2.0D;
        return 0.5F + 0.5F * (float) Math.sin(phase);
    }

    /**
     * Keeps the colour's RGB and replaces its alpha byte with a value clamped to 0..255. For
     * example, withAlpha(0xff123456, 0x6e) gives 0x6e123456, and an alpha of 300 becomes 0xff.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00ffffff);
    }
}
