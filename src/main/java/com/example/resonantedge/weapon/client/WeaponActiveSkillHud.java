/*
 * Draws a left-edge skill HUD after each GUI render on the client, with one row each for active,
 * reactive and passive skills of the weapon that WeaponSkillKeyHandler resolves for the player.
 * onRenderGui gathers the skills of each slot type through collectUniqueSkills, computes a shared
 * vertical origin, then calls drawSkillRow once per row; each row draws its stone base, per-slot
 * icons via drawSkillIcon, any skill-specific gauge under a slot, and scroll arrows. The class
 * keeps no mutable state of its own: every frame it reads the selection from WeaponSkillKeyHandler
 * and live values from the static client-state classes (cooldowns, conversion, greed, leyline,
 * heat, resonance, golden law, jackpot). Colors throughout are packed as 0xAARRGGBB, as the shifts
 * in darkenColor and mixColor show.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.client.diamond.ResonancePrimedClientState;
import com.example.resonantedge.weapon.client.gold.ConversionClientState;
import com.example.resonantedge.weapon.client.gold.GoldenLawClientState;
import com.example.resonantedge.weapon.client.gold.GreedClientState;
import com.example.resonantedge.weapon.client.gold.JackpotClientState;
import com.example.resonantedge.weapon.client.netherite.NetheriteHeatClientState;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.skill.SkillData;
import com.example.resonantedge.weapon.skill.SkillLoadout;
import com.example.resonantedge.weapon.skill.SkillSlotType;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "resonantedge",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class WeaponActiveSkillHud {
    // ===== HUD Layout Constants =====
    private static final int LEFT_MARGIN = 7;
    /**
     * Added after centering, so by default the strip sits 72 pixels below the vertical middle of
     * the screen before onRenderGui clamps it to stay on screen.
     */
    private static final int CENTER_OFFSET_Y = 72;
    private static final int ICON_TEXTURE_SIZE = 16;
    private static final int ICON_DRAW_SIZE = 16;
    private static final int SLOT_SIZE = 18;
    /**
     * Adjacent slots are placed 17 pixels apart while each is 18 wide, so neighbours overlap by
     * one pixel and share a border column; three slots therefore span 18 + 2 * 17 = 52 pixels.
     */
    private static final int SLOT_STEP = SLOT_SIZE - 1;
    private static final int ROW_GAP = 5;
    /**
     * Caps a collapsed row at three slots; the active row scrolls this window around the
     * selection, while the reactive and passive rows always start at index 0 and only show a right
     * arrow when more exist.
     */
    private static final int MAX_VISIBLE_SKILLS = 3;
    private static final int ARROW_GAP = 1;
    /**
     * The arrow is a one-pixel diagonal chevron, so its width must equal ARROW_HEIGHT / 2 + 1 (7 /
     * 2 + 1 = 4) for the tip to land in the last column.
     */
    private static final int ARROW_WIDTH = 4;
    private static final int ARROW_HEIGHT = 7;
    private static final int ACTIVE_NAME_GAP = 3;
    private static final int LEYLINE_GAUGE_WIDTH = 16;
    private static final int LEYLINE_GAUGE_HEIGHT = 3;
    private static final int LEYLINE_GAUGE_GAP = 2;
    private static final int CONVERSION_GAUGE_WIDTH = 16;
    private static final int CONVERSION_GAUGE_HEIGHT = 3;
    private static final int CONVERSION_GAUGE_GAP = 2;
    private static final int HEAT_GAUGE_WIDTH = 16;
    private static final int HEAT_GAUGE_HEIGHT = 3;
    private static final int HEAT_GAUGE_GAP = 2;
    // Greed stacks render as a row of small dots; filled dots flash while at max stack.
    private static final int GREED_STACK_DOT_SIZE = 2;
    private static final int GREED_STACK_DOT_GAP = 1;
    /**
     * Five dots of size 2 with gap 1 span 5 * 2 + 4 * 1 = 14 pixels, which fits inside the
     * 16-pixel icon area when offset two pixels from the slot edge.
     */
    private static final int GREED_STACK_DOT_COUNT = 5;
    private static final int GREED_STACK_DOT_GAP_Y = 2;

    // ===== Colors =====
    private static final int COLOR_SLOT_BG = 0xE6192021;
    /**
     * The 0xE6 alpha on both slot backgrounds leaves them partly see-through; the other accent and
     * gauge colors are fully opaque unless their top byte says otherwise.
     */
    private static final int COLOR_SLOT_BG_INNER = 0xE6222C2C;
    private static final int COLOR_ACTIVE = 0xFF76BDB7;
    private static final int COLOR_REACTIVE = 0xFFAE91C9;
    private static final int COLOR_PASSIVE = 0xFFD4B77B;
    private static final int COLOR_ARROW = 0xFFD4D3BF;
    private static final int COLOR_EMPTY = 0xFF62717D;
    private static final int COLOR_COOLDOWN_OVERLAY = 0xB805080C;
    /**
     * One full pulse of the resonance glow lasts 1.5 seconds; drawResonancePrimedGlow maps
     * wall-clock time modulo this value onto a cosine wave.
     */
    private static final long RESONANCE_GLOW_CYCLE_MS = 1500L;
    private static final int COLOR_RESONANCE_GLOW = 0xFF74E7F2;
    private static final int COLOR_LEYLINE_GAUGE_BG = 0xDD111820;
    private static final int COLOR_LEYLINE_GAUGE_FILL = 0xFFD7A84C;
    private static final int COLOR_LEYLINE_GAUGE_FULL = 0xFFFFE08A;
    private static final int COLOR_CONVERSION_GAUGE_BG = 0xDD111820;
    private static final int COLOR_CONVERSION_GAUGE_FILL = 0xFFD1A63D;
    private static final int COLOR_CONVERSION_GAUGE_FULL = 0xFFFFE47A;
    private static final int COLOR_HEAT_GAUGE_BG = 0xDD1A0C08;
    private static final int COLOR_HEAT_GAUGE_NORMAL = 0xFFFF8A2A;
    private static final int COLOR_HEAT_GAUGE_HOT = 0xFFFFB02E;
    private static final int COLOR_HEAT_GAUGE_BURNING = 0xFFFF3B26;
    private static final int COLOR_HEAT_GAUGE_FULL = 0xFFFFD07A;
    private static final int COLOR_GREED_STACK_EMPTY = 0xCC493A1B;
    private static final int COLOR_GREED_STACK_FILLED = 0xFFFFC84D;
    private static final int COLOR_GREED_STACK_FLASH = 0xFFFFFFB8;

    /**
     * Holds only static event and drawing helpers, so instances are never needed.
     */
    private WeaponActiveSkillHud() {
    }

    /**
     * Runs after the whole vanilla GUI has been drawn, which is why this strip draws over it; any
     * early return here skips the entire HUD for that frame.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Nothing is drawn without a local player or while f_92062_ is true.
        if (player == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        // A null result means the held item carries no weapon data, so no rows are drawn at all.
        WeaponData data = WeaponSkillKeyHandler.getWeaponData(player);
        if (data == null) {
            return;
        }

        // Keep key-cycle targets aligned to currently equipped skills before drawing.
        WeaponSkillKeyHandler.validateSelection(player);

        // Each list holds at most one entry per run of identical consecutive slot IDs, keyed to
        // the first slot of the run, so selectedSlot can be matched against SkillEntry.slotIndex.
        SkillLoadout loadout = data.getSkillLoadout();
        List<SkillEntry> activeSkills = collectUniqueSkills(data, loadout, SkillSlotType.ACTIVE);
        List<SkillEntry> reactiveSkills = collectUniqueSkills(data, loadout, SkillSlotType.REACTIVE);
        List<SkillEntry> passiveSkills = collectUniqueSkills(data, loadout, SkillSlotType.PASSIVE);

        // The HUD disappears only when all three rows are empty; if just one or two rows have
        // skills, the empty ones still render a dash placeholder in drawSkillRow.
        if (activeSkills.isEmpty() && reactiveSkills.isEmpty() && passiveSkills.isEmpty()) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenHeight = minecraft.m_91268_().m_85446_();
        // Each value is either 0 or 4 and reserves room under a row for a gauge or dot strip; the
        // reactive extra pushes the passive row down, while the passive extra only enlarges
        // totalHeight so the clamp keeps the bottom gauge on screen.
        int reactiveGaugeExtra = auxiliaryRowSpace(reactiveSkills);
        int passiveGaugeExtra = auxiliaryRowSpace(passiveSkills);
        int totalHeight = SLOT_SIZE * 3 + ROW_GAP * 2 + reactiveGaugeExtra + passiveGaugeExtra;
        // Centers the block, shifts it down by CENTER_OFFSET_Y, then clamps it between 14 pixels
        // from the top and 28 pixels above the bottom; for screenHeight 240 and a reactive gauge,
        // totalHeight = 54 + 10 + 4 = 68, the centered value is 120 - 34 + 72 = 158, the bottom
        // limit is 240 - 68 - 28 = 144, so startY is 144.
        int startY = Math.max(14, Math.min(screenHeight / 2 - totalHeight / 2 + CENTER_OFFSET_Y, screenHeight - totalHeight - 28));

        // Read after validateSelection so the slot index reflects the equipped skills for this
        // frame.
        int selectedSlot = WeaponSkillKeyHandler.getSelectedSkillSlot();
        int activeSelectedIndex = findSelectedIndex(activeSkills, selectedSlot);
        int activeWindowStart = computeWindowStart(activeSkills.size(), activeSelectedIndex);
        boolean activeSelectionMenuOpen = WeaponSkillKeyHandler.isSelectionMenuOpen();
        // With the selection menu open every active skill is shown and the window starts at 0;
        // Math.max keeps the limit at least 1 even for an empty list. When the menu is closed the
        // scrolled three-slot window is used instead.
        int activeVisibleLimit = activeSelectionMenuOpen
                ? Math.max(1, activeSkills.size())
                : MAX_VISIBLE_SKILLS;
        int activeDisplayWindowStart = activeSelectionMenuOpen ? 0 : activeWindowStart;

        drawSkillRow(
                guiGraphics,
                minecraft,
                activeSkills,
                SkillSlotType.ACTIVE,
                COLOR_ACTIVE,
                selectedSlot,
                activeDisplayWindowStart,
                activeVisibleLimit,
                activeSelectionMenuOpen,
                LEFT_MARGIN,
                startY
        );
        // The name label is drawn above the active row only while the menu is open, and it reuses
        // startY so it sits just above that row.
        if (activeSelectionMenuOpen) {
            drawSelectedActiveSkillName(guiGraphics, minecraft, data, activeSkills, selectedSlot, LEFT_MARGIN, startY);
        }
        // Reactive and passive rows pass -1 as the selected slot so no entry matches and no slot
        // is highlighted; they never scroll and never expand.
        drawSkillRow(
                guiGraphics,
                minecraft,
                reactiveSkills,
                SkillSlotType.REACTIVE,
                COLOR_REACTIVE,
                -1,
                0,
                MAX_VISIBLE_SKILLS,
                false,
                LEFT_MARGIN,
                startY + SLOT_SIZE + ROW_GAP
        );
        // Row origin is two slot-plus-gap steps below startY plus any space reserved under the
        // reactive row.
        drawSkillRow(
                guiGraphics,
                minecraft,
                passiveSkills,
                SkillSlotType.PASSIVE,
                COLOR_PASSIVE,
                -1,
                0,
                MAX_VISIBLE_SKILLS,
                false,
                LEFT_MARGIN,
                startY + (SLOT_SIZE + ROW_GAP) * 2 + reactiveGaugeExtra
        );
    }

    /**
     * Returns 4 as soon as any entry has one of the four IDs that draw something beneath their
     * slot, and 0 otherwise; the check ignores the row type, so a matching ID reserves space in
     * whichever row it sits.
     */
    private static int auxiliaryRowSpace(List<SkillEntry> skills) {
        for (SkillEntry entry : skills) {
            if ("conversion".equals(entry.skillId)
                    || "greed".equals(entry.skillId)
                    || "leyline".equals(entry.skillId)
                    || "heat_accumulation".equals(entry.skillId)) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Draws the selected active skill's display name centered over the expanded active row,
     * scaling it down when it would be wider than the screen.
     */
    private static void drawSelectedActiveSkillName(
            GuiGraphics guiGraphics,
            Minecraft minecraft,
            WeaponData data,
            List<SkillEntry> activeSkills,
            int selectedSlot,
            int x,
            int y
    ) {
        // Returns silently when no entry matches selectedSlot or the resolved name is null or
        // blank, so the menu can be open with no label.
        if (activeSkills == null || activeSkills.isEmpty()) {
            return;
        }

        SkillEntry selectedEntry = null;
        for (SkillEntry entry : activeSkills) {
            if (entry.slotIndex == selectedSlot) {
                selectedEntry = entry;
                break;
            }
        }
        if (selectedEntry == null) {
            return;
        }

        SkillData skillDefinition = data.getUsableSkillDefinition(selectedEntry.skillId);
        // Falls back to the raw skill ID when no usable definition is found.
        String skillName = skillDefinition != null ? skillDefinition.getName() : selectedEntry.skillId;
        if (skillName == null || skillName.isBlank()) {
            return;
        }

        // Matches the width of the fully expanded row, since this label is drawn only while the
        // menu shows every active skill.
        int groupWidth = SLOT_SIZE + (activeSkills.size() - 1) * SLOT_STEP;
        int textWidth = minecraft.f_91062_.m_92895_(skillName);
        int margin = 4;
        int availableWidth = Math.max(1, minecraft.m_91268_().m_85445_() - margin * 2);
        // Scale is 1 unless the text plus one pixel of shadow is wider than the screen minus two
        // 4-pixel margins; with a value of 320 from m_85445_ and a 400-pixel name, availableWidth
        // is 312 and the scale is 312 / 401, about 0.78.
        float nameScale = Math.min(1.0F, (float) availableWidth / (float) Math.max(1, textWidth + 1));
        float drawnWidth = (textWidth + 1) * nameScale;
        // Centers the scaled text over the row, then clamps it so its left edge is at least 4
        // pixels in and its right edge at most 4 pixels from the right side.
        float textX = Math.max(
                margin,
                Math.min(
                        x + groupWidth / 2.0F - drawnWidth / 2.0F,
                        minecraft.m_91268_().m_85445_() - margin - drawnWidth
                )
        );
        // Places the scaled text ACTIVE_NAME_GAP pixels above the row, but never closer than 4
        // pixels to the top of the screen.
        float textY = Math.max(margin, y - (minecraft.f_91062_.f_92710_ * nameScale) - ACTIVE_NAME_GAP);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(textX, textY, 0.0F);
        guiGraphics.m_280168_().m_85841_(nameScale, nameScale, 1.0F);
        guiGraphics.m_280056_(minecraft.f_91062_, skillName, 0, 0, COLOR_ACTIVE, true);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Draws one row: a shared base sized to the visible slots, each visible slot's icon with a
     * separator before every slot after the first, per-skill gauges below the slot, and left/right
     * arrows when entries are hidden outside the window.
     */
    private static void drawSkillRow(
            GuiGraphics guiGraphics,
            Minecraft minecraft,
            List<SkillEntry> skills,
            SkillSlotType type,
            int accentColor,
            int selectedSlot,
            int windowStart,
            int visibleLimit,
            boolean expandedSelection,
            int x,
            int y
    ) {
        // Vertically centers the empty-row dash within the slot height using f_92710_.
        int textY = y + (SLOT_SIZE / 2) - (minecraft.f_91062_.f_92710_ / 2);
        if (skills.isEmpty()) {
            guiGraphics.m_280056_(minecraft.f_91062_, "-", x + 5, textY, COLOR_EMPTY, false);
            return;
        }

        // Clamps the count so the window never reads past the list end; for 5 skills with
        // windowStart 3 and limit 3 it shows only 2.
        int visibleCount = Math.min(visibleLimit, skills.size() - windowStart);
        int groupWidth = SLOT_SIZE + (visibleCount - 1) * SLOT_STEP;
        drawConnectedGroupBase(guiGraphics, x, y, groupWidth, SLOT_SIZE, accentColor);

        for (int i = 0; i < visibleCount; i++) {
            SkillEntry entry = skills.get(windowStart + i);
            // Highlighting applies only to the active row; the other rows pass -1 and also fail
            // the type check.
            boolean selected = type == SkillSlotType.ACTIVE && entry.slotIndex == selectedSlot;
            int slotX = x + i * SLOT_STEP;
            if (i > 0) {
                drawSeparator(guiGraphics, slotX, y, accentColor);
            }
            drawSkillIcon(guiGraphics, entry.skillId, slotX, y, selected, accentColor);
            // Gauge and dot strips are tied to both row type and ID, so the same ID in another row
            // draws no gauge even though auxiliaryRowSpace still reserves space for it.
            if (type == SkillSlotType.REACTIVE && "conversion".equals(entry.skillId)) {
                drawConversionGauge(
                        guiGraphics,
                        slotX + 1,
                        y + SLOT_SIZE + CONVERSION_GAUGE_GAP,
                        ConversionClientState.getChargeRatio(),
                        ConversionClientState.isFullyCharged()
                );
            }
            // Greed dots are drawn only while GreedClientState reports accumulation; otherwise the
            // reserved space under the slot stays empty.
            if (type == SkillSlotType.REACTIVE && "greed".equals(entry.skillId)
                    && GreedClientState.isAccumulating()) {
                drawGreedStackDots(guiGraphics, slotX + 2, y + SLOT_SIZE + GREED_STACK_DOT_GAP_Y,
                        GreedClientState.getStack(), GreedClientState.isMaxStackFlashing());
            }
            if (type == SkillSlotType.PASSIVE && "leyline".equals(entry.skillId)) {
                drawLeylineGauge(
                        guiGraphics,
                        slotX + 1,
                        y + SLOT_SIZE + LEYLINE_GAUGE_GAP,
                        LeylineChargeClient.getChargeRatio(),
                        LeylineChargeClient.isFullyCharged()
                );
            }
            if (type == SkillSlotType.PASSIVE && "heat_accumulation".equals(entry.skillId)) {
                drawHeatGauge(
                        guiGraphics,
                        slotX + 1,
                        y + SLOT_SIZE + HEAT_GAUGE_GAP,
                        NetheriteHeatClientState.getRatio(),
                        NetheriteHeatClientState.getHeat()
                );
            }
        }

        // A right arrow marks entries beyond the window for any row type, but is suppressed while
        // the expanded menu shows all entries.
        if (!expandedSelection && windowStart + visibleCount < skills.size()) {
            int arrowX = x + groupWidth + ARROW_GAP;
            int arrowY = y + (SLOT_SIZE - ARROW_HEIGHT) / 2;
            drawPixelArrow(guiGraphics, arrowX, arrowY, false, COLOR_ARROW);
        }
        // A left arrow is drawn only for the active row, since the other rows always start at
        // index 0.
        if (!expandedSelection && type == SkillSlotType.ACTIVE && windowStart > 0) {
            int arrowX = x - ARROW_GAP - ARROW_WIDTH;
            int arrowY = y + (SLOT_SIZE - ARROW_HEIGHT) / 2;
            drawPixelArrow(guiGraphics, arrowX, arrowY, true, COLOR_ARROW);
        }
    }

    /**
     * Draws a chevron one pixel per row; with height 7 the distance from the middle row runs
     * 3,2,1,0,1,2,3, giving columns 0,1,2,3,2,1,0 for a right-pointing arrow and 3,2,1,0,1,2,3 for
     * a left-pointing one, so the tip is on the middle row.
     */
    private static void drawPixelArrow(GuiGraphics guiGraphics, int x, int y, boolean left, int color) {
        for (int row = 0; row < ARROW_HEIGHT; row++) {
            int distanceFromCenter = Math.abs(row - (ARROW_HEIGHT / 2));
            int localX = left ? distanceFromCenter : (ARROW_WIDTH - 1 - distanceFromCenter);
            guiGraphics.m_280509_(x + localX, y + row, x + localX + 1, y + row + 1, color);
        }
    }

    /**
     * Paints the shared stone frame behind a whole row: edge strips above and below, per-slot
     * seams and speckles across the top, then the inner panel with bevel highlights and two accent
     * ticks.
     */
    private static void drawConnectedGroupBase(
            GuiGraphics guiGraphics,
            int x,
            int y,
            int width,
            int height,
            int accentColor
    ) {
        guiGraphics.m_280509_(x, y - 2, x + width, y, 0xFF666B61);
        guiGraphics.m_280509_(x + 1, y - 2, x + width - 1, y - 1, 0xFFA0A18F);
        guiGraphics.m_280509_(x, y + height, x + width, y + height + 1, 0xFF363D37);

        // Walks the width in SLOT_STEP segments; for a 52-pixel row the segments start at 0, 17,
        // 34 and 51, and the last one is only 1 pixel wide, so it gets a seam but no speckles
        // because of the width check below.
        for (int stone = 0; stone < width; stone += SLOT_STEP) {
            int left = x + stone;
            int right = Math.min(x + width, left + SLOT_STEP);
            if (stone > 0) {
                guiGraphics.m_280509_(left, y - 2, left + 1, y, 0xFF303A34);
                guiGraphics.m_280509_(left + 1, y - 1, Math.min(right, left + 4), y, 0xFF888D7D);
            }
            // Speckles use offsets up to 13 pixels into a segment, so narrow trailing segments
            // skip them to stay inside the row.
            if (right - left > 10) {
                guiGraphics.m_280509_(left + 6, y - 2, left + 8, y - 1, 0xFF777D70);
                guiGraphics.m_280509_(left + 11, y - 1, left + 13, y, 0xFF49544A);
                guiGraphics.m_280509_(left + 8, y + height, left + 10, y + height + 1, 0xFF737A6B);
            }
        }

        // The solid panel is drawn after the edge details, so it covers anything those loops
        // placed inside the row's main rectangle; the highlight and shadow lines that follow are
        // drawn on top of it.
        guiGraphics.m_280509_(x, y, x + width, y + height, 0xFF151C1D);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, COLOR_SLOT_BG);
        guiGraphics.m_280509_(x + 1, y, x + width - 1, y + 1, 0xFF848A7C);
        guiGraphics.m_280509_(x, y + 1, x + 1, y + height - 1, 0xFF59645D);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, 0xFF3A5442);
        guiGraphics.m_280509_(x + 1, y + height - 1, x + width - 1, y + height, 0xFF303C39);
        guiGraphics.m_280509_(x, y + 4, x + 1, y + 6, 0xFF929684);
        guiGraphics.m_280509_(x, y + 10, x + 1, y + 12, 0xFF303B35);
        guiGraphics.m_280509_(x + width - 1, y + 7, x + width, y + 9, 0xFF71796A);
        guiGraphics.m_280509_(x + width - 1, y + 13, x + width, y + 15, 0xFF252F2C);
        guiGraphics.m_280509_(x + 3, y, x + 6, y + 1, accentColor);
        // The bottom-right tick uses the accent darkened by 35 per channel, echoing the bright
        // tick near the top-left.
        guiGraphics.m_280509_(x + width - 6, y + height - 1, x + width - 3, y + height, darkenColor(accentColor, 35));
        guiGraphics.m_280509_(x + 1, y + 1, x + 2, y + 2, 0xFFB7B7A1);
        guiGraphics.m_280509_(x + width - 2, y + 1, x + width - 1, y + 2, 0xFFB7B7A1);
    }

    /**
     * Marks the one-pixel column shared by two neighbouring slots, leaving two pixels clear at top
     * and bottom; accentColor is accepted but not used here.
     */
    private static void drawSeparator(GuiGraphics guiGraphics, int x, int y, int accentColor) {
        int separator = 0xFF56615A;
        guiGraphics.m_280509_(x, y + 2, x + 1, y + SLOT_SIZE - 2, separator);
        guiGraphics.m_280509_(x, y + 5, x + 1, y + 7, 0xFF8C9281);
        guiGraphics.m_280509_(x, y + 10, x + 1, y + 12, 0xFF28342F);
    }

    /**
     * Layers one slot in order: selection background, icon texture or a fallback square, cooldown
     * shade, skill-state overlays, then the selection border; later layers are drawn with larger
     * third arguments of 30, 40 or 300+ so they sit above the icon drawn at 20.
     */
    private static void drawSkillIcon(
            GuiGraphics guiGraphics,
            String skillId,
            int x,
            int y,
            boolean selected,
            int accentColor
    ) {
        int iconX = x + 1;
        int iconY = y + 1;

        if (selected) {
            // The selected background is the accent darkened by 90 and then blended 35 percent
            // toward the slot background color.
            int selectedBackground = mixColor(darkenColor(accentColor, 90), COLOR_SLOT_BG, 0.35F);
            guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, selectedBackground);
        }

        ResourceLocation texture = SkillIconTextures.get(skillId);
        if (texture != null) {
            drawIcon(guiGraphics, texture, iconX, iconY);
        } else {
            // Without a texture an 8x8 square (offsets 5 to 13) stands in for the icon, darker
            // when selected and a 40 percent accent tint otherwise.
            int fallback = selected ? darkenColor(accentColor, 45) : mixColor(COLOR_SLOT_BG_INNER, accentColor, 0.4F);
            guiGraphics.m_280509_(x + 5, y + 5, x + SLOT_SIZE - 5, y + SLOT_SIZE - 5, fallback);
        }

        float cooldownRatio = WeaponSkillCooldownClient.getRemainingRatio(skillId);
        if (cooldownRatio > 0.0F) {
            // Shades the icon from the bottom upward by the remaining cooldown share, at least one
            // row; a ratio of 0.3 gives ceil(16 * 0.3) = ceil(4.8) = 5 rows.
            int cooldownHeight = Math.max(1, (int) Math.ceil(ICON_DRAW_SIZE * cooldownRatio));
            int overlayBottom = iconY + ICON_DRAW_SIZE;
            int overlayTop = overlayBottom - cooldownHeight;
            PoseStack cooldownPose = guiGraphics.m_280168_();
            cooldownPose.m_85836_();
            cooldownPose.m_252880_(0.0F, 0.0F, 30.0F);
            guiGraphics.m_280509_(iconX, overlayTop, iconX + ICON_DRAW_SIZE, overlayBottom, COLOR_COOLDOWN_OVERLAY);
            cooldownPose.m_85849_();
        }

        // Each state overlay is keyed to one exact skill ID and is independent, so the checks
        // never conflict.
        if ("resonance".equals(skillId) && ResonancePrimedClientState.isPrimed()) {
            drawResonancePrimedGlow(guiGraphics, x, y);
        }
        if ("golden_law".equals(skillId) && GoldenLawClientState.isActive()) {
            drawGoldenLawMultiplier(guiGraphics, x, y);
        }
        if ("jackpot".equals(skillId) && JackpotClientState.isActive()) {
            drawJackpotResult(guiGraphics, x, y);
        }

        if (selected) {
            // The border blends 60 percent toward a pale gold so it stays visible against any
            // accent, and the small bar centered at x + 9 on the top edge marks the selected slot.
            int selectedBorder = mixColor(accentColor, 0xFFE2D6AB, 0.6F);
            PoseStack selectedPose = guiGraphics.m_280168_();
            selectedPose.m_85836_();
            selectedPose.m_252880_(0.0F, 0.0F, 40.0F);
            drawInnerRectBorder(guiGraphics, x + 1, y + 1, ICON_DRAW_SIZE, ICON_DRAW_SIZE, selectedBorder);
            guiGraphics.m_280509_(x + 9 - 2, y, x + 9 + 2, y + 1, selectedBorder);
            selectedPose.m_85849_();
        }
    }

    /**
     * Pulses a two-layer frame plus bright corners around the slot; pulse is 0 at the start of
     * each cycle and 1 at its midpoint (750 ms), so the main edge alpha moves between 150 and 210,
     * the soft inner edge between 32 and 60, and the corners between 175 and 245.
     */
    private static void drawResonancePrimedGlow(GuiGraphics guiGraphics, int x, int y) {
        long now = System.currentTimeMillis();
        double phase = (now % RESONANCE_GLOW_CYCLE_MS) / (double) RESONANCE_GLOW_CYCLE_MS;
        float pulse = (float) (0.5D - 0.5D * Math.cos(phase * Math.PI * 2.0D));
        int mainAlpha = 150 + Math.round(pulse * 60.0F);
        int softAlpha = 32 + Math.round(pulse * 28.0F);
        int mainColor = withAlpha(COLOR_RESONANCE_GLOW, mainAlpha);
        int softColor = withAlpha(COLOR_RESONANCE_GLOW, softAlpha);

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0.0F, 0.0F, 40.0F);

        // The soft layer lies one pixel inside the slot edge; the main layer below covers the
        // outermost pixel ring.
        guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + 2, softColor);
        guiGraphics.m_280509_(x + 1, y + SLOT_SIZE - 2, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, softColor);
        guiGraphics.m_280509_(x + 1, y + 2, x + 2, y + SLOT_SIZE - 2, softColor);
        guiGraphics.m_280509_(x + SLOT_SIZE - 2, y + 2, x + SLOT_SIZE - 1, y + SLOT_SIZE - 2, softColor);

        guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + 1, mainColor);
        guiGraphics.m_280509_(x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, mainColor);
        guiGraphics.m_280509_(x, y + 1, x + 1, y + SLOT_SIZE - 1, mainColor);
        guiGraphics.m_280509_(x + SLOT_SIZE - 1, y + 1, x + SLOT_SIZE, y + SLOT_SIZE - 1, mainColor);

        int cornerAlpha = 175 + Math.round(pulse * 70.0F);
        int cornerColor = withAlpha(0xFFE9FDFF, cornerAlpha);
        // Each corner gets two 3-pixel strips, one horizontal and one vertical, forming an L shape
        // at each of the four corners.
        guiGraphics.m_280509_(x, y, x + 3, y + 1, cornerColor);
        guiGraphics.m_280509_(x, y, x + 1, y + 3, cornerColor);
        guiGraphics.m_280509_(x + SLOT_SIZE - 3, y, x + SLOT_SIZE, y + 1, cornerColor);
        guiGraphics.m_280509_(x + SLOT_SIZE - 1, y, x + SLOT_SIZE, y + 3, cornerColor);
        guiGraphics.m_280509_(x, y + SLOT_SIZE - 1, x + 3, y + SLOT_SIZE, cornerColor);
        guiGraphics.m_280509_(x, y + SLOT_SIZE - 3, x + 1, y + SLOT_SIZE, cornerColor);
        guiGraphics.m_280509_(x + SLOT_SIZE - 3, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, cornerColor);
        guiGraphics.m_280509_(x + SLOT_SIZE - 1, y + SLOT_SIZE - 3, x + SLOT_SIZE, y + SLOT_SIZE, cornerColor);

        pose.m_85849_();
    }

    /**
     * Draws the current multiplier text from GoldenLawClientState centered above the slot at 65
     * percent size; the text is offset by minus one line height so its bottom edge sits about one
     * pixel above the slot top.
     */
    private static void drawGoldenLawMultiplier(GuiGraphics guiGraphics, int x, int y) {
        Minecraft minecraft = Minecraft.m_91087_();
        String text = GoldenLawClientState.getMultiplierText();
        float scale = 0.65F;
        int textWidth = minecraft.f_91062_.m_92895_(text);

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x + SLOT_SIZE / 2.0F, y - 1.0F, 300.0F);
        pose.m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280056_(minecraft.f_91062_, text, -textWidth / 2, -minecraft.f_91062_.f_92710_, 0xFFFFD85A, true);
        pose.m_85849_();
    }

    /**
     * Draws a translated title line over a fixed multiplier line, both centered above the slot at
     * 60 percent size, with the title two line heights up and the multiplier one.
     */
    private static void drawJackpotResult(GuiGraphics guiGraphics, int x, int y) {
        Minecraft minecraft = Minecraft.m_91087_();
        String title = UiText.tr("ui.resonantedge.label.jackpot");
        String multiplier = "\u00D75.00";
        float scale = 0.6F;
        int titleWidth = minecraft.f_91062_.m_92895_(title);
        int multiplierWidth = minecraft.f_91062_.m_92895_(multiplier);

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x + SLOT_SIZE / 2.0F, y - 2.0F, 310.0F);
        pose.m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280056_(minecraft.f_91062_, title, -titleWidth / 2, -minecraft.f_91062_.f_92710_ * 2, 0xFFFFD84A, true);
        guiGraphics.m_280056_(minecraft.f_91062_, multiplier, -multiplierWidth / 2, -minecraft.f_91062_.f_92710_, 0xFFFFFFFF, true);
        pose.m_85849_();
    }

    /**
     * Fills the first stack dots and leaves the rest dim; the stack is clamped to 0..5, so 7 fills
     * all five and -1 fills none, and filled dots switch to the flash color whenever the flashing
     * flag is set.
     */
    private static void drawGreedStackDots(GuiGraphics guiGraphics, int x, int y, int stack, boolean maxStackFlashing) {
        int clampedStack = Math.max(0, Math.min(GREED_STACK_DOT_COUNT, stack));
        for (int i = 0; i < GREED_STACK_DOT_COUNT; i++) {
            boolean filled = i < clampedStack;
            int color = filled
                    ? (maxStackFlashing ? COLOR_GREED_STACK_FLASH : COLOR_GREED_STACK_FILLED)
                    : COLOR_GREED_STACK_EMPTY;
            int dotX = x + i * (GREED_STACK_DOT_SIZE + GREED_STACK_DOT_GAP);
            guiGraphics.m_280509_(dotX, y, dotX + GREED_STACK_DOT_SIZE, y + GREED_STACK_DOT_SIZE, color);
        }
    }

    /**
     * Draws a 16x3 gauge whose fill width is the clamped ratio rounded to pixels; 0.5 fills 8
     * pixels, while 0.02 rounds to 0 and leaves only the background.
     */
    private static void drawConversionGauge(
            GuiGraphics guiGraphics,
            int x,
            int y,
            float ratio,
            boolean fullyCharged
    ) {
        float clamped = Math.max(0.0F, Math.min(1.0F, ratio));
        guiGraphics.m_280509_(x, y, x + CONVERSION_GAUGE_WIDTH, y + CONVERSION_GAUGE_HEIGHT, COLOR_CONVERSION_GAUGE_BG);
        int fillWidth = Math.round(CONVERSION_GAUGE_WIDTH * clamped);
        if (fillWidth <= 0) {
            return;
        }
        int fillColor = fullyCharged ? COLOR_CONVERSION_GAUGE_FULL : COLOR_CONVERSION_GAUGE_FILL;
        guiGraphics.m_280509_(x, y, x + fillWidth, y + CONVERSION_GAUGE_HEIGHT, fillColor);
        // The white top line is drawn only when there is a visible fill, because the early return
        // above skips it at zero width even if fullyCharged is set.
        if (fullyCharged) {
            guiGraphics.m_280509_(x, y, x + CONVERSION_GAUGE_WIDTH, y + 1, 0xFFFFFFFF);
        }
    }

    /**
     * Same layout and rounding as the conversion gauge, with leyline colors and the charge values
     * read from LeylineChargeClient.
     */
    private static void drawLeylineGauge(
            GuiGraphics guiGraphics,
            int x,
            int y,
            float ratio,
            boolean fullyCharged
    ) {
        float clamped = Math.max(0.0F, Math.min(1.0F, ratio));
        guiGraphics.m_280509_(x, y, x + LEYLINE_GAUGE_WIDTH, y + LEYLINE_GAUGE_HEIGHT, COLOR_LEYLINE_GAUGE_BG);
        int fillWidth = Math.round(LEYLINE_GAUGE_WIDTH * clamped);
        if (fillWidth <= 0) {
            return;
        }
        int fillColor = fullyCharged ? COLOR_LEYLINE_GAUGE_FULL : COLOR_LEYLINE_GAUGE_FILL;
        guiGraphics.m_280509_(x, y, x + fillWidth, y + LEYLINE_GAUGE_HEIGHT, fillColor);
        if (fullyCharged) {
            guiGraphics.m_280509_(x, y, x + LEYLINE_GAUGE_WIDTH, y + 1, 0xFFFFFFFF);
        }
    }

    /**
     * Fill width follows ratio, but fill color follows the raw heat value: 100 and above
     * alternates white and pale yellow every 140 ms, 90 to 99 is red, 60 to 89 is amber, and below
     * 60 is orange.
     */
    private static void drawHeatGauge(
            GuiGraphics guiGraphics,
            int x,
            int y,
            float ratio,
            int heat
    ) {
        float clamped = Math.max(0.0F, Math.min(1.0F, ratio));
        guiGraphics.m_280509_(x, y, x + HEAT_GAUGE_WIDTH, y + HEAT_GAUGE_HEIGHT, COLOR_HEAT_GAUGE_BG);

        int fillWidth = Math.round(HEAT_GAUGE_WIDTH * clamped);
        if (fillWidth > 0) {
            int fillColor;
            if (heat >= 100) {
                boolean flash = ((System.currentTimeMillis() / 140L) % 2L) == 0L;
                fillColor = flash ? 0xFFFFFFFF : COLOR_HEAT_GAUGE_FULL;
            } else if (heat >= 90) {
                fillColor = COLOR_HEAT_GAUGE_BURNING;
            } else if (heat >= 60) {
                fillColor = COLOR_HEAT_GAUGE_HOT;
            } else {
                fillColor = COLOR_HEAT_GAUGE_NORMAL;
            }
            guiGraphics.m_280509_(x, y, x + fillWidth, y + HEAT_GAUGE_HEIGHT, fillColor);
        }

        // Tick marks sit at round(16 * 0.6) = 10 and round(16 * 0.9) = 14 pixels in, the same 60
        // and 90 points used by the color thresholds when ratio is heat divided by 100.
        int hotMarkerX = x + Math.round(HEAT_GAUGE_WIDTH * 0.60F);
        int dangerMarkerX = x + Math.round(HEAT_GAUGE_WIDTH * 0.90F);
        guiGraphics.m_280509_(hotMarkerX, y, hotMarkerX + 1, y + HEAT_GAUGE_HEIGHT, 0xAA5A2A13);
        guiGraphics.m_280509_(dangerMarkerX, y, dangerMarkerX + 1, y + HEAT_GAUGE_HEIGHT, 0xCC6F120E);

        // Unlike the other gauges, the top white line here depends only on heat, so it still shows
        // even when the fill width rounds to zero.
        if (heat >= 100) {
            guiGraphics.m_280509_(x, y, x + HEAT_GAUGE_WIDTH, y + 1, 0xFFFFFFFF);
        }
    }

    /**
     * Draws the full 16x16 texture unscaled at the icon origin with a third argument of 20, below
     * the cooldown, overlay and border layers drawn afterwards.
     */
    private static void drawIcon(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y) {
        guiGraphics.m_280262_();
        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 20.0F);
        guiGraphics.m_280163_(
                texture,
                0,
                0,
                0.0F,
                0.0F,
                ICON_DRAW_SIZE,
                ICON_DRAW_SIZE,
                ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE
        );
        pose.m_85849_();
        guiGraphics.m_280262_();
    }

    /**
     * Outlines a rectangle with four one-pixel strips drawn inside its bounds, so the border does
     * not grow the rectangle.
     */
    private static void drawInnerRectBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.m_280509_(x, y, x + width, y + 1, color);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        guiGraphics.m_280509_(x, y, x + 1, y + height, color);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Scans slots in order and collapses runs of the same ID into one entry at the run's first
     * slot index; a blank slot ends a run, so [a, a, empty, a, b] yields a@0, a@3 and b@4 when all
     * are usable.
     */
    private static List<SkillEntry> collectUniqueSkills(WeaponData data, SkillLoadout loadout, SkillSlotType type) {
        List<SkillEntry> result = new ArrayList<>();
        int maxSlots = loadout.getMaxSlots(type);
        String previousSkillId = null;
        for (int slotIndex = 0; slotIndex < maxSlots; slotIndex++) {
            String skillId = loadout.getSkillAt(type, slotIndex);
            if (skillId == null || skillId.isBlank()) {
                previousSkillId = null;
                continue;
            }
            if (skillId.equals(previousSkillId)) {
                continue;
            }
            // The previous ID is updated before the usability check, so copies right after an
            // unusable skill are still skipped as duplicates.
            previousSkillId = skillId;
            if (data.hasEquippedUsableSkill(skillId)) {
                result.add(new SkillEntry(skillId, slotIndex));
            }
        }
        return result;
    }

    private static int findSelectedIndex(List<SkillEntry> skills, int selectedSlot) {
        for (int i = 0; i < skills.size(); i++) {
            if (skills.get(i).slotIndex == selectedSlot) {
                return i;
            }
        }
        // No matching slot: fall back to the first skill
        return 0;
    }

    /**
     * Keeps the selected entry in the rightmost visible position when possible and clamps to the
     * list bounds; with 5 skills, index 4 gives start 2, index 3 gives 1, and index 1 gives -1
     * clamped to 0.
     */
    private static int computeWindowStart(int skillCount, int selectedIndex) {
        if (skillCount <= MAX_VISIBLE_SKILLS) {
            return 0;
        }
        int start = selectedIndex - 2;
        int maxStart = skillCount - MAX_VISIBLE_SKILLS;
        return clamp(start, 0, maxStart);
    }

    /**
     * Lower bound wins first, so the result is min only when value is below it; callers here
     * always pass min not greater than max.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    /**
     * Subtracts the amount from each color channel with a floor of 0 and keeps alpha; the active
     * accent darkened by 35 becomes 0xFF539A94.
     */
    private static int darkenColor(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Linearly blends each channel, alpha included, with the ratio clamped to 0..1 and results
     * truncated toward zero; ratio 0 returns baseColor and 1 returns accentColor.
     */
    private static int mixColor(int baseColor, int accentColor, float accentRatio) {
        float ratio = Math.max(0.0F, Math.min(1.0F, accentRatio));
        int a1 = (baseColor >> 24) & 0xFF;
        int r1 = (baseColor >> 16) & 0xFF;
        int g1 = (baseColor >> 8) & 0xFF;
        int b1 = baseColor & 0xFF;

        int a2 = (accentColor >> 24) & 0xFF;
        int r2 = (accentColor >> 16) & 0xFF;
        int g2 = (accentColor >> 8) & 0xFF;
        int b2 = accentColor & 0xFF;

        int a = (int) (a1 * (1.0F - ratio) + a2 * ratio);
        int r = (int) (r1 * (1.0F - ratio) + r2 * ratio);
        int g = (int) (g1 * (1.0F - ratio) + g2 * ratio);
        int b = (int) (b1 * (1.0F - ratio) + b2 * ratio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Replaces only the alpha byte, clamping it to 0..255 so the pulse arithmetic cannot spill
     * into the color bits.
     */
    private static int withAlpha(int color, int alpha) {
        int clampedAlpha = Math.max(0, Math.min(255, alpha));
        return (clampedAlpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Pairs a skill ID with the loadout slot where its run starts; that slot index is what the key
     * handler's selection is compared against.
     */
    private static final class SkillEntry {
        private final String skillId;
        private final int slotIndex;

        private SkillEntry(String skillId, int slotIndex) {
            this.skillId = skillId;
            this.slotIndex = slotIndex;
        }
    }
}
