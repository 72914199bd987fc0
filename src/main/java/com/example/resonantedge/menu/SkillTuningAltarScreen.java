/*
 * Client screen for the skill tuning altar menu. It draws a wooden workbench with a weapon slot,
 * an open book listing the weapon's usable skills six per page, and three loadout rows of 5
 * active, 2 reactive and 2 passive slots. A click on a book entry selects a skill by its index in
 * getUsableSkills(). A click on a loadout slot is checked here and then sent to the menu as a
 * button id. Each tick polls the menu, flashes slots whose contents changed, and rebuilds the
 * per-page buttons when the weapon signature changes. Animations and notices are timed from
 * System.currentTimeMillis.
 */
package com.example.resonantedge.menu;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.client.SkillIconTextures;
import com.example.resonantedge.weapon.client.SkillTooltip;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.skill.SkillData;
import com.example.resonantedge.weapon.skill.SkillLoadout;
import com.example.resonantedge.weapon.skill.SkillSlotType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * All coordinates in this class are offsets from f_97735_ and f_97736_, which m_7286_ reads as
 * left and top, so moving a widget means changing both its button rectangle and the matching draw
 * call.
 */
public class SkillTuningAltarScreen extends AbstractContainerScreen<SkillTuningAltarMenu> {
    private static final int GUI_WIDTH = 300;
    private static final int GUI_HEIGHT = 248;

    /**
     * Splits the frame into the work area above and the inventory shell below. The shell starts at
     * top + 151 and is 248 - 152 - 4 = 92 pixels tall.
     */
    private static final int WORK_AREA_HEIGHT = 152;

    private static final int LEFT_PANEL_X = 8;
    private static final int LEFT_PANEL_Y = 22;
    private static final int LEFT_PANEL_WIDTH = 140;
    private static final int LEFT_PANEL_HEIGHT = 118;

    private static final int RIGHT_PANEL_X = 152;
    private static final int RIGHT_PANEL_Y = 22;
    private static final int RIGHT_PANEL_WIDTH = 140;
    private static final int RIGHT_PANEL_HEIGHT = 118;

    /**
     * The grid math divides and takes the remainder by 3, so six entries form two columns of three
     * rows. A larger value would spill into a third column past the book's right page.
     */
    private static final int SKILLS_PER_PAGE = 6;
    /**
     * The column step is 50 + 12 = 62 and the row step is 11 + 0 = 11. For example, entry 4 on a
     * page (column 1, row 1) sits at (82, 84) from the screen origin.
     */
    private static final int SKILL_BUTTON_START_X = 20;
    private static final int SKILL_BUTTON_START_Y = 73;
    private static final int SKILL_BUTTON_WIDTH = 50;
    private static final int SKILL_BUTTON_HEIGHT = 11;
    private static final int SKILL_BUTTON_COLUMN_GAP = 12;
    private static final int SKILL_BUTTON_ROW_GAP = 0;

    /**
     * With an 18-pixel slot and a 2-pixel gap the slot step is 20. renderTuningFeedback and
     * renderLoadoutTooltip write that 20 and the 162 start directly, so changing these sizes means
     * changing those loops too.
     */
    private static final int LOADOUT_BUTTON_WIDTH = 18;
    private static final int LOADOUT_BUTTON_HEIGHT = 18;
    private static final int LOADOUT_BUTTON_GAP = 2;

    /**
     * These three Y values are also returned by groupY, which the feedback and tooltip loops use
     * to find the same slot rows.
     */
    private static final int ACTIVE_START_X = 162;
    private static final int ACTIVE_START_Y = 50;

    private static final int REACTIVE_START_X = 162;
    private static final int REACTIVE_START_Y = 84;

    private static final int PASSIVE_START_X = 162;
    private static final int PASSIVE_START_Y = 118;

    /**
     * Colours are ARGB ints written in signed decimal. Wherever a translucent variant is needed,
     * withAlpha swaps out the top byte.
     */
    private static final int COLOR_BACKGROUND = -13290701;
    private static final int COLOR_WORK_AREA = -13619669;
    private static final int COLOR_INVENTORY_AREA = -13290701;

    private static final int COLOR_PANEL = -14342872;
    private static final int COLOR_PANEL_INNER = -16118252;
    private static final int COLOR_SLOT = -16184303;
    private static final int COLOR_BORDER_SOFT = -13748926;
    private static final int COLOR_TEXT = -986378;

    private static final int COLOR_TEXT_MUTED = -6642766;
    private static final int COLOR_TEXT_DARK = -9866622;
    private static final int COLOR_CYAN = -5003123;

    private static final int COLOR_ACTIVE = -13449217;
    private static final int COLOR_REACTIVE = -6660865;
    private static final int COLOR_PASSIVE = -10390;

    private static final int COLOR_WOOD_DARK = -13621989;

    private static final int COLOR_WOOD_MID = -11979229;
    private static final int COLOR_WOOD_LIGHT = -9744587;
    private static final int COLOR_BRASS_DARK = -10071766;
    private static final int COLOR_BRASS = -4812723;
    private static final int COLOR_BRASS_LIGHT = -1849989;

    private static final int COLOR_STEEL_DARK = -14604236;

    private static final int COLOR_STEEL = -11708311;

    private static final int COLOR_BUTTON_SHADOW = -16513527;
    private static final int COLOR_BUTTON_OUTER = -10918796;
    private static final int COLOR_BUTTON_OUTER_DARK = -15065046;
    private static final int COLOR_BUTTON_FACE = -15262426;
    private static final int COLOR_BUTTON_FACE_HOVER = -14537929;
    private static final int COLOR_BUTTON_FACE_SELECTED = -14341582;
    private static final int COLOR_BUTTON_TOP_LIGHT = -12827050;
    private static final int COLOR_BUTTON_BOTTOM_DARK = -16250096;
    private static final int COLOR_BUTTON_TEXT_DISABLED = -10919568;

    private static final int COLOR_INVENTORY_FRAME = -11906204;
    private static final int COLOR_INVENTORY_FRAME_INNER = -13946306;
    private static final int COLOR_INVENTORY_BACK = -14999512;
    private static final int COLOR_INVENTORY_SLOT_BORDER = -12893358;
    private static final int COLOR_INVENTORY_SLOT_INNER = -16184045;

    /**
     * Holds the book entry buttons and the loadout slot buttons. Each rebuild removes and
     * recreates the whole set, because every click lambda captures the skill index or slot it was
     * built for.
     */
    private final List<Button> dynamicButtons = new ArrayList<>();
    /**
     * How long the highlight after clicking a book entry lasts, read by getSkillSelectionPulse.
     */
    private static final long SKILL_SELECTION_PULSE_MS = 380L;

    /**
     * Absolute index into getUsableSkills(), or -1 for none. It is not tied to the page, so a
     * selection survives page turns. Every reader bounds-checks it because the list can shrink
     * between ticks.
     */
    private int selectedSkillIndex = -1;
    /**
     * Which entry is pulsing and since when. A start of -1 means no pulse is running.
     */
    private int selectedSkillPulseIndex = -1;
    private long selectedSkillPulseStart = -1L;
    private int page = 0;
    /**
     * Weapon signature from the last tick; a mismatch triggers a rebuild in the tick handler.
     */
    private String lastWeaponSignature = "";
    private net.minecraft.client.gui.components.Button previousPageButton;
    private net.minecraft.client.gui.components.Button nextPageButton;
    /**
     * One entry for each of the nine loadout slots, counted over SkillSlotType.values() with
     * groupSize per type (5 + 2 + 2). observedLoadout keeps the last seen skill id. slotFeedback
     * keeps the millisecond a slot's flash began, with 0 meaning no flash.
     */
    private final String[] observedLoadout = new String[9];
    private final long[] slotFeedback = new long[9];
    /**
     * Stays false until the first observation, so the initial snapshot is not taken for a change
     * that would flash every slot.
     */
    private boolean feedbackInitialized;
    /**
     * Item plus usable skill ids. When this changes, the selection, page and page turn are cleared
     * because the old indices no longer point at the same skills.
     */
    private String selectionContext = "";
    /**
     * Last weapon stack seen by observeTuningChanges, compared each tick to detect a weapon swap.
     */
    private net.minecraft.world.item.ItemStack observedWeapon = net.minecraft.world.item.ItemStack.f_41583_;
    private long weaponFeedback;
    /**
     * While the current time is below this, getInstructionText shows notice instead of the usual
     * hint.
     */
    private long noticeUntil;
    private String notice = "";
    /**
     * A pageTurnStart of 0 means no turn is running. pageTurnDirection is +1 for forward and -1
     * for back, and it mirrors the curl in renderPageTurn. pendingSkillPage is the target page,
     * applied only once the animation ends, with -1 meaning none.
     */
    private long pageTurnStart;
    private int pageTurnDirection;
    private int pendingSkillPage = -1;

    // Applies the pending page once the page-turn animation has finished.
    private void finishPageTurn() {
        // Called at the start of each click, each render and each page change, so the swap happens
        // on the first of these after 480 ms. The min with getMaxPage covers a skill list that
        // shrank during the turn. The rebuild is needed because the old buttons still hold the
        // previous page's indices.
        if (pendingSkillPage >= 0 && !turningPage()) {
            page = Math.min(pendingSkillPage, getMaxPage());
            pendingSkillPage = -1;
            pageTurnStart = 0L;
            rebuildDynamicButtons();
        }
    }

    /**
     * The 480 ms here must match the divisor in renderPageTurn, or the animation would stop early
     * or freeze at its end pose.
     */
    private boolean turningPage() {
        return pageTurnStart != 0L && System.currentTimeMillis() - pageTurnStart < 480L;
    }

    /**
     * Flushes any finished turn first so that page is current, then clamps the target. On page 0
     * of 3, a target of -1 clamps to 0, equals page, and nothing happens. A request made while a
     * turn is still running is dropped. page itself does not change here; it changes only in
     * finishPageTurn.
     */
    private void changeSkillPage(int target) {
        finishPageTurn();
        target = Math.max(0, Math.min(getMaxPage(), target));
        if (target != page && !turningPage()) {
            pageTurnDirection = target > page ? 1 : -1;
            pageTurnStart = System.currentTimeMillis();
            pendingSkillPage = target;
            resetSkillSelectionPulse();
            // Sound is played only when f_96541_ is non-null, the same guard used by every sound
            // and by sendMenuButton.
            if (f_96541_ != null) f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11713_, 1.0F, 0.45F));
        }
    }

    /**
     * While a turn is running, a click inside the 128 by 45 book rectangle is consumed by
     * returning true. The book entry buttons still belong to the old page and must not react under
     * the animation. Clicks elsewhere, such as on loadout slots, pass through.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        finishPageTurn();
        if (turningPage() && isMouseOver((int) mouseX, (int) mouseY, f_97735_ + 14, f_97736_ + 70, 128, 45)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Draws the turning page over the book entries that renderAvailableSkillTypeBorders drew
     * earlier in the same frame; it returns at once when no turn is running.
     */
    private void renderPageTurn(net.minecraft.client.gui.GuiGraphics g) {
        if (!turningPage()) return;
        // Elapsed time is normalised to 0..1 over 480 ms and capped at 1.
        double t = Math.min(1.0D, (System.currentTimeMillis() - pageTurnStart) / 480.0D);
        // Smoothstep easing of the turn progress
        double progress = t * t * (3.0D - 2.0D * t);
        // The angle sweeps from 0 to pi, so lift = sin(angle) rises to 1 at mid-turn and falls
        // back to 0. For example, t = 0.25 gives progress 0.15625, an angle of about 0.49 and a
        // lift of about 0.47.
        double angle = progress * Math.PI;
        double lift = Math.sin(angle);
        int spine = f_97735_ + 78, top = f_97736_ + 71;
        g.m_280588_(f_97735_ + 14, f_97736_ + 64, f_97735_ + 142, f_97736_ + 114);
        // The shadow widens from 3 to 16 pixels at mid-turn. It lies on the side opposite the turn
        // direction because sx steps away from the spine by -pageTurnDirection. Each column's
        // alpha fades with its distance from the spine.
        int shadowWidth = 3 + (int) (lift * 13.0D);
        for (int i = shadowWidth; i > 0; i--) {
            int sx = spine - pageTurnDirection * i;
            g.m_280509_(sx, top + 1, sx + 1, top + 38, withAlpha(-11980002, (int) (lift * 65.0D * (1.0D - i / (double) shadowWidth))));
        }
        // The page is 60 vertical strips. Each strip's edges are its u and v positions scaled by
        // 59 * cos(angle) and pushed out by a sine bend of up to 7 pixels. At the start the page
        // spans 59 pixels on the turn side, near mid-turn it narrows to a thin band by the spine,
        // and at the end it lies on the other side.
        for (int strip = 0; strip < 60; strip++) {
            double u = strip / 60.0D, v = (strip + 1) / 60.0D;
            double bend = Math.sin(u * Math.PI) * lift, bendNext = Math.sin(v * Math.PI) * lift;
            // Worked case at mid-turn (lift 1, cos about 0), strip 30: u = 0.5 and bend = 1, so
            // edgeA lands 7 pixels from the spine in the turn direction.
            int edgeA = spine + pageTurnDirection * (int) Math.round(u * 59.0D * Math.cos(angle) + bend * 7.0D);
            int edgeB = spine + pageTurnDirection * (int) Math.round(v * 59.0D * Math.cos(angle) + bendNext * 7.0D);
            // x and right are taken as min and max because the edges swap order once cos(angle)
            // turns negative in the second half of the turn.
            int x = Math.min(edgeA, edgeB), right = Math.max(edgeA, edgeB) + 1;
            // Strips farther from the spine and nearer the bend rise more. At mid-turn, strip 30
            // rises round(2.5 + 3) = 6 pixels, and its shade is (int)(18 + 11.5) = 29.
            int rise = (int) Math.round(lift * (u * 5.0D + bend * 3.0D));
            int shade = (int) (lift * (18.0D + 23.0D * u));
            // Builds an opaque colour by subtracting shade from each of the three base channel
            // values. Shade is at most 40, so no channel goes negative.
            int color = 0xFF000000 | (243 - shade) << 16 | (232 - shade) << 8 | (203 - shade);
            g.m_280509_(x + 2, top + 3, right + 2, top + 39, withAlpha(-11980002, (int) (lift * 35.0D)));
            g.m_280509_(x, top - rise, right, top + 37 - rise, color);
            g.m_280509_(x, top - rise, right, top + 1 - rise, -463147);
            g.m_280509_(x, top + 36 - rise, right, top + 37 - rise, -4084863);
            // Ruled lines appear only on strips 7 to 51, in three rows 11 pixels apart, and rise
            // with the strip.
            if (strip > 6 && strip < 52) for (int row = 0; row < 3; row++) { int lineY = top + 9 + row * 11 - rise; g.m_280509_(x, lineY, right, lineY + 1, withAlpha(-7177902, 85)); }
        }
        g.m_280618_();
    }

    /**
     * Fits the name into 44 pixels. A longer name is cut so that the cut text plus the ellipsis
     * fit within that width.
     */
    private void drawBookSkillName(net.minecraft.client.gui.GuiGraphics g, String name, int x, int y) {
        int available = 44;
        String label = f_96547_.m_92895_(name) <= available ? name : f_96547_.m_92834_(name, available - f_96547_.m_92895_("\u2026")) + "\u2026";
        g.m_280056_(f_96547_, label, x + 4, y + 2, -14082024, false);
    }

    /**
     * ACTIVE has 5 slots and the other types 2. This must agree with the counts passed to
     * createSlotButtons, drawLoadoutGroup and the icon rows, and with the nine-entry feedback
     * arrays.
     */
    private int groupSize(SkillSlotType type) { return type == SkillSlotType.ACTIVE ? 5 : 2; }
    /**
     * Two pages, offset 3 and 65 from x, sit either side of a spine near x + 60 to x + 67. The
     * overall 128 by 45 area matches the click guard in m_6375_ and the bounds used by
     * renderPageTurn.
     */
    private void drawOpenSkillBook(net.minecraft.client.gui.GuiGraphics g, int x, int y) {
        g.m_280509_(x, y + 3, x + 128, y + 45, -13031137);
        g.m_280509_(x + 1, y + 2, x + 127, y + 44, -9285578);
        for (int side = 0; side < 2; side++) {
            int px = x + 3 + side * 62;
            g.m_280509_(px, y + 2, px + 60, y + 42, -5467800);
            g.m_280509_(px, y, px + 58, y + 39, -2702442);
            g.m_280509_(px + 2, y + 1, px + 56, y + 37, -792373);
            g.m_280509_(px + 3, y + 39, px + 56, y + 40, -990269);
            g.m_280509_(px + 5, y + 41, px + 53, y + 42, -3821949);
        }
        g.m_280509_(x + 60, y + 1, x + 63, y + 40, -4283270);
        g.m_280509_(x + 63, y + 3, x + 65, y + 42, -8297401);
        g.m_280509_(x + 65, y + 1, x + 67, y + 39, -990269);
        g.m_280509_(x + 113, y + 38, x + 117, y + 46, -8368051);
        g.m_280509_(x + 114, y + 39, x + 115, y + 44, -5936034);
    }

    /**
     * The background fill appears only when the entry is hovered or selected, with selected taking
     * priority. The left accent bar uses the skill type's colour, and selected entries also get a
     * small corner mark.
     */
    private void drawBookSkillEntry(net.minecraft.client.gui.GuiGraphics g, int x, int y, int width, int height,
                                    int accent, boolean hovered, boolean selected, boolean enabled) {
        if (hovered || selected) g.m_280509_(x, y, x + width, y + height, selected ? -2572408 : -1583182);
        g.m_280509_(x + 3, y + height - 1, x + width - 2, y + height, -2241370);
        g.m_280509_(x, y + 3, x + 2, y + height - 3, withAlpha(accent, 210));
        if (selected) g.m_280509_(x + width - 3, y + 2, x + width - 1, y + 4, -9285578);
    }

    /**
     * The switch covers all three slot types with no default, which the language accepts only when
     * these are all of the enum's constants.
     */
    private int groupY(SkillSlotType type) {
        return switch (type) {
            case ACTIVE -> ACTIVE_START_Y;
            case REACTIVE -> REACTIVE_START_Y;
            case PASSIVE -> PASSIVE_START_Y;
        };
    }

    /**
     * A notice lasts 2400 ms. A new notice replaces any current one and restarts the timer.
     */
    private void showNotice(String message) { notice = message; noticeUntil = System.currentTimeMillis() + 2400L; }

    /**
     * Checks only that weapon data exists, the cost is positive, and the skill fits inside its
     * group starting at start; occupancy is not checked. A cost-2 active skill (group of 5) may
     * start at slot 3 (3 + 2 = 5) but not at slot 4 (6 > 5).
     */
    private boolean canPlace(SkillData skill, int start) {
        return f_97732_.getWeaponData() != null && start >= 0 && skill.getSlotCost() > 0
                && start + skill.getSlotCost() <= groupSize(skill.getSlotType());
    }

    /**
     * Scrolling counts only over the 140 by 76 area starting at (8, 60), which covers the book. A
     * negative delta moves one page forward.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (delta != 0.0 && isMouseOver((int) mouseX, (int) mouseY, f_97735_ + 8, f_97736_ + 60, 140, 76)) {
            // At the last page the clamped target equals page, so changeSkillPage does nothing,
            // but the event is still consumed.
            int next = Math.max(0, Math.min(getMaxPage(), page + (delta < 0.0 ? 1 : -1)));
            changeSkillPage(next);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Runs once from m_7856_ and every tick. It diffs the nine slot ids against the last snapshot,
     * timestamps each changed slot for a flash, then updates both snapshots. With no weapon data,
     * every slot reads as null.
     */
    private void observeTuningChanges() {
        net.minecraft.world.item.ItemStack weapon = f_97732_.getWeapon();
        boolean changedWeapon = !net.minecraft.world.item.ItemStack.m_150942_(observedWeapon, weapon);
        com.example.resonantedge.weapon.core.WeaponData data = f_97732_.getWeaponData();
        boolean changedSlots = false;
        int index = 0;
        long now = System.currentTimeMillis();
        for (com.example.resonantedge.weapon.skill.SkillSlotType type : com.example.resonantedge.weapon.skill.SkillSlotType.values()) {
            for (int slot = 0; slot < groupSize(type); slot++, index++) {
                String id = data == null ? null : data.getSkillLoadout().getSkillAt(type, slot);
                // After initialisation, any id difference (including null to id or id to null)
                // sets that slot's flash start to now.
                if (feedbackInitialized && !Objects.equals(id, observedLoadout[index])) { slotFeedback[index] = now; changedSlots = true; }
                observedLoadout[index] = id;
            }
        }
        // A loadout change takes precedence over a weapon swap: when both happen in one call, only
        // the loadout notice and sound play and weaponFeedback is left alone. When the weapon slot
        // is empty, neither plays, though the slot flashes are still recorded.
        if (feedbackInitialized && changedSlots && !weapon.m_41619_()) {
            showNotice(UiText.tr("ui.resonantedge.loadout_updated"));
            if (f_96541_ != null) f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.15F, 0.35F));
        } else if (feedbackInitialized && changedWeapon && !weapon.m_41619_()) {
            weaponFeedback = now;
            if (f_96541_ != null) f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144245_, 0.80F, 0.30F));
        }
        observedWeapon = weapon.m_41777_();
        // Set after the first full pass, so only later calls compare against a real snapshot.
        feedbackInitialized = true;
    }

    /**
     * Walks the slots in the same order as observeTuningChanges, so index selects the same slot's
     * timestamp. x = 162 + slot * 20 matches the slot button positions.
     */
    private void renderTuningFeedback(net.minecraft.client.gui.GuiGraphics graphics) {
        long now = System.currentTimeMillis();
        int index = 0;
        for (com.example.resonantedge.weapon.skill.SkillSlotType type : com.example.resonantedge.weapon.skill.SkillSlotType.values()) {
            for (int slot = 0; slot < groupSize(type); slot++, index++)
                drawFeedback(graphics, f_97735_ + 162 + slot * 20, f_97736_ + groupY(type), slotFeedback[index], now);
        }
        // The weapon flash is drawn around the weapon slot frame's inner area.
        drawFeedback(graphics, f_97735_ + 17, f_97736_ + 38, weaponFeedback, now);
    }

    /**
     * Each flash lasts 650 ms. A start of 0, a future start, or an expired start draws nothing.
     */
    private void drawFeedback(net.minecraft.client.gui.GuiGraphics graphics, int x, int y, long start, long now) {
        double progress = (now - start) / 650.0D;
        if (start == 0L || progress < 0.0 || progress >= 1.0) return;
        // The border spreads outward by (int)(progress * 3), so 0, 1 or 2 pixels. At progress 0.5,
        // spread is 1, alpha is 95, and the border is 20 by 20 one pixel outside the slot.
        int spread = (int) (progress * 3.0D);
        int color = withAlpha(COLOR_BRASS_LIGHT, (int) (190.0D * (1.0D - progress)));
        drawPanelBorder(graphics, x - spread, y - spread, 18 + spread * 2, 18 + spread * 2, color);
        for (int i = 0; i < 3; i++) {
            // Three dots 5 pixels apart rise 13 pixels over the flash, with alternate dots 2
            // pixels lower.
            int px = x + 3 + i * 5, py = y + 10 - (int) (progress * 13.0D) + (i % 2) * 2;
            graphics.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Shows a tooltip for the loadout slot under the mouse. The equipped id is looked up among the
     * usable skills. A null id matches nothing, so an empty slot falls through to the empty-slot
     * text. Only the first slot under the mouse gets a tooltip.
     */
    private void renderLoadoutTooltip(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY) {
        com.example.resonantedge.weapon.core.WeaponData data = f_97732_.getWeaponData();
        if (data == null) return;
        for (com.example.resonantedge.weapon.skill.SkillSlotType type : com.example.resonantedge.weapon.skill.SkillSlotType.values()) {
            for (int i = 0; i < groupSize(type); i++) {
                if (!isMouseOver(mouseX, mouseY, f_97735_ + 162 + i * 20, f_97736_ + groupY(type), LOADOUT_BUTTON_WIDTH, LOADOUT_BUTTON_HEIGHT)) continue;
                String id = data.getSkillLoadout().getSkillAt(type, i);
                List<net.minecraft.network.chat.Component> lines = new ArrayList<>();
                // An equipped id that is not among the current usable skills is also shown as an
                // empty slot.
                com.example.resonantedge.weapon.skill.SkillData skill = f_97732_.getUsableSkills().stream()
                        .filter(s -> s.getId().equals(id)).findFirst().orElse(null);
                if (skill != null) {
                    // Quality comes from the weapon data for that id. Tooltip width is capped at
                    // the smaller of 260 and f_96543_ - 24.
                    lines.addAll(SkillTooltip.create(f_96547_, skill, data.getUsableSkillQuality(id), Math.min(260, f_96543_ - 24)));
                    lines.add(net.minecraft.network.chat.Component.m_237113_(UiText.tr("ui.resonantedge.replace_hint")));
                } else {
                    lines.add(net.minecraft.network.chat.Component.m_237113_(UiText.tr("ui.resonantedge.empty_slot_prefix") + getLongTypeName(type)));
                    lines.add(net.minecraft.network.chat.Component.m_237113_(UiText.tr("ui.resonantedge.equip_hint")));
                }
                graphics.m_280666_(f_96547_, lines, mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Sets the screen size to 300 by 248 before the parent positions it.
     */
    public SkillTuningAltarScreen(SkillTuningAltarMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
    }

    /**
     * The two page buttons are created once per call at fixed rectangles: 16 by 14 at (15, 118)
     * and (125, 118). The signature and context are captured before the first observation and
     * rebuild, so the following tick does not treat them as changes. On later calls the snapshot
     * already matches, so nothing flashes.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        previousPageButton = net.minecraft.client.gui.components.Button.m_253074_(Component.m_237119_(), button -> changeSkillPage(page - 1)).m_252987_(f_97735_ + 15, f_97736_ + 118, 16, 14).m_253136_();
        nextPageButton = net.minecraft.client.gui.components.Button.m_253074_(Component.m_237119_(), button -> changeSkillPage(page + 1)).m_252987_(f_97735_ + 125, f_97736_ + 118, 16, 14).m_253136_();
        m_142416_(previousPageButton);
        m_142416_(nextPageButton);
        // The signature must be captured here; otherwise the first tick would see a mismatch and
        // rebuild again.
        lastWeaponSignature = createWeaponSignature();
        selectionContext = createSelectionContext();
        observeTuningChanges();
        rebuildDynamicButtons();
    }

    /**
     * Observation runs every tick, but the buttons are rebuilt only when the weapon signature
     * changes. If the item and the list of usable skill ids stay the same (for example, only the
     * stack's tag changed), the selection and page are kept.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        observeTuningChanges();
        String currentSignature = createWeaponSignature();
        if (!currentSignature.equals(lastWeaponSignature)) {
            lastWeaponSignature = currentSignature;
            String context = createSelectionContext();
            // A new context clears any running turn, the pending page, the selection and the
            // pulse, and returns to page 0, because old indices would point at different skills.
            if (!context.equals(selectionContext)) { pageTurnStart = 0L; pendingSkillPage = -1; selectedSkillIndex = -1; resetSkillSelectionPulse(); page = 0; }
            selectionContext = context;
            rebuildDynamicButtons();
        }
    }

    /**
     * The signature is the item, the count and the tag text joined with "|". An empty slot returns
     * the translated empty label instead.
     */
    private String createWeaponSignature() {
        ItemStack weapon = f_97732_.getWeapon(); if (weapon == null || weapon.m_41619_()) return UiText.tr("ui.resonantedge.label.empty");
        // "NO_TAG" distinguishes a stack with no tag from one with a tag, so adding or removing a
        // tag also changes the signature.
        String tagText = weapon.m_41783_() == null ? "NO_TAG" : weapon.m_41783_().toString();
        return weapon.m_41720_().toString() + "|" + weapon.m_41613_() + "|" + tagText;
    }

    /**
     * Skill ids are joined in list order, so reordering the same skills also counts as a new
     * context.
     */
    private String createSelectionContext() { return f_97732_.getWeapon().m_41720_().toString() + "|" + f_97732_.getUsableSkills().stream().map(SkillData::getId).collect(Collectors.joining(",")); }

    /**
     * Each old dynamic button is passed to m_169411_ before the list is cleared. New ones are
     * registered with m_7787_, while the page buttons stay from m_7856_. The page is clamped first
     * in case the list shrank.
     */
    private void rebuildDynamicButtons() {
        for (Button button : dynamicButtons) m_169411_(button);
        dynamicButtons.clear();

        List<SkillData> usableSkills = f_97732_.getUsableSkills();
        int maxPage = getMaxPage();
        if (page > maxPage) page = maxPage;
        int start = page * SKILLS_PER_PAGE;
        int end = Math.min(usableSkills.size(), start + SKILLS_PER_PAGE);

        for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
            SkillData skill = usableSkills.get(absoluteIndex);
            int skillIndex = absoluteIndex;
            int localIndex = absoluteIndex - start;
            // For local index 5, column = 1 and row = 2, giving position (82, 95).
            int column = localIndex / 3;
            int row = localIndex % 3;
            Button skillButton = Button.m_253074_(Component.m_237119_(), button -> {
                // Clicking the selected entry again deselects it. The pulse restarts on both
                // select and deselect, and the rebuild refreshes the buttons.
                selectedSkillIndex = selectedSkillIndex == skillIndex ? -1 : skillIndex;
                selectedSkillPulseIndex = skillIndex;
                selectedSkillPulseStart = System.currentTimeMillis();
                rebuildDynamicButtons();
            }).m_252987_(f_97735_ + SKILL_BUTTON_START_X + column * (SKILL_BUTTON_WIDTH + SKILL_BUTTON_COLUMN_GAP), f_97736_ + SKILL_BUTTON_START_Y + row * (SKILL_BUTTON_HEIGHT + SKILL_BUTTON_ROW_GAP),
                    SKILL_BUTTON_WIDTH, SKILL_BUTTON_HEIGHT).m_253136_();
            dynamicButtons.add(skillButton);
            m_7787_(skillButton);
        }

        // The slot counts here must equal groupSize for each type.
        createSlotButtons(SkillSlotType.ACTIVE, ACTIVE_START_X, ACTIVE_START_Y, 5);
        createSlotButtons(SkillSlotType.REACTIVE, REACTIVE_START_X, REACTIVE_START_Y, 2);
        createSlotButtons(SkillSlotType.PASSIVE, PASSIVE_START_X, PASSIVE_START_Y, 2);
        updatePageButtons();
    }

    /**
     * Each slot gets a button 20 pixels after the previous one. Its lambda captures the type and
     * slot index, so clicks need no hit testing.
     */
    private void createSlotButtons(SkillSlotType type, int startX, int startY, int count) {
        WeaponData data = f_97732_.getWeaponData();
        SkillLoadout loadout = data == null ? null : data.getSkillLoadout();

        for (int slotIndex = 0; slotIndex < count; slotIndex++) {
            int targetSlot = slotIndex;
            String equippedSkillId = loadout == null ? null : loadout.getSkillAt(type, slotIndex);

            Button slotButton = Button.m_253074_(Component.m_237119_(), button -> handleSlotClick(type, targetSlot))
                    .m_252987_(f_97735_ + startX + slotIndex * (LOADOUT_BUTTON_WIDTH + LOADOUT_BUTTON_GAP), f_97736_ + startY,
                            LOADOUT_BUTTON_WIDTH, LOADOUT_BUTTON_HEIGHT)
                    .m_253136_();
            dynamicButtons.add(slotButton);
            m_7787_(slotButton);
        }
    }

    /**
     * Runs these checks in order: no weapon data means ignore; an occupied slot with nothing
     * selected is unequipped; nothing selected means ignore; a stale index is cleared; a type
     * mismatch or a slot where the skill does not fit shows a notice; otherwise the equip id is
     * sent. With a selection, an occupied slot takes the equip path.
     */
    private void handleSlotClick(SkillSlotType type, int slotIndex) {
        WeaponData data = f_97732_.getWeaponData();
        if (data == null) return;

        String equippedSkillId = data.getSkillLoadout().getSkillAt(type, slotIndex);
        if (equippedSkillId != null && selectedSkillIndex < 0) {
            sendMenuButton(SkillTuningAltarMenu.createUnequipButtonId(type, slotIndex));
            return;
        }
        if (selectedSkillIndex < 0) return;

        List<SkillData> usableSkills = f_97732_.getUsableSkills();
        // The list may have shrunk since the selection was made, so an out-of-range index is
        // dropped without any message.
        if (selectedSkillIndex >= usableSkills.size()) { selectedSkillIndex = -1; return; }

        SkillData selectedSkill = usableSkills.get(selectedSkillIndex);
        if (selectedSkill.getSlotType() != type) { showNotice(UiText.tr("ui.resonantedge.wrong_type")); return; }
        // The notice includes the slot cost so the player knows how many adjacent slots are
        // needed.
        if (!canPlace(selectedSkill, slotIndex)) { showNotice(UiText.tr("ui.resonantedge.space_required", selectedSkill.getSlotCost())); return; }
        sendMenuButton(SkillTuningAltarMenu.createEquipButtonId(selectedSkillIndex, type, slotIndex));
    }

    /**
     * Sends through f_96541_.f_91072_ with the menu's f_38840_. When either f_96541_ or f_91072_
     * is null, the click is dropped.
     */
    private void sendMenuButton(int id) {
        if (f_96541_ == null || f_96541_.f_91072_ == null) return;
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
    }

    /**
     * Pages are zero-based. With 13 skills, (13 - 1) / 6 = 2, so pages 0 to 2, shown as "1 / 3".
     * An empty list still has page 0.
     */
    private int getMaxPage() {
        int count = f_97732_.getUsableSkills().size();
        if (count <= 0) return 0;
        return (count - 1) / SKILLS_PER_PAGE;
    }

    /**
     * renderPageButtons reads the same f_93623_ flags to draw the disabled look, so the two stay
     * consistent.
     */
    private void updatePageButtons() {
        if (previousPageButton != null) previousPageButton.f_93623_ = page > 0;
        if (nextPageButton != null) nextPageButton.f_93623_ = page < getMaxPage();
    }

    private void resetSkillSelectionPulse() {
        selectedSkillPulseIndex = -1;
        selectedSkillPulseStart = -1L;
    }

    /**
     * The pulse decays quadratically over 380 ms. At 190 ms, progress is 0.5 and the pulse is
     * 0.25, which renderAvailableSkillTypeBorders turns into alpha round(190 * 0.25) = 48.
     */
    private double getSkillSelectionPulse(int skillIndex) {
        if (skillIndex != selectedSkillPulseIndex || selectedSkillPulseStart < 0L) return 0.0;

        long elapsed = System.currentTimeMillis() - selectedSkillPulseStart;
        if (elapsed < 0L || elapsed >= SKILL_SELECTION_PULSE_MS) return 0.0;

        double progress = elapsed / (double) SKILL_SELECTION_PULSE_MS;
        double remaining = 1.0 - progress;
        return remaining * remaining;
    }

    /**
     * Priority order: an unexpired notice, then the insert hint when no weapon is present, then
     * the selected skill's type and slot cost, then the select hint.
     */
    private String getInstructionText() {
        if (System.currentTimeMillis() < noticeUntil) return notice;
        if (f_97732_.getWeapon().m_41619_()) return UiText.tr("ui.resonantedge.insert_hint");
        if (selectedSkillIndex >= 0 && selectedSkillIndex < f_97732_.getUsableSkills().size()) {
            SkillData skill = f_97732_.getUsableSkills().get(selectedSkillIndex);
            return UiText.tr("ui.resonantedge.adjacent_slots", getLongTypeName(skill.getSlotType()), skill.getSlotCost());
        }
        return UiText.tr("ui.resonantedge.select_hint");
    }

    /**
     * Draws the static background in painter's order, so later calls cover earlier ones: frame,
     * work area, title, left panel with weapon and book, right panel with the loadout groups,
     * instruction plate, then the inventory shell.
     */
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int left = f_97735_;
        int top = f_97736_;

        drawWorkbenchFrame(guiGraphics, left, top, f_97726_, f_97727_);

        guiGraphics.m_280509_(left + 5, top + 22, left + f_97726_ - 5, top + WORK_AREA_HEIGHT - 2, COLOR_WORK_AREA);
        drawInnerWoodRib(guiGraphics, left + 9, top + 23, f_97726_ - 18);
        drawInnerWoodRib(guiGraphics, left + 9, top + WORK_AREA_HEIGHT - 8, f_97726_ - 18);

        drawTitleBeam(guiGraphics, left + 42, top + 6, 216, UiText.tr("ui.resonantedge.tuning_altar"));

        drawDecoratedMainPanel(guiGraphics, left + LEFT_PANEL_X, top + LEFT_PANEL_Y, LEFT_PANEL_WIDTH, LEFT_PANEL_HEIGHT);
        drawPanelHeaderAccent(guiGraphics, left + LEFT_PANEL_X + 6, top + LEFT_PANEL_Y - 1, 56, COLOR_CYAN);
        drawSmallText(guiGraphics, UiText.tr("ui.resonantedge.weapon"), left + 17, top + 28, COLOR_CYAN, 0.70F);

        drawSlotFrame(guiGraphics, left + 16, top + 37);
        ItemStack weapon = f_97732_.getWeapon();
        if (weapon == null || weapon.m_41619_()) {
            guiGraphics.m_280056_(f_96547_, UiText.tr("ui.resonantedge.no_weapon"), left + 41, top + 39, COLOR_TEXT, false);
            guiGraphics.m_280056_(f_96547_, UiText.tr("ui.resonantedge.insert_weapon"), left + 41, top + 51, COLOR_TEXT_MUTED, false);
        } else {
            String weaponName = weapon.m_41786_().getString();
            // Cut at 15 characters, not pixels, so wide names can still run past the panel.
            if (weaponName.length() > 15) weaponName = weaponName.substring(0, 15);
            guiGraphics.m_280056_(f_96547_, weaponName, left + 41, top + 44, COLOR_TEXT, false);
        }

        drawSmallText(guiGraphics, UiText.tr("ui.resonantedge.available_skills"), left + 17, top + 62, COLOR_CYAN, 0.70F);
        drawOpenSkillBook(guiGraphics, left + 14, top + 70);

        List<SkillData> usableSkills = f_97732_.getUsableSkills();
        // With no usable skills, the left page shows one fitted line and the right page two. Which
        // text appears depends on whether a weapon is present.
        if (usableSkills.isEmpty()) {
            boolean empty = weapon == null || weapon.m_41619_();
            drawFittedCenteredText(guiGraphics, empty ? UiText.tr("ui.resonantedge.insert_weapon") : UiText.tr("ui.resonantedge.no_engraved_skills"),
                    left + 45, top + 86, 49, -10926542, 0.72F);
            drawFittedCenteredText(guiGraphics, empty ? UiText.tr("ui.resonantedge.shift_click") : UiText.tr("ui.resonantedge.at_altar"),
                    left + 109, top + 83, 49, -10926542, 0.70F);
            drawFittedCenteredText(guiGraphics, empty ? UiText.tr("ui.resonantedge.to_move") : UiText.tr("ui.resonantedge.to_unlock"),
                    left + 109, top + 95, 49, -10926542, 0.70F);
        }

        // Shown one-based, for example "2 / 3" on page index 1 of 3.
        String pageText = (page + 1) + " / " + (getMaxPage() + 1);
        guiGraphics.m_280653_(f_96547_, Component.m_237113_(pageText), left + 132, top + 63, COLOR_TEXT_MUTED);
        drawSelectedSkillPanel(guiGraphics, left, top, usableSkills);

        drawDecoratedMainPanel(guiGraphics, left + RIGHT_PANEL_X, top + RIGHT_PANEL_Y, RIGHT_PANEL_WIDTH, RIGHT_PANEL_HEIGHT);
        drawPanelHeaderAccent(guiGraphics, left + RIGHT_PANEL_X + 6, top + RIGHT_PANEL_Y - 1, 82, COLOR_BRASS);
        drawSmallText(guiGraphics, UiText.tr("ui.resonantedge.equipped_skills"), left + 159, top + 28, COLOR_CYAN, 0.78F);

        // Each group box starts 12 pixels above its slot row (38 vs 50, 72 vs 84, 106 vs 118), so
        // the slots sit inside the body under the header.
        drawLoadoutGroup(guiGraphics, left + 159, top + 38, 126, 31, UiText.tr("ui.resonantedge.label.active"), COLOR_ACTIVE, 5);
        drawLoadoutGroup(guiGraphics, left + 159, top + 72, 126, 31, UiText.tr("ui.resonantedge.label.reactive"), COLOR_REACTIVE, 2);
        drawLoadoutGroup(guiGraphics, left + 159, top + 106, 126, 31, UiText.tr("ui.resonantedge.label.passive"), COLOR_PASSIVE, 2);

        // The instruction text is refreshed each frame, so a notice disappears without further
        // calls once noticeUntil passes.
        drawInstructionPlate(guiGraphics, left + 62, top + 141, 176, 10, getInstructionText());

        // The shell's height comes from the constants: 248 - 152 - 4 = 92.
        drawInventoryAreaShell(guiGraphics, left + 5, top + WORK_AREA_HEIGHT - 1, f_97726_ - 10, f_97727_ - WORK_AREA_HEIGHT - 4);
        drawSmallText(guiGraphics, UiText.tr("ui.resonantedge.inventory"), left + 119, top + 158, COLOR_BRASS_LIGHT, 0.78F);
        drawInventorySlots(guiGraphics, left, top);
    }

    /**
     * Layers a dark fill, an inset background and three nested borders. Decorative notches are
     * spaced 19 pixels along the top and bottom and 24 pixels down the sides, with an 8 by 8
     * corner plate inset 4 pixels at each corner.
     */
    private void drawWorkbenchFrame(GuiGraphics g, int x, int y, int width, int height) {
        g.m_280509_(x, y, x + width, y + height, COLOR_WOOD_DARK);
        g.m_280509_(x + 3, y + 3, x + width - 3, y + height - 3, COLOR_BACKGROUND);
        drawPanelBorder(g, x, y, width, height, -14081249);
        drawPanelBorder(g, x + 1, y + 1, width - 2, height - 2, COLOR_WOOD_LIGHT);
        drawPanelBorder(g, x + 4, y + 4, width - 8, height - 8, COLOR_STEEL);
        for (int n = 12; n < width - 12; n += 19) { g.m_280509_(x + n, y + 1, x + n + 9, y + 2, COLOR_WOOD_MID); g.m_280509_(x + n + 3, y + height - 3, x + n + 13, y + height - 2, COLOR_WOOD_MID); }
        for (int n = 18; n < height - 12; n += 24) { g.m_280509_(x + 1, y + n, x + 3, y + n + 8, COLOR_WOOD_MID); g.m_280509_(x + width - 3, y + n + 4, x + width - 1, y + n + 12, COLOR_WOOD_MID); }
        drawCornerPlate(g, x + 4, y + 4); drawCornerPlate(g, x + width - 12, y + 4);
        drawCornerPlate(g, x + 4, y + height - 12); drawCornerPlate(g, x + width - 12, y + height - 12);
    }

    private void drawCornerPlate(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x, y, x + 8, y + 8, COLOR_BRASS_DARK); drawChamferedRect(guiGraphics, x + 1, y + 1, 6, 6, COLOR_BRASS); guiGraphics.m_280509_(x + 3, y + 3, x + 5, y + 5, COLOR_BRASS_LIGHT);
    }

    /**
     * The text is centred on the beam. Two brass hooks hang 13 and 12 pixels beyond the beam's
     * left and right ends.
     */
    private void drawTitleBeam(GuiGraphics g, int x, int y, int width, String titleText) {
        drawPanel(g, x, y, width, 12, COLOR_WOOD_DARK, COLOR_WOOD_LIGHT); g.m_280509_(x + 2, y + 2, x + width - 2, y + 10, COLOR_PANEL);
        g.m_280653_(f_96547_, Component.m_237113_(titleText), x + width / 2, y + 2, COLOR_TEXT);
        for (int cx : new int[]{x - 13, x + width + 12}) { g.m_280509_(cx - 3, y + 2, cx - 1, y + 7, COLOR_BRASS_DARK); g.m_280509_(cx + 2, y + 2, cx + 4, y + 7, COLOR_BRASS_DARK); g.m_280509_(cx - 2, y + 6, cx + 3, y + 8, COLOR_BRASS); g.m_280509_(cx, y + 8, cx + 1, y + 11, COLOR_BRASS_LIGHT); }
    }

    private void drawInnerWoodRib(GuiGraphics guiGraphics, int x, int y, int width) { guiGraphics.m_280509_(x, y, x + width, y + 2, COLOR_WOOD_DARK); guiGraphics.m_280509_(x + 1, y, x + width - 1, y + 1, COLOR_WOOD_MID); }

    /**
     * A one-pixel dark outline is drawn first, outside the given rectangle, then the panel, light
     * and dark shading strips, and an inner brace 2 pixels in.
     */
    private void drawDecoratedMainPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, COLOR_WOOD_DARK);
        drawPanel(guiGraphics, x, y, width, height, COLOR_PANEL, COLOR_BORDER_SOFT);
        guiGraphics.m_280509_(x + 4, y + 4, x + width - 4, y + 6, withAlpha(COLOR_WOOD_LIGHT, 145));
        guiGraphics.m_280509_(x + 4, y + height - 6, x + width - 4, y + height - 4, withAlpha(COLOR_WOOD_DARK, 170));
        drawInsetBrace(guiGraphics, x + 2, y + 2, width - 4, height - 4, COLOR_BRASS_DARK);
    }

    private void drawInsetBrace(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.m_280509_(x + 3, y, x + width - 3, y + 1, withAlpha(color, 120));
        guiGraphics.m_280509_(x + 3, y + height - 1, x + width - 3, y + height, withAlpha(color, 120));
        guiGraphics.m_280509_(x, y + 3, x + 1, y + height - 3, withAlpha(color, 120));
        guiGraphics.m_280509_(x + width - 1, y + 3, x + width, y + height - 3, withAlpha(color, 120));
    }

    private void drawPanelHeaderAccent(GuiGraphics g, int x, int y, int width, int color) {
        g.m_280509_(x, y, x + width, y + 4, COLOR_WOOD_DARK); g.m_280509_(x + 2, y + 1, x + width - 2, y + 2, COLOR_WOOD_LIGHT);
        g.m_280509_(x + 3, y + 2, x + 5, y + 3, COLOR_BRASS_DARK); g.m_280509_(x + width - 5, y + 2, x + width - 3, y + 3, COLOR_BRASS_DARK);
    }

    /**
     * The text is fitted to the plate width minus 8, at a scale of at most 0.85.
     */
    private void drawInstructionPlate(GuiGraphics guiGraphics, int x, int y, int width, int height, String text) {
        guiGraphics.m_280509_(x, y, x + width, y + height, COLOR_WOOD_DARK); guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, COLOR_STEEL_DARK);
        drawPanelBorder(guiGraphics, x, y, width, height, COLOR_BRASS_DARK); drawFittedCenteredText(guiGraphics, text, x + width / 2, y + height / 2, width - 8, COLOR_TEXT_MUTED, 0.85F);
    }

    private void drawInventoryAreaShell(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.m_280509_(x, y, x + width, y + height, COLOR_INVENTORY_AREA); guiGraphics.m_280509_(x, y, x + width, y + 3, COLOR_WOOD_MID);
        drawPanelBorder(guiGraphics, x, y, width, height, COLOR_BRASS_DARK);
    }

    /**
     * The selected skill's name is cut to 11 characters and coloured by slot type. Otherwise a
     * prompt is shown slightly higher, since it has no second line.
     */
    private void drawSelectedSkillPanel(GuiGraphics guiGraphics, int left, int top, List<SkillData> usableSkills) {
        drawPanel(guiGraphics, left + 14, top + 116, 128, 18, COLOR_PANEL_INNER, COLOR_BORDER_SOFT);
        if (selectedSkillIndex >= 0 && selectedSkillIndex < usableSkills.size()) {
            SkillData selected = usableSkills.get(selectedSkillIndex);
            String name = selected.getName(); if (name.length() > 11) name = name.substring(0, 11);
            guiGraphics.m_280653_(f_96547_, Component.m_237113_(name), left + 78, top + 123, getTypeColor(selected.getSlotType()));
            return;
        }
        guiGraphics.m_280653_(f_96547_, Component.m_237113_(UiText.tr("ui.resonantedge.select_skill")), left + 78, top + 121, COLOR_TEXT_DARK);
    }

    /**
     * Header strip on top with the title and slot count separated by two spaces. The body starts
     * 11 pixels down, with a type-coloured bar inside its left edge.
     */
    private void drawLoadoutGroup(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                  String title, int color, int count) {
        String header = title + "  " + count;
        guiGraphics.m_280509_(x, y + 1, x + width, y + 10, COLOR_WOOD_DARK);
        guiGraphics.m_280509_(x + 1, y + 2, x + width - 1, y + 9, COLOR_STEEL_DARK);
        guiGraphics.m_280509_(x + 3, y + 8, x + width - 3, y + 9, withAlpha(color, 150));
        drawSmallText(guiGraphics, header, x + 4, y + 3, color, 0.70F);
        guiGraphics.m_280509_(x, y + 11, x + width, y + height, COLOR_WOOD_DARK);
        guiGraphics.m_280509_(x + 1, y + 12, x + width - 1, y + height - 1, COLOR_PANEL_INNER);
        drawPanelBorder(guiGraphics, x, y + 11, width, height - 11, COLOR_BRASS_DARK);
        guiGraphics.m_280509_(x + 2, y + 13, x + 3, y + height - 2, withAlpha(color, 185));
    }

    /**
     * Translates to (x, y) first and then scales, so the text's top-left stays at (x, y) while its
     * size shrinks. At 0.70, an 80-pixel string takes 56 pixels.
     */
    private void drawSmallText(GuiGraphics guiGraphics, String text, int x, int y, int color, float scale) {
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280056_(f_96547_, text, 0, 0, color, false);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * The grid math must match rebuildDynamicButtons and getHoveredAvailableSkill, or the drawn
     * entries, hover and clicks would disagree. It uses page, not the pending page, so during a
     * turn the old entries stay under the animation.
     */
    private void renderAvailableSkillTypeBorders(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<SkillData> usableSkills = f_97732_.getUsableSkills();
        int start = page * SKILLS_PER_PAGE; int end = Math.min(usableSkills.size(), start + SKILLS_PER_PAGE);
        for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
            SkillData skill = usableSkills.get(absoluteIndex); int localIndex = absoluteIndex - start;
            int column = localIndex / 3; int row = localIndex % 3;
            int x = f_97735_ + SKILL_BUTTON_START_X + column * (SKILL_BUTTON_WIDTH + SKILL_BUTTON_COLUMN_GAP);
            int y = f_97736_ + SKILL_BUTTON_START_Y + row * (SKILL_BUTTON_HEIGHT + SKILL_BUTTON_ROW_GAP);
            int color = getTypeColor(skill.getSlotType()); boolean selected = absoluteIndex == selectedSkillIndex;
            boolean hovered = isMouseOver(mouseX, mouseY, x, y, SKILL_BUTTON_WIDTH, SKILL_BUTTON_HEIGHT);
            drawBookSkillEntry(guiGraphics, x, y, SKILL_BUTTON_WIDTH, SKILL_BUTTON_HEIGHT, color, hovered, selected, true);
            double selectionPulse = getSkillSelectionPulse(absoluteIndex);
            // Below 0.010 the alpha would round to about 2, so the pulse border is skipped.
            if (selectionPulse > 0.010) {
                int pulseAlpha = (int) Math.round(190.0 * selectionPulse);
                drawChamferedBorder(guiGraphics, x - 1, y - 1, SKILL_BUTTON_WIDTH + 2, SKILL_BUTTON_HEIGHT + 2, withAlpha(color, pulseAlpha));
                guiGraphics.m_280509_(x + 5, y + SKILL_BUTTON_HEIGHT - 1, x + SKILL_BUTTON_WIDTH - 5, y + SKILL_BUTTON_HEIGHT,
                        withAlpha(color, Math.min(255, pulseAlpha + 35)));
            }
            drawBookSkillName(guiGraphics, skill.getName(), x, y);
        }
    }

    /**
     * Drawn at the same rectangles as the buttons from m_7856_. Hover is shown only on an active
     * button.
     */
    private void renderPageButtons(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int previousX = f_97735_ + 15, nextX = f_97735_ + 125, y = f_97736_ + 118;
        boolean previousActive = previousPageButton != null && previousPageButton.f_93623_, nextActive = nextPageButton != null && nextPageButton.f_93623_;
        drawPageButton(guiGraphics, previousX, y, previousActive, previousActive && isMouseOver(mouseX, mouseY, previousX, y, 16, 14), false);
        drawPageButton(guiGraphics, nextX, y, nextActive, nextActive && isMouseOver(mouseX, mouseY, nextX, y, 16, 14), true);
    }

    private void drawPageButton(GuiGraphics guiGraphics, int x, int y, boolean active, boolean hovered, boolean right) {
        int accent = active ? COLOR_CYAN : COLOR_BUTTON_TEXT_DISABLED;
        drawTuningButton(guiGraphics, x, y, 16, 14, accent, hovered, false, active);
        int centerX = x + 8, centerY = y + 7; int arrowColor = active ? (hovered ? 0xFFFFFFFF : COLOR_CYAN) : COLOR_BUTTON_TEXT_DISABLED;
        drawSlimChevron(guiGraphics, centerX, centerY, arrowColor, right);
    }

    /**
     * Five single pixels form a small arrow pointing right or left, centred on the button.
     */
    private void drawSlimChevron(GuiGraphics guiGraphics, int centerX, int centerY, int color, boolean right) {
        if (right) {
            guiGraphics.m_280509_(centerX - 1, centerY - 2, centerX, centerY - 1, color); guiGraphics.m_280509_(centerX, centerY - 1, centerX + 1, centerY, color); guiGraphics.m_280509_(centerX + 1, centerY, centerX + 2, centerY + 1, color); guiGraphics.m_280509_(centerX, centerY + 1, centerX + 1, centerY + 2, color); guiGraphics.m_280509_(centerX - 1, centerY + 2, centerX, centerY + 3, color);
        } else {
            guiGraphics.m_280509_(centerX + 1, centerY - 2, centerX + 2, centerY - 1, color); guiGraphics.m_280509_(centerX, centerY - 1, centerX + 1, centerY, color); guiGraphics.m_280509_(centerX - 1, centerY, centerX, centerY + 1, color); guiGraphics.m_280509_(centerX, centerY + 1, centerX + 1, centerY + 2, color); guiGraphics.m_280509_(centerX + 1, centerY + 2, centerX + 2, centerY + 3, color);
        }
    }

    private void renderLoadoutButtonFrames(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        renderLoadoutButtonRow(guiGraphics, SkillSlotType.ACTIVE, ACTIVE_START_X, ACTIVE_START_Y, 5, mouseX, mouseY);
        renderLoadoutButtonRow(guiGraphics, SkillSlotType.REACTIVE, REACTIVE_START_X, REACTIVE_START_Y, 2, mouseX, mouseY);
        renderLoadoutButtonRow(guiGraphics, SkillSlotType.PASSIVE, PASSIVE_START_X, PASSIVE_START_Y, 2, mouseX, mouseY);
    }

    /**
     * matchingSelection marks slots where the selected skill could start. For a selected cost-2
     * reactive skill, only reactive slot 0 qualifies (0 + 2 <= 2; 1 + 2 > 2). matchingHoveredSkill
     * underlines slots holding the book skill under the mouse.
     */
    private void renderLoadoutButtonRow(GuiGraphics guiGraphics, SkillSlotType type, int startX, int startY, int count,
                                        int mouseX, int mouseY) {
        WeaponData data = f_97732_.getWeaponData(); SkillLoadout loadout = data == null ? null : data.getSkillLoadout();
        int accent = getTypeColor(type); SkillData hoveredAvailableSkill = getHoveredAvailableSkill(mouseX, mouseY);
        String hoveredSkillId = hoveredAvailableSkill == null ? null : hoveredAvailableSkill.getId();

        for (int slotIndex = 0; slotIndex < count; slotIndex++) {
            int x = f_97735_ + startX + slotIndex * (LOADOUT_BUTTON_WIDTH + LOADOUT_BUTTON_GAP), y = f_97736_ + startY;
            boolean hovered = isMouseOver(mouseX, mouseY, x, y, LOADOUT_BUTTON_WIDTH, LOADOUT_BUTTON_HEIGHT);
            String equippedSkillId = loadout == null ? null : loadout.getSkillAt(type, slotIndex);
            boolean occupied = equippedSkillId != null;
            // isSelectedSkillType is evaluated first and bounds-checks selectedSkillIndex, so the
            // get only runs with a valid index.
            boolean matchingSelection = isSelectedSkillType(type)
                    && canPlace(f_97732_.getUsableSkills().get(selectedSkillIndex), slotIndex);
            boolean matchingHoveredSkill = hoveredSkillId != null && hoveredSkillId.equals(equippedSkillId);
            drawLoadoutSlotButton(guiGraphics, x, y, accent, hovered, occupied, matchingSelection, matchingHoveredSkill);
        }
    }

    /**
     * Layers are drawn from back to front: shadow, wood, inner face, slot well, outer rim, and an
     * inner rim in the accent colour when occupied. Highlights come last.
     */
    private void drawLoadoutSlotButton(GuiGraphics guiGraphics, int x, int y, int accentColor, boolean hovered,
                                       boolean occupied, boolean matchingSelection, boolean matchingHoveredSkill) {
        int outerColor = occupied ? COLOR_BRASS : COLOR_BRASS_DARK, innerColor = hovered ? -15196118 : COLOR_STEEL_DARK;

        guiGraphics.m_280509_(x + 1, y + 2, x + LOADOUT_BUTTON_WIDTH + 1, y + LOADOUT_BUTTON_HEIGHT + 2, COLOR_BUTTON_SHADOW);
        drawChamferedRect(guiGraphics, x, y, LOADOUT_BUTTON_WIDTH, LOADOUT_BUTTON_HEIGHT, COLOR_WOOD_DARK);
        drawChamferedRect(guiGraphics, x + 1, y + 1, LOADOUT_BUTTON_WIDTH - 2, LOADOUT_BUTTON_HEIGHT - 2, innerColor);
        drawChamferedRect(guiGraphics, x + 3, y + 3, LOADOUT_BUTTON_WIDTH - 6, LOADOUT_BUTTON_HEIGHT - 6, COLOR_SLOT);
        drawChamferedBorder(guiGraphics, x, y, LOADOUT_BUTTON_WIDTH, LOADOUT_BUTTON_HEIGHT, outerColor);
        drawChamferedBorder(guiGraphics, x + 2, y + 2, LOADOUT_BUTTON_WIDTH - 4, LOADOUT_BUTTON_HEIGHT - 4,
                occupied ? withAlpha(accentColor, 190) : COLOR_BORDER_SOFT);
        // Hover draws a stronger accent rim (170) than a placeable selection (105).
        if (hovered || matchingSelection)
            drawChamferedBorder(guiGraphics, x + 1, y + 1, LOADOUT_BUTTON_WIDTH - 2, LOADOUT_BUTTON_HEIGHT - 2,
                    withAlpha(accentColor, hovered ? 170 : 105));
        if (matchingHoveredSkill) guiGraphics.m_280509_(x + 4, y + LOADOUT_BUTTON_HEIGHT - 4, x + LOADOUT_BUTTON_WIDTH - 4,
                y + LOADOUT_BUTTON_HEIGHT - 3, withAlpha(accentColor, 110));
    }

    /**
     * Returns false for no selection or an out-of-range index, which lets callers index the list
     * afterwards.
     */
    private boolean isSelectedSkillType(SkillSlotType type) {
        List<SkillData> usableSkills = f_97732_.getUsableSkills();
        if (selectedSkillIndex < 0 || selectedSkillIndex >= usableSkills.size()) return false;
        return usableSkills.get(selectedSkillIndex).getSlotType() == type;
    }

    /**
     * With no weapon data, every slot is drawn as an empty plus sign.
     */
    private void renderLoadoutIcons(GuiGraphics guiGraphics) {
        WeaponData data = f_97732_.getWeaponData();
        if (data == null) {
            renderLoadoutIconRow(guiGraphics, null, SkillSlotType.ACTIVE, ACTIVE_START_X, ACTIVE_START_Y, 5);
            renderLoadoutIconRow(guiGraphics, null, SkillSlotType.REACTIVE, REACTIVE_START_X, REACTIVE_START_Y, 2);
            renderLoadoutIconRow(guiGraphics, null, SkillSlotType.PASSIVE, PASSIVE_START_X, PASSIVE_START_Y, 2);
            return;
        }

        SkillLoadout loadout = data.getSkillLoadout();
        renderLoadoutIconRow(guiGraphics, loadout, SkillSlotType.ACTIVE, ACTIVE_START_X, ACTIVE_START_Y, 5);
        renderLoadoutIconRow(guiGraphics, loadout, SkillSlotType.REACTIVE, REACTIVE_START_X, REACTIVE_START_Y, 2);
        renderLoadoutIconRow(guiGraphics, loadout, SkillSlotType.PASSIVE, PASSIVE_START_X, PASSIVE_START_Y, 2);
    }

    /**
     * Slot positions repeat the createSlotButtons formula, so each icon sits on its button.
     */
    private void renderLoadoutIconRow(GuiGraphics guiGraphics, SkillLoadout loadout,
                                      SkillSlotType type, int startX, int startY, int count) {
        for (int slotIndex = 0; slotIndex < count; slotIndex++) {
            int x = f_97735_ + startX + slotIndex * (LOADOUT_BUTTON_WIDTH + LOADOUT_BUTTON_GAP);
            int y = f_97736_ + startY;
            String skillId = loadout == null ? null : loadout.getSkillAt(type, slotIndex);

            if (skillId == null) {
                drawEmptyLoadoutIcon(guiGraphics, x, y, getTypeColor(type));
            } else {
                drawTemporarySkillIcon(guiGraphics, x, y, skillId, getTypeColor(type));
            }
        }
    }

    /**
     * The plus sign is two crossing 6 by 2 bars centred in the 18-pixel slot.
     */
    private void drawEmptyLoadoutIcon(GuiGraphics guiGraphics, int x, int y, int color) {
        int plusColor = withAlpha(color, 165);

        guiGraphics.m_280509_(x + 6, y + 8, x + 12, y + 10, plusColor);
        guiGraphics.m_280509_(x + 8, y + 6, x + 10, y + 12, plusColor);
    }

    // Uses the skill's texture when available, otherwise a pattern derived from the skill id.
    private void drawTemporarySkillIcon(GuiGraphics guiGraphics, int x, int y, String skillId, int color) {
        ResourceLocation skillIconTexture = SkillIconTextures.get(skillId);
        if (skillIconTexture != null) {
            // The texture is drawn at 16 by 16 one pixel inside the slot, then framed by an 18 by
            // 18 border in the type colour.
            guiGraphics.m_280163_(skillIconTexture, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
            drawPanelBorder(guiGraphics, x, y, 18, 18, withAlpha(color, 220));
            return;
        }

        int iconX = x + 3;
        int iconY = y + 3;
        int iconSize = 12;

        guiGraphics.m_280509_(iconX, iconY, iconX + iconSize, iconY + iconSize, -15723492);
        drawPanelBorder(guiGraphics, iconX, iconY, iconSize, iconSize, withAlpha(color, 220));

        // floorMod keeps the result in 0..2 even for negative hash codes; for example, -7 gives 2.
        // The same id always gets the same pattern.
        int pattern = Math.floorMod(skillId.hashCode(), 3);
        int centerX = iconX + iconSize / 2;
        int centerY = iconY + iconSize / 2;

        if (pattern == 0) {
            guiGraphics.m_280509_(centerX, centerY - 3, centerX + 1, centerY + 4, color);
            guiGraphics.m_280509_(centerX - 3, centerY, centerX + 4, centerY + 1, color);
            guiGraphics.m_280509_(centerX - 1, centerY - 2, centerX + 2, centerY + 3, withAlpha(color, 150));
        } else if (pattern == 1) {
            guiGraphics.m_280509_(centerX - 3, centerY - 2, centerX + 4, centerY - 1, color);
            guiGraphics.m_280509_(centerX - 3, centerY + 2, centerX + 4, centerY + 3, color);
            guiGraphics.m_280509_(centerX - 1, centerY - 3, centerX + 2, centerY + 4, withAlpha(color, 150));
        } else {
            guiGraphics.m_280509_(centerX - 3, centerY - 3, centerX - 2, centerY + 4, color);
            guiGraphics.m_280509_(centerX + 2, centerY - 3, centerX + 3, centerY + 4, color);
            guiGraphics.m_280509_(centerX - 2, centerY, centerX + 3, centerY + 1, withAlpha(color, 180));
        }
    }

    /**
     * Returns the entry on the current page under the mouse, or null when the list is empty or the
     * mouse is over no entry.
     */
    private SkillData getHoveredAvailableSkill(int mouseX, int mouseY) {
        List<SkillData> usableSkills = f_97732_.getUsableSkills(); if (usableSkills.isEmpty()) return null;
        int start = page * SKILLS_PER_PAGE; int end = Math.min(usableSkills.size(), start + SKILLS_PER_PAGE);
        for (int absoluteIndex = start; absoluteIndex < end; absoluteIndex++) {
            int localIndex = absoluteIndex - start; int column = localIndex / 3; int row = localIndex % 3;
            int x = f_97735_ + SKILL_BUTTON_START_X + column * (SKILL_BUTTON_WIDTH + SKILL_BUTTON_COLUMN_GAP);
            int y = f_97736_ + SKILL_BUTTON_START_Y + row * (SKILL_BUTTON_HEIGHT + SKILL_BUTTON_ROW_GAP);
            if (isMouseOver(mouseX, mouseY, x, y, SKILL_BUTTON_WIDTH, SKILL_BUTTON_HEIGHT)) return usableSkills.get(absoluteIndex);
        }
        return null;
    }

    /**
     * No tooltip is shown while a page turn is running, since the entries under the mouse are
     * covered by the animation.
     */
    private void renderAvailableSkillTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (turningPage()) return;
        SkillData hovered = getHoveredAvailableSkill(mouseX, mouseY); if (hovered == null) return;
        WeaponData data = f_97732_.getWeaponData();
        // Uses the weapon data's quality for the skill when data exists, otherwise the skill's own
        // quality.
        List<Component> tooltip = SkillTooltip.create(f_96547_, hovered,
                data == null ? hovered.getQuality() : data.getUsableSkillQuality(hovered.getId()), Math.min(260, f_96543_ - 24));
        SkillTooltip.append(tooltip, f_96547_, UiText.tr("ui.resonantedge.equip_instruction"), Math.min(260, f_96543_ - 24), ChatFormatting.GRAY);
        guiGraphics.m_280666_(f_96547_, tooltip, mouseX, mouseY);
    }

    /**
     * Each of the three enum constants is covered, as in groupY and getTypeColor.
     */
    private String getLongTypeName(SkillSlotType type) {
        return switch (type) {
            case ACTIVE -> UiText.tr("ui.resonantedge.label.active");
            case REACTIVE -> UiText.tr("ui.resonantedge.label.reactive");
            case PASSIVE -> UiText.tr("ui.resonantedge.label.passive");
        };
    }

    /**
     * Three rows of nine slots at an 18-pixel step start at (69, 169), and the hotbar row sits at
     * y 226.
     */
    private void drawInventorySlots(GuiGraphics g, int left, int top) {
        int x = left + 69;
        int y = top + 169;
        int hotbarY = top + 226;
        // The panel runs from y - 3 to the hotbar bottom plus 4: (226 + 20) - (169 - 3) = 80
        // pixels.
        int height = hotbarY + 20 - (y - 3);

        drawPanel(g, x - 3, y - 3, 168, height, COLOR_INVENTORY_BACK, COLOR_INVENTORY_FRAME);
        drawPanelBorder(g, x - 1, y - 1, 164, height - 4, COLOR_INVENTORY_FRAME_INNER);

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawInventorySlot(g, x + column * 18, y + row * 18);
            }
        }

        for (int column = 0; column < 9; column++) {
            drawInventorySlot(g, x + column * 18, hotbarY);
        }
    }

    /**
     * An 18 by 18 border around a 16 by 16 well, with a one-pixel line on the top and left edges.
     */
    private void drawInventorySlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, COLOR_INVENTORY_SLOT_BORDER);
        guiGraphics.m_280509_(x, y, x + 16, y + 16, COLOR_INVENTORY_SLOT_INNER);
        guiGraphics.m_280509_(x, y, x + 16, y + 1, -15394013);
        guiGraphics.m_280509_(x, y, x + 1, y + 16, -15394013);
    }

    /**
     * The inner rim glows in the cyan accent at higher alpha when a weapon is present, and in
     * brass otherwise. A faint cross is added only with a weapon.
     */
    private void drawSlotFrame(GuiGraphics guiGraphics, int x, int y) {
        ItemStack weapon = f_97732_.getWeapon();
        boolean hasWeapon = weapon != null && !weapon.m_41619_();
        int glowColor = hasWeapon ? COLOR_CYAN : COLOR_BRASS;

        guiGraphics.m_280509_(x + 1, y + 2, x + 21, y + 22, COLOR_BUTTON_SHADOW);
        drawChamferedRect(guiGraphics, x, y, 20, 20, COLOR_WOOD_DARK);
        drawChamferedRect(guiGraphics, x + 1, y + 1, 18, 18, COLOR_STEEL_DARK);
        drawChamferedRect(guiGraphics, x + 3, y + 3, 14, 14, -16249838);
        drawChamferedBorder(guiGraphics, x, y, 20, 20, COLOR_BRASS_DARK);
        drawChamferedBorder(guiGraphics, x + 1, y + 1, 18, 18, COLOR_WOOD_LIGHT);
        drawChamferedBorder(guiGraphics, x + 3, y + 3, 14, 14,
                withAlpha(glowColor, hasWeapon ? 210 : 105));

        if (hasWeapon) {
            guiGraphics.m_280509_(x + 9, y + 4, x + 11, y + 16, withAlpha(COLOR_CYAN, 28));
            guiGraphics.m_280509_(x + 4, y + 9, x + 16, y + 11, withAlpha(COLOR_CYAN, 28));
        }
    }

    /**
     * The fill comes first so the border drawn after it stays visible.
     */
    private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height,
                           int fillColor, int borderColor) {
        guiGraphics.m_280509_(x, y, x + width, y + height, fillColor);
        drawPanelBorder(guiGraphics, x, y, width, height, borderColor);
    }

    /**
     * Draws four one-pixel edges inside the rectangle, so the outer size stays width by height.
     */
    private void drawPanelBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.m_280509_(x, y, x + width, y + 1, color);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        guiGraphics.m_280509_(x, y, x + 1, y + height, color);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Clamps alpha to 0..255 before shifting it into the top byte, so 300 becomes 255 and -5
     * becomes 0. The colour's own alpha is discarded and its RGB is kept.
     */
    private int withAlpha(int color, int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        return (clamped << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Same three-way mapping used for entry accents, loadout rims and icon colours.
     */
    private int getTypeColor(SkillSlotType type) {
        return switch (type) {
            case ACTIVE -> COLOR_ACTIVE;
            case REACTIVE -> COLOR_REACTIVE;
            case PASSIVE -> COLOR_PASSIVE;
        };
    }

    /**
     * Layers are a shadow, a dark outline, a face chosen by selected over hovered over normal, and
     * an optional accent overlay. After them come one-pixel bevels, then an accent border when
     * accentEnabled is true, or a plain outer border when it is false.
     */
    private void drawTuningButton(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                  int accentColor, boolean hovered, boolean selected, boolean accentEnabled) {
        drawChamferedRect(guiGraphics, x + 1, y + 2, width, height, COLOR_BUTTON_SHADOW);
        drawChamferedRect(guiGraphics, x, y, width, height, COLOR_BUTTON_OUTER_DARK);

        int faceColor = selected ? COLOR_BUTTON_FACE_SELECTED
                : hovered ? COLOR_BUTTON_FACE_HOVER : COLOR_BUTTON_FACE;
        drawChamferedRect(guiGraphics, x + 1, y + 1, width - 2, height - 2, faceColor);

        if (accentEnabled) {
            int overlayAlpha = selected ? 68 : hovered ? 34 : 14;
            drawChamferedRect(guiGraphics, x + 2, y + 2, width - 4, height - 4,
                    withAlpha(accentColor, overlayAlpha));
        }

        guiGraphics.m_280509_(x + 3, y + 1, x + width - 3, y + 2,
                hovered ? -9865850 : COLOR_BUTTON_TOP_LIGHT);
        guiGraphics.m_280509_(x + 1, y + 3, x + 2, y + height - 3, COLOR_BUTTON_TOP_LIGHT);
        guiGraphics.m_280509_(x + 3, y + height - 2, x + width - 3, y + height - 1, COLOR_BUTTON_BOTTOM_DARK);
        guiGraphics.m_280509_(x + width - 2, y + 3, x + width - 1, y + height - 3, COLOR_BUTTON_BOTTOM_DARK);

        if (accentEnabled) {
            int accentAlpha = selected ? 255 : hovered ? 225 : 170;
            drawChamferedBorder(guiGraphics, x, y, width, height, withAlpha(accentColor, accentAlpha));
            if (selected) drawChamferedBorder(guiGraphics, x + 2, y + 2, width - 4, height - 4,
                    withAlpha(accentColor, 155));
        } else {
            drawChamferedBorder(guiGraphics, x, y, width, height, COLOR_BUTTON_OUTER);
        }
    }

    /**
     * Two overlapping rectangles leave the four corner pixels empty, which gives the chamfer.
     * Sizes of 2 or less are drawn as a plain rectangle.
     */
    private void drawChamferedRect(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        if (width <= 2 || height <= 2) {
            guiGraphics.m_280509_(x, y, x + width, y + height, color);
            return;
        }
        guiGraphics.m_280509_(x + 1, y, x + width - 1, y + height, color);
        guiGraphics.m_280509_(x, y + 1, x + width, y + height - 1, color);
    }

    /**
     * Edges stop one pixel short of each corner, and a pixel just inside each corner closes the
     * bevel. Sizes under 3 fall back to a square border.
     */
    private void drawChamferedBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        if (width < 3 || height < 3) {
            drawPanelBorder(guiGraphics, x, y, width, height, color);
            return;
        }
        guiGraphics.m_280509_(x + 1, y, x + width - 1, y + 1, color);
        guiGraphics.m_280509_(x + 1, y + height - 1, x + width - 1, y + height, color);
        guiGraphics.m_280509_(x, y + 1, x + 1, y + height - 1, color);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
        guiGraphics.m_280509_(x + 1, y + 1, x + 2, y + 2, color);
        guiGraphics.m_280509_(x + width - 2, y + 1, x + width - 1, y + 2, color);
        guiGraphics.m_280509_(x + 1, y + height - 2, x + 2, y + height - 1, color);
        guiGraphics.m_280509_(x + width - 2, y + height - 2, x + width - 1, y + height - 1, color);
    }

    // Truncates with an ellipsis if needed, then scales the text down to fit maxWidth.
    private void drawFittedCenteredText(
            GuiGraphics guiGraphics, String text, int centerX, int centerY,
            int maxWidth, int color, float maxScale
    ) {
        // Text is truncated only where the floor scale of 0.52 could not fit it. With maxWidth 49
        // and maxScale 0.72, the budget is floor(49 / 0.52) = 94 pixels.
        int budget = (int) Math.floor(maxWidth / Math.min(maxScale, 0.52F));
        if (f_96547_.m_92895_(text) > budget) {
            text = f_96547_.m_92834_(text, Math.max(0, budget - f_96547_.m_92895_("\u2026"))) + "\u2026";
        }
        int textWidth = Math.max(1, f_96547_.m_92895_(text));
        // The scale shrinks to fit but never goes below 0.52. An 80-pixel text in 49 pixels at a
        // maximum of 0.72 gets 49 / 80 = 0.6125.
        float scale = Math.min(maxScale, maxWidth / (float) textWidth);
        scale = Math.max(0.52F, scale);
        float scaledWidth = textWidth * scale;
        float scaledHeight = f_96547_.f_92710_ * scale;
        guiGraphics.m_280168_().m_85836_();
        // Offsets by half the scaled size to centre on (centerX, centerY), plus a half-pixel
        // vertical nudge.
        guiGraphics.m_280168_().m_252880_(
                centerX - scaledWidth / 2.0F,
                centerY - scaledHeight / 2.0F + 0.5F,
                0.0F
        );
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280056_(f_96547_, text, 0, 0, color, false);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * The bounds are half-open, so the pixel at x + width is outside.
     */
    private boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Redraws the three rims of drawSlotFrame after the super call in m_88315_, with slightly
     * stronger alpha (220 and 110 instead of 210 and 105).
     */
    private void renderWeaponSlotForeground(GuiGraphics guiGraphics) {
        int x = f_97735_ + 16;
        int y = f_97736_ + 37;

        ItemStack weapon = f_97732_.getWeapon();
        boolean hasWeapon = weapon != null && !weapon.m_41619_();
        int glowColor = hasWeapon ? COLOR_CYAN : COLOR_BRASS;

        drawChamferedBorder(guiGraphics, x, y, 20, 20, COLOR_BRASS_DARK);
        drawChamferedBorder(guiGraphics, x + 1, y + 1, 18, 18, COLOR_WOOD_LIGHT);
        drawChamferedBorder(guiGraphics, x + 3, y + 3, 14, 14,
                withAlpha(glowColor, hasWeapon ? 220 : 110));
    }

    /**
     * Left empty, so no text is drawn at this stage. All labels come from m_7286_ and the overlays
     * in m_88315_.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * finishPageTurn runs first so a completed turn swaps the page before anything is drawn.
     * Overlays follow in painter's order: weapon rim, book entries, the turning page over them,
     * page buttons, loadout frames, then icons and flashes. Tooltips come last so they sit on top.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        finishPageTurn(); m_280273_(guiGraphics); super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderWeaponSlotForeground(guiGraphics); renderAvailableSkillTypeBorders(guiGraphics, mouseX, mouseY); renderPageTurn(guiGraphics); renderPageButtons(guiGraphics, mouseX, mouseY);
        renderLoadoutButtonFrames(guiGraphics, mouseX, mouseY); renderLoadoutIcons(guiGraphics); renderTuningFeedback(guiGraphics);
        renderLoadoutTooltip(guiGraphics, mouseX, mouseY); m_280072_(guiGraphics, mouseX, mouseY);
        renderAvailableSkillTooltip(guiGraphics, mouseX, mouseY);
    }
}
