/*
 * Client screen for the inheritance altar container. It paints a 300 by 248 layout: source and
 * target weapon slots, a paged three-column grid of skill buttons, an echo-shard panel with an
 * animated gauge, and the player inventory. Left clicks become numbered button ids sent through
 * minecraft.f_91072_: 200 to inherit, and 100 plus a skill index to toggle that skill. The screen
 * keeps no selection of its own. The skill list, selection flags, shard count and availability are
 * read from f_97732_ while painting, so a click's effect shows only once f_97732_ reports it. Its
 * own state is the current skill page, the inventory frame bounds found while painting the
 * background and reused by the labels, and the timestamps behind the gauge fill.
 */
package com.example.resonantedge.menu;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.client.SkillIconTextures;
import com.example.resonantedge.weapon.client.SkillTooltip;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.inheritance.LostWeaponRemnant;
import com.example.resonantedge.weapon.skill.SkillData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The layout constants are offsets from the f_97735_/f_97736_ origin. They fit the fixed size set
 * in the constructor, so changing GUI_WIDTH moves every derived x position.
 */
public class InheritanceAltarScreen extends AbstractContainerScreen<InheritanceAltarMenu> {
    private static final int GUI_WIDTH = 300;
    private static final int GUI_HEIGHT = 248;

    // 霊継スキル選択ボタンは幅84px、列間隔4pxで3列に並べ、
    // 全幅260pxを画面中央に配置する。
    private static final int SKILL_BUTTON_WIDTH = 84;
    private static final int SKILL_COLUMN_GAP = 4;
    private static final int SKILL_COLUMNS = 3;
    /**
     * 3 × 84 + 2 × 4 = 260 pixels. Centring that in the 300-pixel width gives SKILL_START_X = 20.
     */
    private static final int SKILL_TOTAL_WIDTH =
            SKILL_COLUMNS * SKILL_BUTTON_WIDTH + (SKILL_COLUMNS - 1) * SKILL_COLUMN_GAP;
    private static final int SKILL_START_X = (GUI_WIDTH - SKILL_TOTAL_WIDTH) / 2;
    private static final int SKILL_START_Y = 84;
    /**
     * Each column advances by 88 pixels, so the columns start at x = 20, 108 and 196.
     */
    private static final int SKILL_COLUMN_WIDTH = SKILL_BUTTON_WIDTH + SKILL_COLUMN_GAP;
    /**
     * The rows are 20 pixels apart but a button is only 16 tall, which leaves a 4-pixel gap. The
     * second row therefore starts at y = 104.
     */
    private static final int SKILL_ROW_HEIGHT = 20;
    private static final int SKILL_ROWS = 2;
    // 霊継のスキル候補は1ページ6個ずつ、ページ送りで表示する。
    private static final int MAX_VISIBLE_SKILLS = 6;
    private static final int SKILL_BUTTON_HEIGHT = 16;
    private static final int SKILLS_PER_PAGE = MAX_VISIBLE_SKILLS;
    private static final int PAGE_BUTTON_WIDTH = 16;
    private static final int PAGE_BUTTON_HEIGHT = 14;
    /**
     * With SKILL_START_X = 20 the previous-page button sits at x = 114 and the next one at x =
     * 170. The page counter is centred at x = 150, between the two.
     */
    private static final int PREVIOUS_PAGE_BUTTON_X = SKILL_START_X + 94;
    private static final int NEXT_PAGE_BUTTON_X = SKILL_START_X + 150;
    /**
     * This is 64: the page controls share the header row above the first line of skill buttons.
     */
    private static final int PAGE_BUTTON_Y = SKILL_START_Y - 20;
    private static final int INHERIT_BUTTON_Y = 132;
    private static final int INHERIT_BUTTON_WIDTH = 104;
    private static final int INHERIT_BUTTON_HEIGHT = 18;
    private static final int ECHO_PANEL_Y = INHERIT_BUTTON_Y;
    private static final int ECHO_PANEL_WIDTH = 74;
    private static final int ECHO_PANEL_HEIGHT = INHERIT_BUTTON_HEIGHT;
    private static final int ACTION_ROW_GAP = 8;
    /**
     * 74 + 8 + 104 = 186. Centring that gives ECHO_PANEL_X = 57 and INHERIT_BUTTON_X = 57 + 74 + 8
     * = 139, so the echo panel and the inherit button form one centred row.
     */
    private static final int ACTION_ROW_WIDTH = ECHO_PANEL_WIDTH + ACTION_ROW_GAP + INHERIT_BUTTON_WIDTH;
    private static final int ECHO_PANEL_X = (GUI_WIDTH - ACTION_ROW_WIDTH) / 2;
    private static final int INHERIT_BUTTON_X = ECHO_PANEL_X + ECHO_PANEL_WIDTH + ACTION_ROW_GAP;
    // 流れるルーン紋様は20種類。各紋様は#・.のパターンとして定義し、
    // サブピクセル位置で描画して滑らかな移動に見せる。
    private static final int FLOW_RUNE_PATTERN_COUNT = 20;

    // 燐光ルーンは常に5個を同じ間隔で流し、選択数で濃さを変える。
    private static final int RUNE_FLOW_COUNT = 5;
    /**
     * One full crossing of the 100-pixel rune path takes 6.5 seconds. drawInheritanceBridge
     * converts this to nanoseconds.
     */
    private static final long RUNE_FLOW_CYCLE_MS = 6500L;

    private static final int COLOR_BACKGROUND = 0xFF292F30;
    private static final int COLOR_PANEL = 0xFF20282A;
    private static final int COLOR_PANEL_INNER = 0xFF141C1F;
    private static final int COLOR_TEXT = 0xFFF2F0E8;
    private static final int COLOR_MUTED = 0xFFA5AAA7;
    private static final int COLOR_QUARTZ_LIGHT = 0xFFECE9DF; // 寂光白
    private static final int COLOR_QUARTZ_MID = 0xFFC9C5B9; // 月銀灰
    private static final int COLOR_QUARTZ_DARK = 0xFF858681;
    private static final int COLOR_STONE_SHADOW = 0xFF4A4F4F; // 深青灰
    private static final int COLOR_ECHO_LIGHT = 0xFF619B94; // 結晶ターコイズ
    private static final int COLOR_ECHO_PALE = 0xFF8AB6AA; // 結晶ミント
    private static final int COLOR_SHARD_ABYSS = 0xFF052931;
    private static final int COLOR_SHARD_DEEP = 0xFF03404F;
    private static final int COLOR_SHARD_MID = 0xFF0A4F5F;
    private static final int COLOR_SHARD_BRIGHT = 0xFF009093;
    private static final int COLOR_SHARD_SPARK = 0xFF28DCE8;
    private static final int COLOR_SHARD_CHANNEL = 0xFF102A31;
    private static final int COLOR_ENDER_LIGHT = 0xFF70E2BB;
    private static final int COLOR_BORDER = 0xFFC9C5B9;
    private static final int COLOR_SOURCE = 0xFF619B94; // 青緑の結晶縁
    private static final int COLOR_TARGET = 0xFF70E2BB;
    private static final int COLOR_SKILL_NORMAL = 0xFF182124;
    private static final int COLOR_SKILL_HOVER = 0xFF223034;
    private static final int COLOR_SELECTED_BORDER = 0xFF70E2BB;
    private static final int COLOR_INHERIT_READY = 0xFF14634F;
    private static final int COLOR_INHERIT_HOVER = 0xFF1B7D64;
    private static final int COLOR_INHERIT_DISABLED = 0xFF2C3334;
    private static final int SOURCE_CENTER_X = 88;
    private static final int TARGET_CENTER_X = 212;
    private static final int INHERITANCE_FLOW_CENTER_X = (SOURCE_CENTER_X + TARGET_CENTER_X) / 2;

    /**
     * Returns the last page index (zero-based) for the skill ids in f_97732_. For example, 7 ids
     * give (7 - 1) / 6 = 1, which is two pages; 6 ids give 0; an empty list also gives 0.
     */
    private int getMaxSkillPage() {
        int count = f_97732_.getAvailableSkillIds().size();
        if (count <= 0) {
            return 0;
        }

        return (count - 1) / SKILLS_PER_PAGE;
    }

    /**
     * Paints the previous/next arrows and the "page / pages" counter. When only one page exists,
     * it resets skillPage to 0 and paints nothing.
     */
    private void drawSkillPageControls(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int maxPage = getMaxSkillPage();

        if (maxPage <= 0) {
            skillPage = 0;
            return;
        }

        // The skill list can shrink while the screen is open. Clamping here keeps the counter from
        // showing a page past the end.
        if (skillPage > maxPage) {
            skillPage = maxPage;
        }

        boolean previousActive = skillPage > 0;
        boolean nextActive = skillPage < maxPage;

        int previousX = f_97735_ + PREVIOUS_PAGE_BUTTON_X;
        int nextX = f_97735_ + NEXT_PAGE_BUTTON_X;
        int y = f_97736_ + PAGE_BUTTON_Y;

        // Hover is combined with the active flag, so an arrow that cannot be used never shows the
        // hover colours.
        drawSkillPageButton(
                guiGraphics,
                previousX,
                y,
                previousActive,
                previousActive && isInside(mouseX, mouseY, previousX, y, PAGE_BUTTON_WIDTH, PAGE_BUTTON_HEIGHT),
                false
        );

        drawSkillPageButton(
                guiGraphics,
                nextX,
                y,
                nextActive,
                nextActive && isInside(mouseX, mouseY, nextX, y, PAGE_BUTTON_WIDTH, PAGE_BUTTON_HEIGHT),
                true
        );

        // Both values are shown one-based. For example, skillPage 1 with maxPage 2 reads "2 / 3".
        String pageText = (skillPage + 1) + " / " + (maxPage + 1);

        guiGraphics.m_280137_(
                this.f_96547_,
                pageText,
                f_97735_ + 150,
                f_97736_ + PAGE_BUTTON_Y + 3,
                COLOR_MUTED
        );
    }

    /**
     * Paints one page arrow button: a shadow offset one pixel down-right, a border, a face inset
     * one pixel, a thin highlight near the top, and the chevron at the centre. For a 16 by 14
     * button the chevron centre is (x + 8, y + 7).
     */
    private void drawSkillPageButton(
            GuiGraphics guiGraphics,
            int x,
            int y,
            boolean active,
            boolean hovered,
            boolean right
    ) {
        int left = x;
        int top = y;
        int right2 = x + PAGE_BUTTON_WIDTH;
        int bottom = y + PAGE_BUTTON_HEIGHT;

        int borderColor = active
                ? (hovered ? COLOR_QUARTZ_LIGHT : COLOR_QUARTZ_MID)
                : COLOR_STONE_SHADOW;

        // Only hover changes the face. The inactive look comes from the shadow-coloured border,
        // highlight and arrow.
        int faceColor = hovered ? COLOR_SKILL_HOVER : COLOR_PANEL_INNER;

        guiGraphics.m_280509_(left + 1, top + 1, right2 + 1, bottom + 1, 0xAA000000);
        guiGraphics.m_280509_(left, top, right2, bottom, borderColor);
        guiGraphics.m_280509_(left + 1, top + 1, right2 - 1, bottom - 1, faceColor);

        guiGraphics.m_280509_(
                left + 2,
                top + 2,
                right2 - 2,
                top + 3,
                active ? withAlpha(COLOR_QUARTZ_LIGHT, hovered ? 95 : 55) : withAlpha(COLOR_STONE_SHADOW, 70)
        );

        int arrowColor = active ? (hovered ? 0xFFFFFFFF : COLOR_QUARTZ_LIGHT) : COLOR_STONE_SHADOW;
        int cx = x + PAGE_BUTTON_WIDTH / 2;
        int cy = y + PAGE_BUTTON_HEIGHT / 2;

        drawSlimChevron(guiGraphics, cx, cy, arrowColor, right);
    }

    /**
     * Builds the arrow from five single-pixel cells. When right is true they step out to centerX +
     * 1 at the middle row and back, so the point faces right. The other branch mirrors this to
     * point left at centerX - 1.
     */
    private void drawSlimChevron(GuiGraphics guiGraphics, int centerX, int centerY, int color, boolean right) {
        if (right) {
            guiGraphics.m_280509_(centerX - 1, centerY - 2, centerX, centerY - 1, color);
            guiGraphics.m_280509_(centerX, centerY - 1, centerX + 1, centerY, color);
            guiGraphics.m_280509_(centerX + 1, centerY, centerX + 2, centerY + 1, color);
            guiGraphics.m_280509_(centerX, centerY + 1, centerX + 1, centerY + 2, color);
            guiGraphics.m_280509_(centerX - 1, centerY + 2, centerX, centerY + 3, color);
        } else {
            guiGraphics.m_280509_(centerX + 1, centerY - 2, centerX + 2, centerY - 1, color);
            guiGraphics.m_280509_(centerX, centerY - 1, centerX + 1, centerY, color);
            guiGraphics.m_280509_(centerX - 1, centerY, centerX, centerY + 1, color);
            guiGraphics.m_280509_(centerX, centerY + 1, centerX + 1, centerY + 2, color);
            guiGraphics.m_280509_(centerX + 1, centerY + 2, centerX + 2, centerY + 3, color);
        }
    }

    /**
     * Paints one skill button. The outer border uses the skill's accent colour when the skill is
     * selected, and a light or dark quartz tone otherwise. A selected button also gets an accent
     * underline three pixels above its bottom. A hovered, unselected button gets a faint top
     * highlight instead.
     */
    private void drawInheritSkillButton(
            GuiGraphics guiGraphics,
            int x,
            int y,
            boolean hovered,
            boolean selected,
            int accentColor
    ) {
        int left = x;
        int top = y;
        int right = x + SKILL_BUTTON_WIDTH;
        int bottom = y + SKILL_BUTTON_HEIGHT;

        int outerColor = selected ? accentColor : (hovered ? COLOR_QUARTZ_LIGHT : COLOR_QUARTZ_DARK);
        int faceColor = hovered ? COLOR_SKILL_HOVER : COLOR_SKILL_NORMAL;

        // The shadow starts two pixels right and one pixel down from the button. It reaches the
        // button's right edge and one pixel below its bottom.
        guiGraphics.m_280509_(left + 2, top + 1, right, bottom + 1, 0x78000000);
        drawSquarePanel(guiGraphics, left, top, SKILL_BUTTON_WIDTH, SKILL_BUTTON_HEIGHT, outerColor, faceColor);

        if (selected) {
            guiGraphics.m_280509_(left + 5, bottom - 3, right - 5, bottom - 2, withAlpha(accentColor, 220));
        } else if (hovered) {
            guiGraphics.m_280509_(left + 7, top + 2, right - 7, top + 3, withAlpha(COLOR_QUARTZ_LIGHT, 90));
        }
    }


    /**
     * Paints the border colour over the whole area, then the face colour inset by one pixel. A
     * non-positive size paints nothing.
     */
    private void drawSquarePanel(
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int height,
            int borderColor,
            int faceColor
    ) {
        if (width <= 0 || height <= 0) {
            return;
        }

        graphics.m_280509_(x, y, x + width, y + height, borderColor);

        // The face needs at least 3 pixels each way to leave room for a 1-pixel border on both
        // sides. A 2 by 2 panel is therefore all border.
        if (width > 2 && height > 2) {
            graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, faceColor);
        }
    }

    /**
     * The inventory frame bounds start at -1 and 0 until drawPlayerInventory measures the slots.
     * While they are unset, m_280003_ falls back to fixed label positions.
     */
    private int playerInventoryFrameX = -1;
    private int playerInventoryFrameY = -1;
    private int playerInventoryFrameWidth = 0;
    private int playerInventoryFrameHeight = 0;
    /**
     * This is the zero-based skill page. Clicks change it. The paint methods pull it back within
     * range whenever the skill list gets shorter.
     */
    private int skillPage = 0;

    /**
     * Shard counts above 3 still show a full gauge, because every gauge calculation caps the count
     * at this value.
     */
    private static final int ECHO_GAUGE_MAX_BONUS = 3;
    private static final long ECHO_GAUGE_FILL_ANIMATION_MS = 760L;

    /**
     * A value of -1 means no shard count has been seen yet. The first update then records a
     * baseline instead of animating.
     */
    private int previousEchoBonusCount = -1;
    private int echoGaugeFromBonus = 0;
    private int echoGaugeToBonus = 0;
    /**
     * This is the start time of the gauge fill in wall-clock milliseconds, or -1 when no fill
     * animation applies.
     */
    private long echoGaugeAnimationStart = -1L;

    public InheritanceAltarScreen(InheritanceAltarMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
        // This is 248 - 92 = 156. m_280003_ uses it as the inventory label's y position while the
        // real frame position is still unknown.
        this.f_97731_ = GUI_HEIGHT - 92;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The order matters: the m_280273_ pass, the base class pass, the m_280072_ pass, and then
        // the inheritance details. The details go last, so the tooltip lines they add are painted
        // after, and on top of, everything else.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
        renderInheritanceDetails(guiGraphics, mouseX, mouseY);
    }

    /**
     * Builds the hover text. Over a skill button it shows that skill's tooltip at the quality the
     * source weapon can use, plus a select or selected hint. Over the inherit button it shows a
     * preview of the transfer. Elsewhere it shows nothing.
     */
    private void renderInheritanceDetails(GuiGraphics graphics, int mouseX, int mouseY) {
        // Text wraps at 260 pixels, or at the window width minus 24 on narrow windows. For
        // example, a window width of 200 gives 176.
        int wrap = Math.min(260, this.f_96543_ - 24);

        ItemStack source = f_97732_.f_38839_.get(0).m_7993_();
        ItemStack target = f_97732_.f_38839_.get(1).m_7993_();

        WeaponData sourceData = source.m_41619_() ? null : WeaponManager.getWeaponData(source);
        List<String> ids = f_97732_.getAvailableSkillIds();

        // This uses the same page-local grid positions as drawSkillList and the click handler. All
        // three must change together, or the tooltip would describe a different button from the
        // one under the mouse.
        for (int local = 0; local < SKILLS_PER_PAGE; local++) {
            int index = skillPage * SKILLS_PER_PAGE + local;

            if (index >= ids.size()) {
                break;
            }

            int col = local % SKILL_COLUMNS;
            int row = local / SKILL_COLUMNS;
            int buttonX = f_97735_ + SKILL_START_X + col * SKILL_COLUMN_WIDTH;
            int buttonY = f_97736_ + SKILL_START_Y + row * SKILL_ROW_HEIGHT;

            if (!isInside(mouseX, mouseY, buttonX, buttonY, SKILL_BUTTON_WIDTH, SKILL_BUTTON_HEIGHT)) {
                continue;
            }

            SkillData skill = getSourceSkillData(ids.get(index));

            // When the hovered button has no definition on the source weapon, the method ends
            // without a tooltip. The mouse cannot also be over the inherit button, because the two
            // areas do not overlap.
            if (skill == null || sourceData == null) {
                return;
            }

            List<Component> lines = SkillTooltip.create(
                    this.f_96547_,
                    skill,
                    sourceData.getUsableSkillQuality(skill.getId()),
                    wrap
            );
            lines.add(Component.m_237113_(
                    f_97732_.isSkillSelected(index)
                            ? UiText.tr("ui.resonantedge.inherit_selected")
                            : UiText.tr("ui.resonantedge.inherit_select")
            ).m_130940_(ChatFormatting.GREEN));
            graphics.m_280666_(this.f_96547_, lines, mouseX, mouseY);
            return;
        }

        if (!isInside(mouseX, mouseY, f_97735_ + INHERIT_BUTTON_X, f_97736_ + INHERIT_BUTTON_Y, INHERIT_BUTTON_WIDTH, INHERIT_BUTTON_HEIGHT)) {
            return;
        }

        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(UiText.tr("ui.resonantedge.preview")).m_130940_(ChatFormatting.GOLD));

        // Without a usable source, or without a target that WeaponManager accepts as a weapon, the
        // preview shows only its heading and an "empty" line.
        if (sourceData == null || target.m_41619_() || !WeaponManager.isWeapon(target)) {
            lines.add(Component.m_237113_(UiText.tr("ui.resonantedge.preview_empty")).m_130940_(ChatFormatting.GRAY));
            graphics.m_280666_(this.f_96547_, lines, mouseX, mouseY);
            return;
        }

        WeaponData targetData = WeaponManager.getWeaponData(target);

        if (targetData == null) {
            return;
        }

        SkillTooltip.append(lines, this.f_96547_, source.m_41786_().getString() + " → " + target.m_41786_().getString(), wrap, ChatFormatting.WHITE);
        lines.add(Component.m_237113_(UiText.tr("ui.resonantedge.preview_skills")).m_130940_(ChatFormatting.AQUA));

        // Selected skills are listed in skill-list order. Each line shows the usable quality out
        // of 5, such as "… 4/5".
        for (int i = 0; i < ids.size(); i++) {
            if (f_97732_.isSkillSelected(i)) {
                SkillTooltip.append(lines, this.f_96547_, "・" + f_97732_.getSkillDisplayName(ids.get(i)) + UiText.tr("ui.resonantedge.quality_suffix") + sourceData.getUsableSkillQuality(ids.get(i)) + "/5", wrap, ChatFormatting.GRAY);
            }
        }

        if (f_97732_.getSelectedSkillCount() == 0) {
            lines.add(Component.m_237113_(UiText.tr("ui.resonantedge.none_selected")).m_130940_(ChatFormatting.GRAY));
        }

        lines.add(Component.m_237113_(UiText.tr("ui.resonantedge.preview_stats")).m_130940_(ChatFormatting.AQUA));
        // The gain is the source's inherited value plus its own level. addPreviewStat shows the
        // target's current value and the value after adding that gain.
        addPreviewStat(lines, UiText.tr("ui.resonantedge.attack"), targetData.getInheritedAttackPower(), sourceData.getInheritedAttackPower() + sourceData.getAttackPowerLevel());
        addPreviewStat(lines, UiText.tr("ui.resonantedge.durability"), targetData.getInheritedDurability(), sourceData.getInheritedDurability() + sourceData.getDurabilityLevel());
        addPreviewStat(lines, UiText.tr("ui.resonantedge.skill_power"), targetData.getInheritedSkillPower(), sourceData.getInheritedSkillPower() + sourceData.getSkillPowerLevel());
        // The first three selected skills are free. Each one beyond that costs a shard. For
        // example, 5 selections cost max(0, 5 - 3) = 2, and 2 selections cost 0.
        SkillTooltip.append(lines, this.f_96547_, UiText.tr("ui.resonantedge.preview_cost") + Math.max(0, f_97732_.getSelectedSkillCount() - 3), wrap, ChatFormatting.YELLOW);
        SkillTooltip.append(lines, this.f_96547_, UiText.tr("ui.resonantedge.preview_reset"), wrap, ChatFormatting.GOLD);

        // When f_97732_ reports the inheritance as unavailable, the preview ends with the first
        // failing condition found by getInheritanceLockReason.
        if (!f_97732_.isInheritanceAvailable()) {
            SkillTooltip.append(lines, this.f_96547_, UiText.tr("ui.resonantedge.unavailable_prefix") + getInheritanceLockReason(), wrap, ChatFormatting.RED);
        }

        graphics.m_280666_(this.f_96547_, lines, mouseX, mouseY);
    }

    /**
     * A negative gain is clamped to zero. For example, before = 4 and added = -2 gives "4 → 4",
     * and added = 3 gives "4 → 7".
     */
    private void addPreviewStat(List<Component> lines, String label, int before, int added) {
        lines.add(Component.m_237113_(label + "  " + before + " → " + (before + Math.max(0, added))).m_130940_(ChatFormatting.GRAY));
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Background coordinates are absolute, so every position adds the f_97735_/f_97736_
        // origin. m_280003_ uses bare layout coordinates instead.
        int left = f_97735_;
        int top = f_97736_;

        // 1. 外側の石造オブジェクト本体。祭壇側面テクスチャを外枠へ展開する。
        drawAltarFrame(guiGraphics, left, top, GUI_WIDTH, GUI_HEIGHT);
        // The 216-pixel beam starts at 150 - 108 = 42, which centres it across x = 42 to 258.
        drawTitleBeam(guiGraphics, left + GUI_WIDTH / 2 - 108, top + 4, 216);

        // 2. 上段：本体スロットを繋ぐ小さな回路橋。
        drawQuartzPanel(guiGraphics, left + 8, top + 20, GUI_WIDTH - 16, 44);
        drawHeaderPlate(guiGraphics, left + SOURCE_CENTER_X - 28, top + 18, 56, 13, COLOR_SOURCE);
        drawHeaderPlate(guiGraphics, left + TARGET_CENTER_X - 28, top + 18, 56, 13, COLOR_TARGET);
        // Each slot frame starts one pixel up and left of its slot position. For example, the
        // source slot at (80, 35) gets its 18-pixel frame at (79, 34).
        drawSlotFrame(guiGraphics, left + 80 - 1, top + 35 - 1, COLOR_SOURCE);
        drawSlotFrame(guiGraphics, left + 204 - 1, top + 35 - 1, COLOR_TARGET);
        // The rune bridge is centred at x = 150, midway between the source and target columns at
        // 88 and 212, and at y = 43, level with the slot frames.
        drawInheritanceBridge(guiGraphics, left + GUI_WIDTH / 2, top + 18 + 25);

        // 3. 選択するスキルの記録パネル。
        drawQuartzPanel(guiGraphics, left + 8, top + 79, GUI_WIDTH - 16, 45);

        // 4. 共鳴ゲージはスキル記録パネルの外周を流れる光の線。
        drawEchoGaugeAroundSkillPanel(guiGraphics);
        // The skill list runs before the page controls. drawSkillList clamps skillPage itself, so
        // it does not rely on the clamp in drawSkillPageControls.
        drawSkillList(guiGraphics, mouseX, mouseY);
        drawSkillPageControls(guiGraphics, mouseX, mouseY);
        drawInheritButton(guiGraphics, mouseX, mouseY);
        drawEchoPanel(guiGraphics);

        // 5. 下段：プレイヤーインベントリ領域。
        guiGraphics.m_280509_(left + 12, top + 128, left + GUI_WIDTH - 12, top + 129, withAlpha(COLOR_QUARTZ_LIGHT, 45));
        drawPlayerInventory(guiGraphics);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Label coordinates here have no f_97735_/f_97736_ added, unlike the background pass.
        guiGraphics.m_280137_(this.f_96547_, UiText.tr("ui.resonantedge.label.inheritance_altar"), GUI_WIDTH / 2, 8, COLOR_TEXT);

        guiGraphics.m_280137_(this.f_96547_, UiText.tr("ui.resonantedge.label.source"), SOURCE_CENTER_X, 20, COLOR_SOURCE);
        guiGraphics.m_280137_(this.f_96547_, UiText.tr("ui.resonantedge.label.target"), TARGET_CENTER_X, 20, COLOR_TARGET);
        drawWeaponSummary(guiGraphics, true);
        drawWeaponSummary(guiGraphics, false);

        guiGraphics.m_280056_(this.f_96547_, UiText.tr("ui.resonantedge.label.inherit_skills"), SKILL_START_X, SKILL_START_Y - 16, COLOR_QUARTZ_LIGHT, false);
        int maxSelectable = f_97732_.getMaxSelectableSkillCount();
        String selectedText = UiText.tr("ui.resonantedge.label.selected") + f_97732_.getSelectedSkillCount() + " / " + maxSelectable;
        // The count is right-aligned to the grid's right edge at 20 + 260. Reaching the cap
        // colours it pale echo when the cap is above 3 (selections that cost shards), or target
        // green otherwise. Below the cap it stays muted.
        guiGraphics.m_280056_(this.f_96547_, selectedText, SKILL_START_X + SKILL_TOTAL_WIDTH - this.f_96547_.m_92895_(selectedText), SKILL_START_Y - 16, f_97732_.getSelectedSkillCount() >= maxSelectable ? (maxSelectable > 3 ? COLOR_ECHO_PALE : COLOR_TARGET) : COLOR_MUTED, false);

        String inventoryText = UiText.tr("ui.resonantedge.label.inventory");
        // When the frame is known, the label is centred on it and sits 10 pixels above it.
        // Otherwise it uses x = 150 and y = f_97731_.
        int inventoryCenterX = playerInventoryFrameX > 0
                ? playerInventoryFrameX + playerInventoryFrameWidth / 2
                : GUI_WIDTH / 2;
        int inventoryTextY = playerInventoryFrameY > 0 ? playerInventoryFrameY - 10 : f_97731_;
        int inventoryTextWidth = this.f_96547_.m_92895_(inventoryText);
        int inventoryLineGap = 8;
        int inventoryLineLeftStart = playerInventoryFrameX > 0 ? playerInventoryFrameX + 8 : 70;
        int inventoryLineRightEnd = playerInventoryFrameX > 0 ? playerInventoryFrameX + playerInventoryFrameWidth - 8 : GUI_WIDTH - 68;
        int inventoryLineY = inventoryTextY + 4;

        // The rule runs in two pieces that stop 8 pixels short of the centred text on each side.
        // The left piece uses the source colour and the right piece the target colour.
        guiGraphics.m_280509_(
                inventoryLineLeftStart,
                inventoryLineY,
                inventoryCenterX - inventoryTextWidth / 2 - inventoryLineGap,
                inventoryLineY + 1,
                withAlpha(COLOR_SOURCE, 80)
        );
        guiGraphics.m_280509_(
                inventoryCenterX + inventoryTextWidth / 2 + inventoryLineGap,
                inventoryLineY,
                inventoryLineRightEnd,
                inventoryLineY + 1,
                withAlpha(COLOR_TARGET, 80)
        );
        guiGraphics.m_280137_(this.f_96547_, inventoryText, inventoryCenterX, inventoryTextY, COLOR_MUTED);

        // The label starts at 57 + 26 = 83, past the 16-pixel shard slot that drawEchoPanel paints
        // at x = 60.
        guiGraphics.m_280056_(this.f_96547_, UiText.tr("ui.resonantedge.label.echo"), ECHO_PANEL_X + 26, ECHO_PANEL_Y + 5, f_97732_.getEchoShardCount() > 0 ? COLOR_ECHO_PALE : COLOR_MUTED, false);
        String echoCountText = "x" + f_97732_.getEchoShardCount();
        // The count is right-aligned 6 pixels inside the panel's right edge (57 + 74 - 6 = 125).
        // The text, such as "x2", dims to the shadow colour when there are no shards.
        guiGraphics.m_280056_(this.f_96547_, echoCountText, ECHO_PANEL_X + ECHO_PANEL_WIDTH - 6 - this.f_96547_.m_92895_(echoCountText), ECHO_PANEL_Y + 5, f_97732_.getEchoShardCount() > 0 ? COLOR_SOURCE : COLOR_STONE_SHADOW, false);
    }

    /**
     * Paints the current page of skill buttons, each with an optional icon and a name trimmed to
     * fit. An empty list shows one centred message instead of buttons.
     */
    private void drawSkillList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<String> skills = f_97732_.getAvailableSkillIds();

        if (skills.isEmpty()) {
            guiGraphics.m_280137_(
                    this.f_96547_,
                    UiText.tr("ui.resonantedge.label.no_unlocked_skills"),
                    f_97735_ + GUI_WIDTH / 2,
                    f_97736_ + SKILL_START_Y + 12,
                    COLOR_MUTED
            );
            return;
        }

        int maxPage = getMaxSkillPage();

        if (skillPage > maxPage) {
            skillPage = maxPage;
        }

        // For example, with 8 skills on page 1 the range is [6, 8). Local indexes 0 and 1 fill the
        // first two columns of row 0.
        int startIndex = skillPage * SKILLS_PER_PAGE;
        int endIndex = Math.min(skills.size(), startIndex + SKILLS_PER_PAGE);

        for (int absoluteIndex = startIndex; absoluteIndex < endIndex; absoluteIndex++) {
            int localIndex = absoluteIndex - startIndex;

            int col = localIndex % SKILL_COLUMNS;
            int row = localIndex / SKILL_COLUMNS;

            int x = f_97735_ + SKILL_START_X + col * SKILL_COLUMN_WIDTH;
            int y = f_97736_ + SKILL_START_Y + row * SKILL_ROW_HEIGHT;

            // The selection flag is looked up by absolute list index, the same index the click
            // handler sends as 100 + index.
            boolean selected = f_97732_.isSkillSelected(absoluteIndex);
            boolean hovered = isInside(mouseX, mouseY, x, y, SKILL_BUTTON_WIDTH, SKILL_BUTTON_HEIGHT);
            String skillId = skills.get(absoluteIndex);
            SkillData skill = getSourceSkillData(skillId);
            // A skill without a definition on the source weapon falls back to the target accent
            // colour.
            int accentColor = skill != null ? skill.getAccentColor() : COLOR_TARGET;

            drawInheritSkillButton(guiGraphics, x, y, hovered, selected, accentColor);

            ResourceLocation icon = SkillIconTextures.get(skillId);

            if (icon != null) {
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(x + 4.0f, y + 2.0f, 0.0f);
                guiGraphics.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
                guiGraphics.m_280163_(icon, 0, 0, 0.0f, 0.0f, 16, 16, 16, 16);
                guiGraphics.m_280168_().m_85849_();
            }

            String skillName = f_97732_.getSkillDisplayName(skillId);
            // Names are trimmed to 84 - 23 = 61 pixels because the text starts 20 pixels into the
            // button.
            String text = trimText(skillName, SKILL_BUTTON_WIDTH - 23);

            guiGraphics.m_280056_(this.f_96547_, text, x + 20, y + 4, selected ? COLOR_QUARTZ_LIGHT : COLOR_TEXT, false);
        }
    }


    /**
     * Looks up a skill on the weapon in source slot 0. It tries the usable definition first and
     * falls back to getSkill. It returns null for a null or blank id, no slots, an empty source
     * stack, or a stack without weapon data.
     */
    private SkillData getSourceSkillData(String skillId) {
        if (skillId == null || skillId.isBlank() || f_97732_.f_38839_.isEmpty()) {
            return null;
        }

        ItemStack source = f_97732_.f_38839_.get(0).m_7993_();

        if (source.m_41619_()) {
            return null;
        }

        WeaponData sourceData = WeaponManager.getWeaponData(source);

        if (sourceData == null) {
            return null;
        }

        SkillData skill = sourceData.getUsableSkillDefinition(skillId);

        if (skill == null) {
            skill = sourceData.getSkill(skillId);
        }

        return skill;
    }

    /**
     * Paints the inherit button. It shows a green ready face with the action text, or a grey face
     * with the first lock reason from getInheritanceLockReason. The text is trimmed to 94 pixels.
     */
    private void drawInheritButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = f_97735_ + INHERIT_BUTTON_X;
        int y = f_97736_ + INHERIT_BUTTON_Y;

        boolean ready = f_97732_.isInheritanceAvailable();
        boolean hovered = isInside(mouseX, mouseY, x, y, INHERIT_BUTTON_WIDTH, INHERIT_BUTTON_HEIGHT);

        int color = !ready ? COLOR_INHERIT_DISABLED : (hovered ? COLOR_INHERIT_HOVER : COLOR_INHERIT_READY);

        drawSquarePanel(guiGraphics, x, y, INHERIT_BUTTON_WIDTH, INHERIT_BUTTON_HEIGHT, ready ? COLOR_TARGET : COLOR_QUARTZ_MID, color);
        guiGraphics.m_280509_(x + 7, y + 2, x + INHERIT_BUTTON_WIDTH - 7, y + 3, ready ? withAlpha(COLOR_TARGET, hovered ? 150 : 105) : withAlpha(COLOR_QUARTZ_LIGHT, 55));

        String buttonText = ready ? UiText.tr("ui.resonantedge.inherit_button") : getInheritanceLockReason();
        int textColor = ready ? COLOR_TEXT : COLOR_MUTED;

        guiGraphics.m_280137_(this.f_96547_, trimText(buttonText, INHERIT_BUTTON_WIDTH - 10), x + INHERIT_BUTTON_WIDTH / 2, y + 5, textColor);
    }


    /**
     * Paints the echo gauge along the inner edge of the skill panel. It draws the full dim track
     * first, then the filled part on top, then marks that link the gauge to the shard panel below.
     * Nothing is painted when there are no shards.
     */
    private void drawEchoGaugeAroundSkillPanel(GuiGraphics guiGraphics) {
        // This must run before the shard count is read for painting, so a rise in shards starts
        // its fill animation in this same frame.
        updateEchoGaugeAnimation();

        int bonus = Math.min(ECHO_GAUGE_MAX_BONUS, f_97732_.getEchoShardCount());

        if (bonus <= 0) {
            return;
        }

        long now = System.currentTimeMillis();
        double visualBonus = getVisualEchoGaugeBonus(now, bonus);
        // The ratio is clamped to [0, 1]. For example, two shards with no animation running give 2
        // / 3.
        double fillRatio = Math.max(0.0D, Math.min(1.0D, visualBonus / ECHO_GAUGE_MAX_BONUS));

        if (fillRatio <= 0.001D) {
            return;
        }

        int panelX = f_97735_ + 8;
        int panelY = f_97736_ + 79;
        int panelWidth = GUI_WIDTH - 16;
        int panelHeight = 45;

        int frameX = panelX + 2;
        int frameY = panelY + 2;
        int frameWidth = panelWidth - 4;
        int frameHeight = panelHeight - 4;

        // The anchor is the shard slot's centre: 57 + 3 + 8 = 68 from the left edge. It is clamped
        // to stay 18 pixels inside the frame. The frame spans offsets 10 to 290, so the allowed
        // range is 28 to 272, and 68 passes unchanged.
        int slotCenterX = f_97735_ + ECHO_PANEL_X + 3 + 8;
        int anchorX = Math.max(frameX + 18, Math.min(frameX + frameWidth - 18, slotCenterX));

        // 共鳴ゲージはスキル選択パネルの外周を左右対称に流れる線として表現する。
        drawSymmetricEchoGauge(guiGraphics, frameX, frameY, frameWidth, frameHeight, anchorX, 1.0D, withAlpha(COLOR_SHARD_CHANNEL, 205), withAlpha(COLOR_SHARD_ABYSS, 135));
        // The second pass stops at fillRatio. The first pass at ratio 1.0 shows the unfilled
        // remainder as the darker channel colour.
        drawSymmetricEchoGauge(guiGraphics, frameX, frameY, frameWidth, frameHeight, anchorX, fillRatio, withAlpha(COLOR_SHARD_DEEP, 255), withAlpha(COLOR_SHARD_BRIGHT, 220));

        // ゲージ線が下段の共鳴スロット上端へ刺さるように見せる小さな燐光線。
        int skillPanelBottom = panelY + panelHeight;
        int echoPanelTop = f_97736_ + ECHO_PANEL_Y;
        int terminalColor = withAlpha(COLOR_SHARD_BRIGHT, 235);

        // Each link mark is a 5-pixel dark dot under a 3-pixel bright core. One sits at the skill
        // panel's bottom edge (top + 124) and one just above the echo panel (top + 131).
        guiGraphics.m_280509_(slotCenterX - 2, skillPanelBottom, slotCenterX + 3, skillPanelBottom + 1, withAlpha(COLOR_SHARD_ABYSS, 210));
        guiGraphics.m_280509_(slotCenterX - 1, skillPanelBottom, slotCenterX + 2, skillPanelBottom + 1, terminalColor);
        guiGraphics.m_280509_(slotCenterX - 2, echoPanelTop - 1, slotCenterX + 3, echoPanelTop, withAlpha(COLOR_SHARD_ABYSS, 210));
        guiGraphics.m_280509_(slotCenterX - 1, echoPanelTop - 1, slotCenterX + 2, echoPanelTop, terminalColor);

        double pulse = getEchoGaugePanelPulse(now);
        if (pulse > 0.05D) {
            // The pulse runs from 0 to 1, so the spark's alpha goes from 55 up to 160 at the
            // midpoint of the fill.
            int alpha = (int) Math.round(55.0D + 105.0D * pulse);
            guiGraphics.m_280509_(slotCenterX - 4, skillPanelBottom - 1, slotCenterX + 5, skillPanelBottom, withAlpha(COLOR_SHARD_SPARK, alpha));
        }
    }

    private void drawSymmetricEchoGauge(GuiGraphics guiGraphics, int frameX, int frameY, int frameWidth, int frameHeight, int anchorX, double ratio, int bodyColor, int highlightColor) {
        drawSymmetricEchoGaugeSegment(guiGraphics, frameX, frameY, frameWidth, frameHeight, anchorX, 0.0D, ratio, bodyColor, highlightColor);
    }

    /**
     * Splits the frame outline into two branches that start at anchorX and meet at the top centre.
     * It computes each branch's length in pixel steps so a ratio can be turned into a distance.
     * With the frame at offsets 10 to 290 and 81 to 122, and the anchor at 68, the right branch is
     * 220 + 2 + 37 + 2 + 138 = 399 steps and the left is 56 + 2 + 37 + 2 + 138 = 235. Both reach
     * the centre at ratio 1, so the left branch advances more slowly.
     */
    private void drawSymmetricEchoGaugeSegment(GuiGraphics guiGraphics, int frameX, int frameY, int frameWidth, int frameHeight, int anchorX, double startRatio, double endRatio, int bodyColor, int highlightColor) {
        startRatio = Math.max(0.0D, Math.min(1.0D, startRatio));
        endRatio = Math.max(0.0D, Math.min(1.0D, endRatio));

        // An empty or inverted range after clamping paints nothing. This lets a zero ratio end
        // early.
        if (endRatio <= startRatio) {
            return;
        }

        int left = frameX;
        int top = frameY;
        int right = frameX + frameWidth;
        int bottom = frameY + frameHeight;
        int topCenter = (left + right) / 2;
        int corner = 2;

        int rightBottom = Math.max(0, right - corner - anchorX);
        int leftBottom = Math.max(0, anchorX - (left + corner));
        int vertical = Math.max(0, bottom - corner - (top + corner));
        int rightTop = Math.max(0, right - corner - topCenter);
        int leftTop = Math.max(0, topCenter - (left + corner));

        // 距離ベースで描画し、1ステップ内の部分線も描くことで
        // ゲージが連続して伸びるように見せる。
        double rightBranchLength = rightBottom + 2 + vertical + 2 + rightTop;
        double leftBranchLength = leftBottom + 2 + vertical + 2 + leftTop;

        drawEchoBranchRange(guiGraphics, anchorX, left, top, right, bottom, topCenter, corner, false, rightBranchLength, startRatio, endRatio, bodyColor, highlightColor);
        drawEchoBranchRange(guiGraphics, anchorX, left, top, right, bottom, topCenter, corner, true, leftBranchLength, startRatio, endRatio, bodyColor, highlightColor);
    }

    /**
     * Paints the steps from startRatio to endRatio of one branch. Each step is one outline pixel
     * plus one pixel one step inward. Flooring the start and ceiling the end paint any partly
     * covered step in full. For example, a distance of 12.3 paints steps 0 through 12.
     */
    private void drawEchoBranchRange(GuiGraphics guiGraphics, int anchorX, int left, int top, int right, int bottom, int topCenter, int corner, boolean leftBranch, double branchLength, double startRatio, double endRatio, int bodyColor, int highlightColor) {
        double startDistance = branchLength * startRatio;
        double endDistance = branchLength * endRatio;

        if (endDistance <= startDistance) {
            return;
        }

        int start = (int) Math.floor(startDistance);
        int end = (int) Math.ceil(endDistance);

        for (int d = start; d < end; d++) {
            int[] point = getEchoBranchPoint(d, anchorX, left, top, right, bottom, topCenter, corner, leftBranch);
            guiGraphics.m_280509_(point[0], point[1], point[0] + 1, point[1] + 1, bodyColor);

            int[] inner = getEchoGaugeInnerPoint(point[0], point[1], left, top, right, bottom);
            guiGraphics.m_280509_(inner[0], inner[1], inner[0] + 1, inner[1] + 1, highlightColor);

            // The sparkle accents apply only when the body colour differs from the channel colour
            // in its RGB part. That leaves the background track plain and decorates only the fill.
            // The checks are ordered, so a step matching d % 17 == 5 takes the spark even if it
            // also matches the others.
            if ((bodyColor & 0x00FFFFFF) != (COLOR_SHARD_CHANNEL & 0x00FFFFFF)) {
                if (d % 17 == 5) {
                    guiGraphics.m_280509_(inner[0], inner[1], inner[0] + 1, inner[1] + 1, withAlpha(COLOR_SHARD_SPARK, 215));
                } else if (d % 9 == 3) {
                    guiGraphics.m_280509_(point[0], point[1], point[0] + 1, point[1] + 1, withAlpha(COLOR_SHARD_BRIGHT, 235));
                } else if (d % 7 == 1) {
                    guiGraphics.m_280509_(inner[0], inner[1], inner[0] + 1, inner[1] + 1, withAlpha(COLOR_SHARD_MID, 225));
                }
            }
        }
    }

    /**
     * Maps a step count to a pixel on one branch. The right branch runs from anchorX rightward
     * along row bottom - 1, takes two diagonal corner pixels, climbs column right - 1, takes two
     * more corner pixels, then runs left along row top. The left branch mirrors this from anchorX
     * - 1, using column left. The two corner steps per turn are the "+ 2" terms in the branch
     * lengths.
     */
    private int[] getEchoBranchPoint(int distance, int anchorX, int left, int top, int right, int bottom, int topCenter, int corner, boolean leftBranch) {
        int d = Math.max(0, distance);

        if (!leftBranch) {
            int bottomLength = Math.max(0, right - corner - anchorX);

            if (d < bottomLength) {
                return new int[]{anchorX + d, bottom - 1};
            }

            d -= bottomLength;

            if (d < 2) {
                return d == 0 ? new int[]{right - 2, bottom - 2} : new int[]{right - 1, bottom - 3};
            }

            d -= 2;
            int vertical = Math.max(0, bottom - corner - (top + corner));

            if (d < vertical) {
                return new int[]{right - 1, bottom - corner - 1 - d};
            }

            d -= vertical;

            if (d < 2) {
                return d == 0 ? new int[]{right - 1, top + 2} : new int[]{right - 2, top + 1};
            }

            d -= 2;
            return new int[]{right - corner - 1 - d, top};
        }

        int bottomLength = Math.max(0, anchorX - (left + corner));

        if (d < bottomLength) {
            return new int[]{anchorX - 1 - d, bottom - 1};
        }

        d -= bottomLength;

        if (d < 2) {
            return d == 0 ? new int[]{left + 1, bottom - 2} : new int[]{left, bottom - 3};
        }

        d -= 2;
        int vertical = Math.max(0, bottom - corner - (top + corner));

        if (d < vertical) {
            return new int[]{left, bottom - corner - 1 - d};
        }

        d -= vertical;

        if (d < 2) {
            return d == 0 ? new int[]{left, top + 2} : new int[]{left + 1, top + 1};
        }

        d -= 2;
        return new int[]{left + corner + d, top};
    }

    /**
     * Returns the neighbour one pixel toward the panel interior, which is where the highlight
     * goes. Bottom-row points move up, top-row points move down, left-column points move right,
     * and all others move left. For example, the right-side corner point (right - 2, bottom - 2)
     * matches none of the first three tests, so it moves left.
     */
    private int[] getEchoGaugeInnerPoint(int x, int y, int left, int top, int right, int bottom) {
        if (y >= bottom - 1) {
            return new int[]{x, y - 1};
        }

        if (y <= top) {
            return new int[]{x, y + 1};
        }

        if (x <= left) {
            return new int[]{x + 1, y};
        }

        return new int[]{x - 1, y};
    }

    /**
     * Compares the capped shard count with the last one seen. A rise restarts the fill from the
     * old count to the new one. For example, going from 1 to 3 animates from 1 to 3. A drop
     * cancels any fill so the gauge snaps down. The first call only records the baseline, so
     * opening the screen with shards already present does not animate.
     */
    private void updateEchoGaugeAnimation() {
        int currentBonus = Math.min(ECHO_GAUGE_MAX_BONUS, f_97732_.getEchoShardCount());

        if (previousEchoBonusCount < 0) {
            previousEchoBonusCount = currentBonus;
            return;
        }

        if (currentBonus > previousEchoBonusCount) {
            echoGaugeFromBonus = previousEchoBonusCount;
            echoGaugeToBonus = currentBonus;
            echoGaugeAnimationStart = System.currentTimeMillis();
        } else if (currentBonus < previousEchoBonusCount) {
            echoGaugeAnimationStart = -1L;
            echoGaugeFromBonus = currentBonus;
            echoGaugeToBonus = currentBonus;
        }

        previousEchoBonusCount = currentBonus;
    }

    /**
     * Returns the gauge level to paint, which may be fractional during a fill. For example, a fill
     * from 1 to 3 that is 380 ms in has progress 0.5. The smoothstep of 0.5 is 0.5, so the level
     * is 1 + 2 × 0.5 = 2.0. Once 760 ms have passed, or with no fill running, it returns the
     * current capped count.
     */
    private double getVisualEchoGaugeBonus(long now, int currentBonus) {
        if (echoGaugeAnimationStart < 0L || echoGaugeToBonus <= echoGaugeFromBonus) {
            return currentBonus;
        }

        long elapsed = now - echoGaugeAnimationStart;

        if (elapsed <= 0L) {
            return echoGaugeFromBonus;
        }

        if (elapsed >= ECHO_GAUGE_FILL_ANIMATION_MS) {
            return currentBonus;
        }

        double progress = elapsed / (double) ECHO_GAUGE_FILL_ANIMATION_MS;
        progress = smoothStep01(progress);

        return echoGaugeFromBonus + (echoGaugeToBonus - echoGaugeFromBonus) * progress;
    }

    /**
     * Returns sin(π × progress) during a fill: 0 at the start, 1 at 380 ms, and 0 again at 760 ms.
     * It returns 0 outside a fill. drawEchoPanel and the gauge's spark both use it.
     */
    private double getEchoGaugePanelPulse(long now) {
        if (echoGaugeAnimationStart < 0L || echoGaugeToBonus <= echoGaugeFromBonus) {
            return 0.0D;
        }

        long elapsed = now - echoGaugeAnimationStart;

        if (elapsed < 0L || elapsed > ECHO_GAUGE_FILL_ANIMATION_MS) {
            return 0.0D;
        }

        double progress = elapsed / (double) ECHO_GAUGE_FILL_ANIMATION_MS;
        return Math.sin(Math.PI * Math.min(1.0D, progress));
    }

    /**
     * Paints the shard panel and its 16-pixel slot. While a fill runs, the panel border and slot
     * border take the spark colour with pulse-driven alpha, and four short ticks flare just
     * outside the slot.
     */
    private void drawEchoPanel(GuiGraphics guiGraphics) {
        int x = f_97735_ + ECHO_PANEL_X;
        int y = f_97736_ + ECHO_PANEL_Y;

        int shardCount = f_97732_.getEchoShardCount();
        boolean active = shardCount > 0;
        double unlockPulse = getEchoGaugePanelPulse(System.currentTimeMillis());
        // The border alpha is 120 + 110 × pulse, which peaks at 230 mid-fill. Once the pulse falls
        // to 0.01 or below, the border returns to plain quartz.
        int panelBorder = unlockPulse > 0.01D
                ? withAlpha(COLOR_SHARD_SPARK, (int) Math.round(120.0D + 110.0D * unlockPulse))
                : COLOR_QUARTZ_MID;

        drawSquarePanel(guiGraphics, x, y, ECHO_PANEL_WIDTH, ECHO_PANEL_HEIGHT, panelBorder, COLOR_PANEL);

        guiGraphics.m_280509_(x + 24, y + 2, x + ECHO_PANEL_WIDTH - 7, y + 3, active ? withAlpha(COLOR_SHARD_BRIGHT, 185) : withAlpha(COLOR_STONE_SHADOW, 55));

        int slotX = f_97735_ + ECHO_PANEL_X + 3;
        int slotY = f_97736_ + ECHO_PANEL_Y + 1;

        // The slot border uses the spark colour with alpha 165 + 85 × pulse (up to 250) during a
        // fill, bright teal while shards are present, and dark quartz when there are none.
        int slotBorderColor = active
                ? (unlockPulse > 0.01D ? withAlpha(COLOR_SHARD_SPARK, (int) Math.round(165.0D + 85.0D * unlockPulse)) : COLOR_SHARD_BRIGHT)
                : COLOR_QUARTZ_DARK;

        guiGraphics.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, slotBorderColor);
        guiGraphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, COLOR_PANEL_INNER);

        if (unlockPulse > 0.08D) {
            // The four ticks are 4 pixels long and sit 2 to 3 pixels outside each side of the
            // 16-pixel slot, centred on it. Their alpha is 115 × pulse.
            int alpha = (int) Math.round(115.0D * unlockPulse);
            int spark = withAlpha(COLOR_SHARD_SPARK, alpha);
            guiGraphics.m_280509_(slotX + 6, slotY - 3, slotX + 10, slotY - 2, spark);
            guiGraphics.m_280509_(slotX + 6, slotY + 18, slotX + 10, slotY + 19, spark);
            guiGraphics.m_280509_(slotX - 3, slotY + 6, slotX - 2, slotY + 10, spark);
            guiGraphics.m_280509_(slotX + 18, slotY + 6, slotX + 19, slotY + 10, spark);
        }
    }

    /**
     * Writes the role, name and "LV.n  category" lines for slot 0 (source, at x = 18) or slot 1
     * (target, at x = 224), trimmed to 58 pixels. Missing slots, empty stacks and stacks without
     * weapon data each get their own fallback text.
     */
    private void drawWeaponSummary(GuiGraphics guiGraphics, boolean sourceSide) {
        int slotIndex = sourceSide ? 0 : 1;
        int x = sourceSide ? 18 : 224;
        int width = 58;
        int accentColor = sourceSide ? COLOR_SOURCE : COLOR_TARGET;

        String roleText = sourceSide ? UiText.tr("ui.resonantedge.label.consumed") : UiText.tr("ui.resonantedge.label.inherited");
        guiGraphics.m_280056_(this.f_96547_, roleText, x, 33, accentColor, false);

        if (f_97732_.f_38839_.size() <= slotIndex) {
            guiGraphics.m_280056_(this.f_96547_, UiText.tr("ui.resonantedge.label.no_weapon"), x, 44, COLOR_MUTED, false);
            return;
        }

        ItemStack stack = f_97732_.f_38839_.get(slotIndex).m_7993_();

        if (stack.m_41619_()) {
            guiGraphics.m_280056_(this.f_96547_, UiText.tr("ui.resonantedge.label.no_weapon"), x, 44, COLOR_MUTED, false);
            guiGraphics.m_280056_(this.f_96547_, "--", x, 54, COLOR_STONE_SHADOW, false);
            return;
        }

        WeaponData data = WeaponManager.getWeaponData(stack);
        String weaponName = trimText(stack.m_41786_().getString(), width);
        guiGraphics.m_280056_(this.f_96547_, weaponName, x, 44, COLOR_TEXT, false);

        if (data == null) {
            guiGraphics.m_280056_(this.f_96547_, UiText.tr("ui.resonantedge.label.invalid"), x, 54, COLOR_MUTED, false);
            return;
        }

        String category = data.getWeaponCategory() == null
                ? "--"
                : UiText.tr("category.resonantedge." + data.getWeaponCategory().name().toLowerCase(Locale.ROOT));
        String meta = "LV." + data.getMasteryLevel() + "  " + category;
        guiGraphics.m_280056_(this.f_96547_, trimText(meta, width), x, 54, COLOR_MUTED, false);
    }

    /**
     * Returns the first failing condition in a fixed order: slots present, source filled, target
     * filled, both weapons, source mastery of at least 20 unless the source is a remnant, matching
     * category, selections within the cap, and enough shards. When none of these fail but f_97732_
     * still reports the inheritance as unavailable, it returns a generic "check conditions" text.
     */
    private String getInheritanceLockReason() {
        if (f_97732_.f_38839_.size() < 2) {
            return UiText.tr("ui.resonantedge.check_altar");
        }

        ItemStack source = f_97732_.f_38839_.get(0).m_7993_();
        ItemStack target = f_97732_.f_38839_.get(1).m_7993_();

        if (source.m_41619_()) {
            return UiText.tr("ui.resonantedge.add_source");
        }

        if (target.m_41619_()) {
            return UiText.tr("ui.resonantedge.add_target");
        }

        WeaponData sourceData = WeaponManager.getWeaponData(source);
        WeaponData targetData = WeaponManager.getWeaponData(target);

        if (sourceData == null || targetData == null) {
            return UiText.tr("ui.resonantedge.supported_weapon");
        }

        if (!LostWeaponRemnant.isRemnant(source) && sourceData.getMasteryLevel() < 20) {
            return UiText.tr("ui.resonantedge.source_mastery_required", 20);
        }

        if (sourceData.getWeaponCategory() != targetData.getWeaponCategory()) {
            return UiText.tr("ui.resonantedge.category_mismatch");
        }

        if (f_97732_.getSelectedSkillCount() > f_97732_.getMaxSelectableSkillCount()) {
            return UiText.tr("ui.resonantedge.selection_limit");
        }

        // For example, 5 selections need 2 shards, so 1 shard fails here. With 3 or fewer
        // selections the requirement is 0 and this check passes.
        if (f_97732_.getEchoShardCount() < Math.max(0, f_97732_.getSelectedSkillCount() - 3)) {
            return UiText.tr("ui.resonantedge.missing_shards");
        }

        return UiText.tr("ui.resonantedge.check_conditions");
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here. Any other button, or a left click that hits nothing
        // below, goes to the superclass.
        if (button == 0) {
            int inheritX = f_97735_ + INHERIT_BUTTON_X;
            int inheritY = f_97736_ + INHERIT_BUTTON_Y;

            // The inherit button is tested first and only while it is enabled. A disabled button
            // lets the click fall through to the checks below.
            if (f_97732_.isInheritanceAvailable() && isInside(mouseX, mouseY, inheritX, inheritY, INHERIT_BUTTON_WIDTH, INHERIT_BUTTON_HEIGHT)) {
                Minecraft minecraft = Minecraft.m_91087_();

                if (minecraft.f_91072_ != null) {
                    // ボタンID 200 は霊継の実行
                    minecraft.f_91072_.m_105208_(
                            f_97732_.f_38840_,
                            200
                    );
                    // m_7379_ is called only after the request is sent. A click is still reported
                    // as handled when minecraft.f_91072_ is null.
                    this.m_7379_();
                }

                return true;
            }

            int maxPage = getMaxSkillPage();

            // Page arrows respond only when more than one page exists, and each only while it can
            // move. Paging changes only skillPage and sends nothing.
            if (maxPage > 0) {
                int previousX = f_97735_ + PREVIOUS_PAGE_BUTTON_X;
                int nextX = f_97735_ + NEXT_PAGE_BUTTON_X;
                int pageY = f_97736_ + PAGE_BUTTON_Y;

                if (skillPage > 0
                        && isInside(
                        mouseX,
                        mouseY,
                        previousX,
                        pageY,
                        PAGE_BUTTON_WIDTH,
                        PAGE_BUTTON_HEIGHT
                )) {
                    skillPage--;
                    return true;
                }

                if (skillPage < maxPage
                        && isInside(
                        mouseX,
                        mouseY,
                        nextX,
                        pageY,
                        PAGE_BUTTON_WIDTH,
                        PAGE_BUTTON_HEIGHT
                )) {
                    skillPage++;
                    return true;
                }
            }

            List<String> skills = f_97732_.getAvailableSkillIds();
            int pageStart = skillPage * SKILLS_PER_PAGE;
            int pageEnd = Math.min(skills.size(), pageStart + SKILLS_PER_PAGE);

            // This uses the same page-local grid as drawSkillList, so the id matches the button
            // the user sees. For example, page 1 with local index 2 sends 100 + 8 = 108. Nothing
            // changes locally; the highlight follows whatever f_97732_.isSkillSelected reports
            // afterwards.
            for (int absoluteIndex = pageStart; absoluteIndex < pageEnd; absoluteIndex++) {
                int localIndex = absoluteIndex - pageStart;

                int col = localIndex % SKILL_COLUMNS;
                int row = localIndex / SKILL_COLUMNS;

                int x = f_97735_ + SKILL_START_X + col * SKILL_COLUMN_WIDTH;
                int y = f_97736_ + SKILL_START_Y + row * SKILL_ROW_HEIGHT;

                if (isInside(mouseX, mouseY, x, y, SKILL_BUTTON_WIDTH, SKILL_BUTTON_HEIGHT)) {
                    Minecraft minecraft = Minecraft.m_91087_();

                    if (minecraft.f_91072_ != null) {
                        // ボタンID 100 + 番号でスキル選択を切り替える
                        minecraft.f_91072_.m_105208_(
                                f_97732_.f_38840_,
                                100 + absoluteIndex
                        );
                    }

                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Removes one trailing character at a time until the text plus "..." fits in maxWidth pixels.
     * For example, a name three characters too long loses those characters plus as many more as
     * the "..." needs. If even "..." alone does not fit, the result is just "...".
     */
    private String trimText(String text, int maxWidth) {
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }

        String result = text;

        while (!result.isEmpty() && this.f_96547_.m_92895_(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }

        return result + "...";
    }

    /**
     * The test is half-open. A button at x = 20 with width 84 accepts mouse x values from 20 up
     * to, but not including, 104, so neighbouring buttons never share an edge pixel.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }

    /**
     * The 22-pixel quartz frame starts two pixels outside the 18-pixel coloured frame. A short
     * accent line sits near the inner top edge.
     */
    private void drawSlotFrame(GuiGraphics guiGraphics, int x, int y, int color) {
        drawSquarePanel(guiGraphics, x - 2, y - 2, 22, 22, COLOR_QUARTZ_DARK, COLOR_QUARTZ_MID);
        drawSquarePanel(guiGraphics, x, y, 18, 18, color, COLOR_PANEL_INNER);
        guiGraphics.m_280509_(x + 4, y + 2, x + 14, y + 3, withAlpha(color, 105));
    }

    /**
     * Measures the player slots (index 3 and above) to size a panel around them, and stores the
     * result for the inventory label in m_280003_. It then paints the panel, a hotbar divider, and
     * a dark square under each slot.
     */
    private void drawPlayerInventory(GuiGraphics guiGraphics) {
        // 先頭3スロットは祭壇側、以降がプレイヤーインベントリ
        if (f_97732_.f_38839_.size() <= 3) {
            return;
        }

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (int i = 3; i < f_97732_.f_38839_.size(); i++) {
            Slot slot = f_97732_.f_38839_.get(i);

            minX = Math.min(minX, slot.f_40220_);
            minY = Math.min(minY, slot.f_40221_);
            maxX = Math.max(maxX, slot.f_40220_);
            maxY = Math.max(maxY, slot.f_40221_);
        }

        if (minX == Integer.MAX_VALUE || minY == Integer.MAX_VALUE) {
            return;
        }

        // The last nine slots are treated as the hotbar. The divider sits 6 pixels above the first
        // of them.
        Slot hotbarFirstSlot = f_97732_.f_38839_.size() >= 9 ? f_97732_.f_38839_.get(f_97732_.f_38839_.size() - 9) : null;

        // The padding is 7 pixels left and right, 3 above and 6 below, with 16 added for the last
        // slot's own size. For example, nine columns 18 pixels apart span 144, giving a width of
        // 144 + 16 + 14 = 174.
        playerInventoryFrameX = minX - 7;
        playerInventoryFrameY = minY - 3;
        playerInventoryFrameWidth = (maxX - minX + 16) + 14;
        playerInventoryFrameHeight = (maxY - minY + 16) + 9;

        int frameX = f_97735_ + playerInventoryFrameX;
        int frameY = f_97736_ + playerInventoryFrameY;
        int frameWidth = playerInventoryFrameWidth;
        int frameHeight = playerInventoryFrameHeight;

        drawQuartzPanel(guiGraphics, frameX, frameY, frameWidth, frameHeight);
        guiGraphics.m_280509_(frameX + 10, frameY + frameHeight - 4, frameX + frameWidth - 10, frameY + frameHeight - 3, withAlpha(COLOR_TARGET, 70));

        if (hotbarFirstSlot != null) {
            int dividerY = f_97736_ + hotbarFirstSlot.f_40221_ - 6;
            guiGraphics.m_280509_(frameX + 7, dividerY, frameX + frameWidth - 7, dividerY + 1, COLOR_STONE_SHADOW);
            guiGraphics.m_280509_(frameX + 8, dividerY + 1, frameX + frameWidth - 8, dividerY + 2, withAlpha(COLOR_QUARTZ_LIGHT, 115));
        }

        for (int i = 3; i < f_97732_.f_38839_.size(); i++) {
            Slot slot = f_97732_.f_38839_.get(i);

            int slotX = f_97735_ + slot.f_40220_;
            int slotY = f_97736_ + slot.f_40221_;
            drawInventorySlot(guiGraphics, slotX, slotY);
        }
    }

    private void drawInventorySlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF444B4B);
        guiGraphics.m_280509_(x, y, x + 16, y + 16, 0xFF141C1F);
    }



    // 祭壇側面のブロックテクスチャ。
    private static final net.minecraft.resources.ResourceLocation ALTAR_SIDE_TEXTURE = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/block/inheritance_altar_side.png"
    );

    // 祭壇側面テクスチャを外枠へ展開し、縁取りと四隅の石塊を重ねる。
    private void drawAltarFrame(GuiGraphics g, int x, int y, int width, int height) {
        // The dark fill comes first and stops 2 pixels inside the edges. The texture strips, rules
        // and corner blocks painted after it cover the border area.
        g.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF292F30);

        // 上下辺はテクスチャの上端・下端2px帯を横へ並べる。
        for (int offset = 0; offset < width; offset += 16) {
            // At the 300-pixel width this makes eighteen full 16-pixel tiles plus a last tile 12
            // pixels wide, so the strip ends exactly at the right edge.
            int length = Math.min(16, width - offset);
            g.m_280411_(ALTAR_SIDE_TEXTURE, x + offset, y, length, 4, 0.0F, 0.0F, length, 2, 16, 16);
            g.m_280411_(ALTAR_SIDE_TEXTURE, x + offset, y + height - 4, length, 4, 0.0F, 14.0F, length, 2, 16, 16);
        }

        // 左右辺はテクスチャの中央帯を20pxずつ縦へ伸ばして並べる。
        for (int offset = 4; offset < height - 4; offset += 20) {
            // At the 248-pixel height the offsets 4, 24, …, 224 give twelve 20-pixel pieces,
            // exactly filling the 240 pixels between the 4-pixel top and bottom strips.
            int length = Math.min(20, height - 4 - offset);
            g.m_280411_(ALTAR_SIDE_TEXTURE, x, y + offset, 4, length, 3.0F, 3.0F, 4, 10, 16, 16);
            g.m_280411_(ALTAR_SIDE_TEXTURE, x + width - 4, y + offset, 4, length, 9.0F, 3.0F, 4, 10, 16, 16);
        }

        // 上下辺の内側に暗色の補助線を置く。
        g.m_280509_(x + 4, y + 4, x + width - 4, y + 5, 0xFF151F21);
        g.m_280509_(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF151F21);

        // 外形の縁取り。
        g.m_280509_(x - 2, y, x - 1, y + height, 0xFF797F78);
        g.m_280509_(x - 1, y - 1, x + width + 1, y, 0xFFE6E5D9);
        g.m_280509_(x + width, y, x + width + 1, y + height, 0xFF777F77);
        g.m_280509_(x - 1, y + height, x + width + 1, y + height + 1, 0xFF424E4B);

        // 四隅は矩形の石塊が本体から張り出す角飾り。
        for (int side = 0; side < 2; side++) {
            for (int end = 0; end < 2; end++) {
                // Each corner block is 6 by 13 pixels, aligned flush with the frame's outer
                // corner. The same six layers are repeated at all four corners.
                int cx = side == 0 ? x : x + width - 6;
                int cy = end == 0 ? y : y + height - 13;
                g.m_280509_(cx, cy, cx + 6, cy + 13, 0xFF939C90);          // 石塊
                g.m_280509_(cx + 1, cy + 1, cx + 5, cy + 12, 0xFFD5D8C9);  // 上面の明部
                g.m_280509_(cx + 2, cy + 3, cx + 4, cy + 10, 0xFF626F68);  // 核
                g.m_280509_(cx + 2, cy + 3, cx + 3, cy + 9, 0xFFADC0B0);
                g.m_280509_(cx, cy + 1, cx + 6, cy + 2, 0xFFF0EFE3);       // 上面の張り出し
                g.m_280509_(cx, cy + 11, cx + 6, cy + 12, 0xFFAFB6A6);     // 下面の影
            }
        }

        // 上下辺の石目。
        for (int offset = 18; offset < width - 16; offset += 12) {
            g.m_280509_(x + offset, y + 1, x + offset + 3, y + 2, 0xFF9CA697);
            g.m_280509_(x + offset + 1, y + 2, x + offset + 4, y + 3, 0xFFE3E6D6);
            g.m_280509_(x + offset, y + height - 3, x + offset + 3, y + height - 2, 0xFF9CA697);
        }
    }


    /**
     * Paints the 14-pixel title bar: a panel, a light line along the top, a dark line along the
     * bottom, and a short two-tone post at each end, 2 pixels in from the edge.
     */
    private void drawTitleBeam(GuiGraphics g, int x, int y, int width) {
        drawSquarePanel(g, x, y, width, 14, 0xFF6C7873, COLOR_PANEL);
        g.m_280509_(x + 4, y + 1, x + width - 4, y + 2, 0xFFB6BDB1);
        g.m_280509_(x + 4, y + 12, x + width - 4, y + 13, 0xFF151F21);
        for (int edge : new int[] {x + 2, x + width - 4}) {
            g.m_280509_(edge, y + 3, edge + 2, y + 11, 0xFF8E9C8E);
            g.m_280509_(edge, y + 4, edge + 1, y + 10, 0xFFD3DDCA);
        }
    }

    /**
     * The top accent line is stronger and inset 9 pixels. The bottom one is fainter and inset 10
     * pixels, which keeps both clear of the plate's border.
     */
    private void drawHeaderPlate(GuiGraphics guiGraphics, int x, int y, int width, int height, int accentColor) {
        drawSquarePanel(guiGraphics, x, y, width, height, COLOR_QUARTZ_MID, COLOR_PANEL);

        guiGraphics.m_280509_(x + 9, y + 2, x + width - 9, y + 3, withAlpha(accentColor, 135));
        guiGraphics.m_280509_(x + 10, y + height - 3, x + width - 10, y + height - 2, withAlpha(accentColor, 55));
    }

    /**
     * Paints two nested panels 2 pixels apart. The light and dark edge lines and short corner
     * ticks then pick out the top and bottom. The right tick starts at width - 12 and is 7 pixels
     * long, so it ends 5 pixels from the edge, mirroring the left tick at x + 5.
     */
    private void drawQuartzPanel(GuiGraphics g, int x, int y, int width, int height) {
        drawSquarePanel(g, x, y, width, height, 0xFF707772, 0xFF444D4C);
        drawSquarePanel(g, x + 2, y + 2, width - 4, height - 4, 0xFF161F22, COLOR_PANEL);

        // 縁に淡い線を置く。
        g.m_280509_(x + 6, y + 1, x + width - 6, y + 2, 0xFF92968B);
        g.m_280509_(x + 6, y + height - 2, x + width - 6, y + height - 1, 0xFF333D3E);
        for (int edge : new int[] {x + 5, x + width - 12}) {
            g.m_280509_(edge, y, edge + 7, y + 1, 0xFFB9BAAC);
            g.m_280509_(edge + 2, y + height - 1, edge + 7, y + height, 0xFF56605D);
        }
    }


    /**
     * Sends five runes across a 100-pixel path from the source side to the target side. They are
     * evenly spaced in time, swaying slightly, and coloured after the selected skills. Their
     * opacity rises with the number of selections, capped at three, and they fade at both ends of
     * the path.
     */
    private void drawInheritanceBridge(GuiGraphics guiGraphics, int centerX, int centerY) {
        if (!shouldShowRuneFlow()) {
            return;
        }

        double startX = centerX - 50.0D;
        double endX = centerX + 50.0D;
        double baseRuneY = centerY + 0.50D;
        int selectedSkillCount = Math.max(0, Math.min(3, f_97732_.getSelectedSkillCount()));
        double activation = selectedSkillCount / 3.0D;
        long now = System.nanoTime();
        long cycleNs = Math.max(1L, RUNE_FLOW_CYCLE_MS * 1_000_000L);
        // baseProgress is the fraction of the current 6.5-second cycle that has passed. Each rune
        // adds i × 0.2 and wraps. For example, base 0.9 puts rune 1 at 0.1, which is 10 pixels
        // from the start.
        double baseProgress = (now % cycleNs) / (double) cycleNs;
        long cycleIndex = now / cycleNs;

        for (int i = 0; i < RUNE_FLOW_COUNT; i++) {
            double spacing = 1.0D / RUNE_FLOW_COUNT;
            double progress = (baseProgress + i * spacing) % 1.0D;
            double exactX = startX + (endX - startX) * progress;

            double swayPhase = progress * Math.PI * 2.0D + i * 0.95D;
            double amplitude;

            switch (i % 5) {
                case 0 -> amplitude = 0.35D;
                case 1 -> amplitude = 0.45D;
                case 2 -> amplitude = 0.55D;
                case 3 -> amplitude = 0.40D;
                default -> amplitude = 0.50D;
            }

            // The vertical offset is a sine sway with amplitude between 0.35 and 0.55, plus a
            // cosine term of at most 0.10. A rune therefore moves less than 0.65 pixels above or
            // below the line, which relies on the fractional drawing in drawSubpixelRunePattern.
            double exactY = baseRuneY
                    + Math.sin(swayPhase) * amplitude
                    + Math.cos(swayPhase * 0.55D + i * 0.45D) * 0.10D;

            // 色は選択スキルのアクセント色を順に使う。
            int runeColor;
            if (selectedSkillCount <= 0) {
                runeColor = COLOR_QUARTZ_MID;
            } else {
                // Colours cycle over the selected skills. With two selected, runes 0, 2 and 4 take
                // the first skill's colour and runes 1 and 3 the second's.
                runeColor = getSelectedSkillAccentColorByOrder(i % selectedSkillCount);
            }

            int alpha = getRuneFlowAlpha(progress, activation);

            if (alpha > 0) {
                // runePass goes up by one each time a rune wraps back to the start, so its pattern
                // changes only between passes. The variant (pass × 5 + i) mod 20 gives each rune
                // four patterns in turn. For example, rune 2 uses 2, 7, 12 and 17.
                long runePass = cycleIndex + (long) Math.floor(baseProgress + i * spacing);
                int runeVariant = Math.floorMod((int) (runePass * RUNE_FLOW_COUNT + i), FLOW_RUNE_PATTERN_COUNT);
                drawSubpixelRunePattern(guiGraphics, getFlowRunePattern(runeVariant), exactX, exactY, runeColor, alpha);
            }
        }
    }

    /**
     * Places a rune pattern so its centre falls on a fractional point. Each '#' becomes a 1-pixel
     * cell and every other character is skipped. The width comes from the first row, so a 5 by 7
     * pattern is offset by 2.5 and 3.5.
     */
    private void drawSubpixelRunePattern(GuiGraphics guiGraphics,
                                         String[] pattern,
                                         double centerX,
                                         double centerY,
                                         int color,
                                         int alpha) {
        // The alpha threshold of 4 matches getRuneFlowAlpha, which already turns values below 4
        // into 0.
        if (alpha < 4 || pattern == null || pattern.length == 0) {
            return;
        }

        int patternWidth = pattern[0].length();
        int patternHeight = pattern.length;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85837_(centerX - patternWidth / 2.0D, centerY - patternHeight / 2.0D, 0.0D);

        int drawColor = withAlpha(color, alpha);

        for (int py = 0; py < patternHeight; py++) {
            String row = pattern[py];
            for (int px = 0; px < row.length(); px++) {
                if (row.charAt(px) == '#') {
                    guiGraphics.m_280509_(px, py, px + 1, py + 1, drawColor);
                }
            }
        }

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Opacity is 190 × visibility × strength. Visibility fades in over progress 0.08 to 0.24 and
     * out over 0.76 to 0.92. Strength is 0.22 with no selections and 1.0 with three. For example,
     * at progress 0.5 the alpha is 190 with three selections and 42 with none.
     */
    private int getRuneFlowAlpha(double progress, double activation) {
        double fadeIn = smoothStep(0.08D, 0.24D, progress);
        double fadeOut = 1.0D - smoothStep(0.76D, 0.92D, progress);
        double visibility = Math.max(0.0D, Math.min(1.0D, fadeIn * fadeOut));
        double strength = 0.22D + 0.78D * Math.max(0.0D, Math.min(1.0D, activation));
        int alpha = (int) Math.round(190.0D * visibility * strength);
        return alpha < 4 ? 0 : alpha;
    }

    /**
     * Picks one of twenty patterns, each seven rows of five characters. floorMod maps any int,
     * including negative ones, into 0 to 19, so the default branch serves only 19.
     */
    private String[] getFlowRunePattern(int variant) {
        return switch (Math.floorMod(variant, FLOW_RUNE_PATTERN_COUNT)) {
            case 0 -> new String[]{"..#..", ".###.", "..#..", ".#.#.", "..#..", ".#.#.", "..#.."};
            case 1 -> new String[]{".###.", "#...#", "#.#.#", "#.#.#", "#.#.#", "#...#", ".###."};
            case 2 -> new String[]{"..#..", ".#.#.", "#...#", "..#..", "#...#", ".#.#.", "..#.."};
            case 3 -> new String[]{"#....", ".#...", "..#..", "..#..", "..#..", ".#...", "#...."};
            case 4 -> new String[]{"..#..", ".###.", "#.#.#", "..#..", ".#.#.", "#...#", "..#.."};
            case 5 -> new String[]{".###.", "#...#", "...#.", "..#..", ".#...", "#...#", ".###."};
            case 6 -> new String[]{"#...#", ".#.#.", "..#..", "#####", "..#..", ".#.#.", "#...#"};
            case 7 -> new String[]{"#####", "#...#", "#...#", "#####", "#...#", "#...#", "#####"};
            case 8 -> new String[]{".###.", "#...#", "..#..", ".#.#.", "#...#", "#...#", ".###."};
            case 9 -> new String[]{"#.#.#", ".###.", "..#..", "..#..", "..#..", ".###.", "#.#.#"};
            case 10 -> new String[]{"#...#", "##..#", "#.#.#", "#..##", "#.#.#", "##..#", "#...#"};
            case 11 -> new String[]{"..#..", ".#.#.", "#.#.#", "..#..", "#.#.#", ".#.#.", "..#.."};
            case 12 -> new String[]{"#####", "..#..", ".###.", "#.#.#", ".###.", "..#..", "#####"};
            case 13 -> new String[]{".###.", "#...#", "...#.", ".##..", "...#.", "#...#", ".###."};
            case 14 -> new String[]{"#...#", ".#.#.", "..#..", ".###.", "..#..", ".#.#.", "#...#"};
            case 15 -> new String[]{"..#..", ".#.#.", "#...#", "#####", "#...#", ".#.#.", "..#.."};
            case 16 -> new String[]{"#####", "#....", "###..", "#.#..", "..###", "....#", "#####"};
            case 17 -> new String[]{".###.", "#.#.#", ".#.#.", "..#..", ".#.#.", "#.#.#", ".###."};
            case 18 -> new String[]{"#...#", ".#.#.", "..#..", ".#.#.", "#...#", ".#.#.", "..#.."};
            default -> new String[]{".###.", "#...#", "##.##", "..#..", "##.##", "#...#", ".###."};
        };
    }

    private double smoothStep01(double value) {
        return smoothStep(0.0D, 1.0D, value);
    }

    /**
     * Clamps t = (value - edge0) / (edge1 - edge0) to [0, 1] and returns 3t² - 2t³. For example, t
     * = 0.25 gives 0.15625 and t = 0.5 gives 0.5. Equal edges act as a hard step so the division
     * never runs with zero.
     */
    private double smoothStep(double edge0, double edge1, double value) {
        if (edge0 == edge1) {
            return value < edge0 ? 0.0D : 1.0D;
        }

        double t = (value - edge0) / (edge1 - edge0);
        t = Math.max(0.0D, Math.min(1.0D, t));

        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Rune flow needs both altar slots filled. Only emptiness is tested; whether the stacks are
     * weapons is not checked here.
     */
    private boolean shouldShowRuneFlow() {
        if (f_97732_.f_38839_.size() < 2) {
            return false;
        }

        if (f_97732_.f_38839_.get(0).m_7993_().m_41619_()) {
            return false;
        }

        if (f_97732_.f_38839_.get(1).m_7993_().m_41619_()) {
            return false;
        }

        return true;
    }

    /**
     * Returns the accent colour of the selectedOrder-th selected skill, in list order. For
     * example, with skills 1 and 4 selected, order 1 returns skill 4's colour. Any missing source,
     * weapon data, skill definition or match falls back to the target colour.
     */
    private int getSelectedSkillAccentColorByOrder(int selectedOrder) {
        if (f_97732_.f_38839_.isEmpty() || f_97732_.f_38839_.get(0).m_7993_().m_41619_()) {
            return COLOR_TARGET;
        }

        WeaponData sourceData = WeaponManager.getWeaponData(f_97732_.f_38839_.get(0).m_7993_());

        if (sourceData == null) {
            return COLOR_TARGET;
        }

        List<String> skills = f_97732_.getAvailableSkillIds();
        int selectedIndex = 0;

        for (int i = 0; i < skills.size(); i++) {
            if (f_97732_.isSkillSelected(i)) {
                if (selectedIndex == selectedOrder) {
                    String skillId = skills.get(i);
                    SkillData skill = sourceData.getUsableSkillDefinition(skillId);

                    if (skill == null) {
                        skill = sourceData.getSkill(skillId);
                    }

                    if (skill == null) {
                        return COLOR_TARGET;
                    }

                    return skill.getAccentColor();
                }

                selectedIndex++;
            }
        }

        return COLOR_TARGET;
    }

    /**
     * Replaces the colour's alpha byte and keeps its RGB bits. The alpha is clamped first, so 300
     * becomes 255 and -5 becomes 0 rather than spilling into other bits.
     */
    private int withAlpha(int color, int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        return (clamped << 24) | (color & 0x00FFFFFF);
    }
}
