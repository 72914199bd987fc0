/*
 * Draws and drives a two-tab weapon development screen for whatever stack the local player holds
 * in the main hand. Each frame, renderUi fetches that weapon's WeaponData through a per-tick cache
 * and draws one of two tabs. The mastery tab shows the skill tablet, growth stones, weapon core,
 * rune flows and inheritance archive; the loadout tab only displays slots. The mouse handlers map
 * cursor positions into the same scaled UI space and only send upgrade or unlock packets to the
 * server, so results appear once the held weapon's data changes. Scroll offsets, per-frame hover
 * fields and millisecond animation timers are the state shared between the input handlers and the
 * draw methods.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.core.WeaponType;
import com.example.resonantedge.weapon.network.UnlockSkillPacket;
import com.example.resonantedge.weapon.network.UpgradeAttackPowerPacket;
import com.example.resonantedge.weapon.network.UpgradeDurabilityPacket;
import com.example.resonantedge.weapon.network.UpgradeSkillPowerPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.progression.WeaponDurabilityHandler;
import com.example.resonantedge.weapon.skill.SkillData;
import com.example.resonantedge.weapon.skill.SkillLoadout;
import com.example.resonantedge.weapon.skill.SkillManager;
import com.example.resonantedge.weapon.skill.SkillSlotType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Weapon development screen with a mastery tab and a view-only loadout tab.
 */
public class WeaponSkillScreen extends Screen {

    /**
     * Page of the inheritance archive, two direct records per page. Page 0 shows the newest
     * records. drawInheritanceArchive folds it back into range with floorMod every frame, so a
     * value left over after the history shrinks still lands on a valid page.
     */
    private int inheritanceRecordIndex;
    /**
     * Only the mastery tab reacts to clicks, drags and the wheel; on the loadout tab every handler
     * except the tab switch falls through to the superclass.
     */
    private enum ScreenTab { MASTERY, LOADOUT }
    private ScreenTab currentTab = ScreenTab.MASTERY;
    /**
     * Holds the value of minecraft.f_91066_.f_92062_ from before this screen forced it to true;
     * m_7861_ writes it back only while guiVisibilityCaptured is set.
     */
    private boolean previousHideGui = false;
    private boolean guiVisibilityCaptured = false;
    private static final int TITLE_STONE_WIDTH = 126;
    private static final int TITLE_STONE_HEIGHT = 18;
    private static final int TAB_WIDTH = 68;
    private static final int TAB_HEIGHT = 16;
    private static final int TAB_GAP = 10;
    private static final ResourceLocation TITLE_STONE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/gui/weapon_mastery/top_header_stone.png");
    private static final ResourceLocation TAB_STONE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/gui/weapon_mastery/top_tab_stone.png");

    /**
     * Panel size in UI units. Drawing is scaled by UI_SCALE about the screen centre, so the
     * 400-unit panel covers about 312 screen pixels.
     */
    private static final int PANEL_WIDTH = 400;
    private static final int PANEL_HEIGHT = 304;
    private static final float UI_SCALE = 0.78f;

    /**
     * Top-left corner of the panel in UI space, recomputed on each m_7856_ call. Because scaling
     * is about the screen centre, centring in unscaled units still centres the scaled panel.
     */
    private int panelLeft;
    private int panelTop;
    
    // Scroll state
    private float scrollOffset = 0;
    /**
     * Range of the older scrollOffset: it runs from 0 down to -MAX_SCROLL. setScrollFromRatio and
     * switchTab clamp it to that range.
     */
    private static final float MAX_SCROLL = 800; // Maximum scroll distance
    private static final int SCROLL_AREA_TOP = 42;
    private static final int SCROLL_AREA_BOTTOM = 280;
    private static final int SCROLL_BAR_WIDTH = 5;
    private static final int SCROLL_BAR_RIGHT_MARGIN = 5;
    private static final int SCROLL_THUMB_MIN_HEIGHT = 18;
    private boolean draggingScrollBar = false;
    private double scrollDragOffset = 0;
    /**
     * Scroll position of the skill tablet. Its sign and limits belong to
     * WeaponSkillTabletRenderer, which clamps it by skill count on every wheel step and again each
     * mastery frame.
     */
    private float skillTabletScrollOffset = 0.0f;
    private boolean draggingSkillTabletScrollBar = false;
    /**
     * Distance from the thumb's top edge to the point where it was grabbed, so dragging keeps the
     * same grip instead of snapping the thumb's top to the cursor.
     */
    private double skillTabletScrollDragOffset = 0;
    /**
     * Written while drawOpenWeaponMastery tests hover and read by drawSkillDescriptionTooltip at
     * the end of the same renderUi call. It is cleared at the start of each mastery frame so a
     * tooltip never outlives the hover.
     */
    private SkillData hoveredSkillTooltip = null;
    private int hoveredSkillRowTop;
    private SkillData hoveredMatrixSkill = null;
    private int hoveredMatrixRuneX = Integer.MIN_VALUE;
    private int hoveredMatrixRuneY = Integer.MIN_VALUE;
    private boolean hoveredWeaponCore = false;
    /**
     * Key of the current hover flow target, such as "skill:<id>" or "growth:<index>", and the
     * frame time it was first seen. An empty key with -1 means no hover flow is running.
     */
    private String activeRuneFlowKey = "";
    private long activeRuneFlowStartedAtMs = -1L;
    /**
     * Ambient flow timing in milliseconds. The first flow waits 1600 after opening, each flow
     * lasts 2460, and starts are spaced 2800 plus a 0..1400 variation apart, measured from one
     * start to the next.
     */
    private static final long AMBIENT_RUNE_FLOW_DURATION_MS = 2460L;
    private static final long AMBIENT_RUNE_FLOW_INITIAL_DELAY_MS = 1600L;
    private static final long AMBIENT_RUNE_FLOW_MIN_INTERVAL_MS = 2800L;
    private static final long AMBIENT_RUNE_FLOW_INTERVAL_RANGE_MS = 1401L;
    /**
     * Ambient flow state. StartedAt is -1 while idle. At most one of the skill and growth indices
     * is non-negative while a flow runs. The sequence counter alternates the preferred source and
     * seeds where the candidate search starts.
     */
    private long ambientRuneFlowStartedAtMs = -1L;
    private long ambientRuneFlowNextAtMs = -1L;
    private int ambientRuneFlowSkillIndex = -1;
    private int ambientRuneFlowGrowthIndex = -1;
    private int ambientRuneFlowSequence = 0;
    /**
     * Single clock sample taken at the start of renderUi, so every timer read within one frame
     * sees the same time.
     */
    private long renderNowMs = 0L;
    private long screenOpenedAtMs = 0L;
    private int[] cachedMatrixOrbitX = new int[0];
    private int[] cachedMatrixOrbitY = new int[0];
    private int[] cachedMatrixLineStartX = new int[0];
    private int[] cachedMatrixLineStartY = new int[0];
    private int[] cachedMatrixLineEndX = new int[0];
    private int[] cachedMatrixLineEndY = new int[0];
    /**
     * Memo for getCachedSkillRuneVariants: the id-hash signature and the array built from it.
     * Integer.MIN_VALUE with an empty array forces a build on first use.
     */
    private int cachedRuneVariantSignature = Integer.MIN_VALUE;
    private int[] cachedRuneVariants = new int[0];
    /**
     * Hovered loadout slot found while drawing slots; drawLoadoutTooltip reads it after the close
     * plate so the tooltip sits on top. renderUi resets it each loadout frame.
     */
    private SkillData hoveredLoadoutSkillTooltip = null;
    private SkillSlotType hoveredLoadoutSkillType = null;
    private int hoveredLoadoutSlotIndex = -1;
    /**
     * Gives each skill a distinct rune pattern where possible. It starts from the skill's
     * preferred family and probes upward past patterns already taken, wrapping with floorMod.
     * Example with 4 patterns and preferred values 2, 2, 2: results are 2, then 3, then 4 mod 4 =
     * 0. Once every pattern is taken, the probe gives up after one full lap and reuses one.
     * getRunePatternCount() must be positive, because both the array size and the floorMod depend
     * on it.
     */
    private int[] buildSkillRuneVariants(List<SkillData> skills) {
        int count = skills == null ? 0 : skills.size();
        int[] variants = new int[count];
        boolean[] used = new boolean[getRunePatternCount()];
        for (int i = 0; i < count; i++) {
            SkillData skill = skills.get(i);
            int variant = resolvePreferredRuneVariant(skill, i);
            int attempts = 0;
            // The attempts bound stops the probe after one full lap, so the loop ends even when
            // there are more skills than patterns.
            while (used[Math.floorMod(variant, used.length)] && attempts < used.length) {
                variant++;
                attempts++;
            }
            variant = Math.floorMod(variant, used.length);
            used[variant] = true;
            variants[i] = variant;
        }
        return variants;
    }

    private int resolvePreferredRuneVariant(SkillData skill, int fallbackIndex) {
        // A null skill passes a null id, leaving SkillRuneVariants.family only the list index to
        // work from.
        return SkillRuneVariants.family(skill == null ? null : skill.getId(), fallbackIndex);
    }

    private int getRunePatternCount() {
        return WeaponRuneAlphabet.size();
    }

    private String[] getRunePattern(int variant) {
        return WeaponRuneAlphabet.get(variant);
    }
    // Color palette
    private static final int COLOR_BORDER = 0xFF4D4C45;
    private static final int COLOR_BORDER_SOFT = 0xFF2B2C28;
    private static final int COLOR_BLUE = 0xFF35E9FF;
    private static final int COLOR_PURPLE = 0xFFB45CFF;
    private static final int COLOR_PASSIVE_YELLOW = 0xFFFFD76A;
    private static final int COLOR_DURABILITY = 0xFF5A8CFF;
    private static final int COLOR_SKILL_POWER = 0xFFC05CFF;
    private static final int COLOR_TEXT = 0xFFE8E4DA;
    private static final int COLOR_TEXT_SECONDARY = 0xFFB5B0A6;
    private static final int COLOR_TEXT_DARK = 0xFF777168;
    // LOCKED = medium grey
    private static final int COLOR_LOCKED = 0xFF666675;
    // Button
    private static final int UPGRADE_BUTTON_WIDTH = 28;
    private static final int GROWTH_CARD_WIDTH = 108;
    private static final int GROWTH_BUTTON_OFFSET_X = GROWTH_CARD_WIDTH - UPGRADE_BUTTON_WIDTH - 7;
    /**
     * Centre of the weapon core relative to the panel. The X offset is also where the inheritance
     * motes end their path.
     */
    private static final int OPEN_CORE_X_OFFSET = 205;
    private static final int OPEN_CORE_Y_OFFSET = 136;
    private static final int[] MATRIX_NODE_OFFSET_X = {0, 47, 76, 76, 47, 0, -47, -76, -76, -47};
    private static final int[] MATRIX_NODE_OFFSET_Y = {-80, -65, -25, 25, 65, 80, 65, 25, -25, -65};
    private static final Map<Integer, int[][]> CIRCLE_POINT_CACHE = new HashMap<>();
    /**
     * Length of the per-skill unlock animation. Progress is elapsed time divided by this value,
     * and entries older than it are dropped.
     */
    private static final long SKILL_UNLOCK_EFFECT_TIME_MS = 1100L;
    /**
     * Unlock tracking for the open screen. The id set only grows, so a skill animates once per
     * opening even if its state flips back and forth. The map holds animation start times keyed by
     * skill id.
     */
    private final Set<String> knownUnlockedSkillIds = new HashSet<>();
    private final Map<String, Long> skillUnlockEffectStarts = new HashMap<>();
    private boolean skillUnlockStateInitialized = false;
    // Cached WeaponData to avoid repeated heavy lookups every frame
    private ItemStack renderDataStack;
    private CompoundTag renderDataTag;

    public WeaponSkillScreen() {
        // The title string is resolved through UiText.tr and wrapped as a literal component, so
        // the superclass receives already-translated text.
        super(Component.m_237113_(UiText.tr("ui.resonantedge.label.weapon_development")));
    }

    @Override
    protected void m_7856_() {
        // Captures the flag only on the first call while open. A second call would otherwise save
        // the forced true value and lose the player's setting.
        super.m_7856_();
        Minecraft minecraft = Minecraft.m_91087_();
        if (!this.guiVisibilityCaptured) {
            this.previousHideGui = minecraft.f_91066_.f_92062_;
            this.guiVisibilityCaptured = true;
        }
        minecraft.f_91066_.f_92062_ = true;
        // Centres the panel in unscaled units. Example: width 480 gives panelLeft (480 - 400) / 2
        // = 40.
        this.panelLeft = (this.f_96543_ - PANEL_WIDTH) / 2;
        this.panelTop = (this.f_96544_ - PANEL_HEIGHT) / 2;
        this.scrollOffset = 0;
        this.draggingScrollBar = false;
        this.skillTabletScrollOffset = 0.0f;
        this.draggingSkillTabletScrollBar = false;
        this.skillTabletScrollDragOffset = 0;
        // Clearing the unlock set and the initialized flag makes the next frame re-seed from the
        // current state, so skills already unlocked do not replay their animation when the screen
        // reopens.
        this.knownUnlockedSkillIds.clear();
        this.skillUnlockEffectStarts.clear();
        this.skillUnlockStateInitialized = false;
        this.screenOpenedAtMs = System.currentTimeMillis();
        this.ambientRuneFlowStartedAtMs = -1L;
        // Schedules the first ambient flow INITIAL_DELAY after opening, with the sequence
        // restarting at 0 so the first flow prefers a skill.
        this.ambientRuneFlowNextAtMs = this.screenOpenedAtMs + AMBIENT_RUNE_FLOW_INITIAL_DELAY_MS;
        this.ambientRuneFlowSkillIndex = -1;
        this.ambientRuneFlowGrowthIndex = -1;
        this.ambientRuneFlowSequence = 0;
    }

    @Override
    public void m_7861_() {
        // Restores the saved flag before the superclass call, and clears the guard so a later
        // m_7856_ captures a fresh value.
        if (this.guiVisibilityCaptured) {
            Minecraft.m_91087_().f_91066_.f_92062_ = this.previousHideGui;
            this.guiVisibilityCaptured = false;
        }
        super.m_7861_();
    }

    // Keeps the game running while the screen is open.
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Keeps the raw coordinates so the superclass fallback receives unscaled positions, while
        // the tablet tests use UI-space ones.
        double rawMouseX = mouseX;
        double rawMouseY = mouseY;
        mouseX = toUiMouseX(mouseX);
        mouseY = toUiMouseY(mouseY);
        // Wheel input scrolls the skill tablet only on the mastery tab and only with the cursor
        // inside the tablet's scroll area.
        if (this.currentTab == ScreenTab.MASTERY
                && WeaponSkillTabletRenderer.isInsideScrollArea(mouseX, mouseY, this.panelLeft, this.panelTop)) {
            Minecraft minecraft = Minecraft.m_91087_();
            ItemStack weapon = minecraft.f_91074_ != null ? minecraft.f_91074_.m_21205_() : ItemStack.f_41583_;
            if (WeaponManager.isWeapon(weapon)) {
                WeaponData data = WeaponManager.getWeaponData(weapon);
                if (data != null) {
                    int skillCount = this.getSkillsSortedByRequiredMastery(data).size();
                    // A positive delta lowers the offset by delta times the renderer's wheel step,
                    // and clampScroll bounds the result by the current skill count. The event is
                    // consumed only when a weapon with data is held.
                    this.skillTabletScrollOffset = WeaponSkillTabletRenderer.clampScroll(
                            this.skillTabletScrollOffset
                                    - (float) delta * WeaponSkillTabletRenderer.getWheelScrollAmount(),
                            skillCount);
                    return true;
                }
            }
        }
        return super.m_6050_(rawMouseX, rawMouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        double rawMouseX = mouseX;
        double rawMouseY = mouseY;
        mouseX = toUiMouseX(mouseX);
        mouseY = toUiMouseY(mouseY);
        // Only the primary button has custom handling; every other button goes straight to the
        // superclass.
        if (button != 0) {
            return super.m_6375_(rawMouseX, rawMouseY, button);
        }
        // Tab buttons are tested before anything else, so they work on both tabs and even when no
        // weapon is held.
        if (this.isInsideTab(mouseX, mouseY, ScreenTab.MASTERY)) {
            this.switchTab(ScreenTab.MASTERY);
            return true;
        }
        if (this.isInsideTab(mouseX, mouseY, ScreenTab.LOADOUT)) {
            this.switchTab(ScreenTab.LOADOUT);
            return true;
        }
        if (this.currentTab == ScreenTab.LOADOUT) {
            return super.m_6375_(rawMouseX, rawMouseY, button);
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ItemStack weapon = minecraft.f_91074_ != null ? minecraft.f_91074_.m_21205_() : ItemStack.f_41583_;
        if (!WeaponManager.isWeapon(weapon)) {
            return super.m_6375_(rawMouseX, rawMouseY, button);
        }

        WeaponData data = WeaponManager.getWeaponData(weapon);
        if (data == null) {
            return super.m_6375_(rawMouseX, rawMouseY, button);
        }
        // Hit box of the lineage button, which must match the row drawn by drawInheritanceArchive:
        // x from panelLeft + 134, width 108, height 16 at panelTop + 264. It only opens when the
        // weapon has any inheritance history.
        if (button == 0 && !data.getInheritanceHistory().isEmpty()
                && mouseX >= this.panelLeft + 134 && mouseX < this.panelLeft + 242
                && mouseY >= this.panelTop + 264 && mouseY < this.panelTop + 280) {
            Minecraft.m_91087_().m_91152_(new WeaponLineageScreen(this, weapon, data));
            return true;
        }
        // Page arrows respond only when there are more than two direct records, matching pages > 1
        // in the archive drawing. The boxes cover the "<" at panelLeft + 254 and the ">" at
        // panelLeft + 272.
        if (mouseY >= this.panelTop + 264 && mouseY < this.panelTop + 280
                && directInheritance(data).size() > 2) {
            if (mouseX >= this.panelLeft + 250 && mouseX < this.panelLeft + 264) {
                // Steps back one page and wraps. Example: 5 records give (5 + 1) / 2 = 3 pages,
                // and page 0 minus one becomes floorMod(-1, 3) = 2.
                this.inheritanceRecordIndex = Math.floorMod(
                        this.inheritanceRecordIndex - 1, (directInheritance(data).size() + 1) / 2);
                return true;
            }
            if (mouseX >= this.panelLeft + 268 && mouseX < this.panelLeft + 282) {
                this.inheritanceRecordIndex =
                        (this.inheritanceRecordIndex + 1) % ((directInheritance(data).size() + 1) / 2);
                return true;
            }
        }
        List<SkillData> skills = this.getSkillsSortedByRequiredMastery(data);

        // The scroll bar only takes the click when there is something to scroll, that is when the
        // renderer reports a positive maximum for this skill count.
        if (WeaponSkillTabletRenderer.isInsideScrollBar(mouseX, mouseY, this.panelLeft, this.panelTop)
                && WeaponSkillTabletRenderer.getMaxScroll(skills.size()) > 0.0f) {
            int thumbY = WeaponSkillTabletRenderer.getScrollThumbY(
                    this.panelTop, skills.size(), this.skillTabletScrollOffset);
            int thumbHeight = WeaponSkillTabletRenderer.getScrollThumbHeight(skills.size());
            // A press on the thumb keeps the grab point. A press elsewhere on the track centres
            // the thumb under the cursor and jumps the scroll to match, then dragging continues
            // from there.
            if (mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
                this.skillTabletScrollDragOffset = mouseY - thumbY;
            } else {
                this.skillTabletScrollDragOffset = thumbHeight / 2.0;
                this.skillTabletScrollOffset = WeaponSkillTabletRenderer.scrollFromThumbTop(
                        this.panelTop,
                        skills.size(),
                        mouseY - this.skillTabletScrollDragOffset);
            }
            this.draggingSkillTabletScrollBar = true;
            return true;
        }

        // Growth plus buttons map by index: 0 attack power, 1 durability, 2 skill power. Each
        // click sends one upgrade packet; cost and level checks happen on the server, not here.
        for (int growthIndex = 0; growthIndex < 3; growthIndex++) {
            if (this.isInsideOpenGrowthPlus(mouseX, mouseY, growthIndex)) {
                if (growthIndex == 0) {
                    this.upgradeAttackPower();
                } else if (growthIndex == 1) {
                    this.upgradeDurability();
                } else {
                    this.upgradeSkillPower();
                }
                return true;
            }
        }

        // The first row under the cursor consumes the click even if nothing is sent. An unlock is
        // requested only for a skill that is neither unlocked nor locked.
        for (int i = 0; i < skills.size(); i++) {
            if (!this.isInsideOpenSkillNode(mouseX, mouseY, i, skills.size(), skills.get(i))) {
                continue;
            }
            SkillData skill = skills.get(i);
            if (!skill.isUnlocked() && !skill.isLocked()) {
                this.unlockSkill(skill.getId());
            }
            return true;
        }

        return super.m_6375_(rawMouseX, rawMouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        double rawMouseX = mouseX;
        double rawMouseY = mouseY;
        mouseX = toUiMouseX(mouseX);
        mouseY = toUiMouseY(mouseY);
        // The loadout tab never drags, so the event goes straight to the superclass.
        if (this.currentTab == ScreenTab.LOADOUT) {
            return super.m_7979_(rawMouseX, rawMouseY, button, dragX, dragY);
        }

        // Recomputes the tablet scroll from the thumb's new top edge, which is the cursor minus
        // the grab offset. It needs the held weapon's data only for the skill count that bounds
        // the track.
        if (this.draggingSkillTabletScrollBar && button == 0) {
            Minecraft minecraft = Minecraft.m_91087_();
            ItemStack weapon = minecraft.f_91074_ != null ? minecraft.f_91074_.m_21205_() : ItemStack.f_41583_;
            if (WeaponManager.isWeapon(weapon)) {
                WeaponData data = WeaponManager.getWeaponData(weapon);
                if (data != null) {
                    int skillCount = this.getSkillsSortedByRequiredMastery(data).size();
                    double thumbTop = mouseY - this.skillTabletScrollDragOffset;
                    this.skillTabletScrollOffset = WeaponSkillTabletRenderer.scrollFromThumbTop(
                            this.panelTop, skillCount, thumbTop);
                    return true;
                }
            }
        }

        // Maps the thumb position to a 0..1 ratio over the track length minus the thumb height.
        // The check against a non-positive usable height guards the division when the thumb fills
        // the track.
        if (this.draggingScrollBar && button == 0) {
            int top = this.panelTop + SCROLL_AREA_TOP;
            int bottom = this.panelTop + SCROLL_AREA_BOTTOM;
            int trackHeight = bottom - top;
            int thumbHeight = getScrollThumbHeight();
            double thumbTop = mouseY - this.scrollDragOffset;
            double usableHeight = trackHeight - thumbHeight;
            if (usableHeight > 0) {
                double ratio = (thumbTop - top) / usableHeight;
                ratio = Math.max(0, Math.min(ratio, 1));
                setScrollFromRatio((float) ratio);
            }
            return true;
        }

        return super.m_7979_(rawMouseX, rawMouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing the primary button ends both drag modes; later drag events then fall through
        // to the superclass.
        if (button == 0) {
            this.draggingScrollBar = false;
            this.draggingSkillTabletScrollBar = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    private boolean isInsideScrollBar(double mouseX, double mouseY) {
        int barX = this.panelLeft + PANEL_WIDTH - SCROLL_BAR_WIDTH - SCROLL_BAR_RIGHT_MARGIN;
        int barTop = this.panelTop + SCROLL_AREA_TOP;
        int barBottom = this.panelTop + SCROLL_AREA_BOTTOM;
        return mouseX >= barX - 4 && mouseX <= barX + SCROLL_BAR_WIDTH + 4
                && mouseY >= barTop && mouseY <= barBottom;
    }

    private int getScrollThumbHeight() {
        int trackHeight = SCROLL_AREA_BOTTOM - SCROLL_AREA_TOP; // 238
        float visibleRatio = 0.1959799f;
        return Math.max(SCROLL_THUMB_MIN_HEIGHT, (int) (trackHeight * visibleRatio));
    }

    private int getScrollThumbY() {
        int top = this.panelTop + SCROLL_AREA_TOP;
        int bottom = this.panelTop + SCROLL_AREA_BOTTOM;
        int trackHeight = bottom - top;
        int thumbHeight = getScrollThumbHeight();
        float ratio = -scrollOffset / MAX_SCROLL;
        ratio = Math.max(0, Math.min(ratio, 1));
        return top + (int) ((trackHeight - thumbHeight) * ratio);
    }

    /**
     * Clamps the ratio first, then maps it linearly. Example: 0 gives 0, 0.5 gives -400, 1 gives
     * -800.
     */
    private void setScrollFromRatio(float ratio) {
        ratio = Math.max(0, Math.min(ratio, 1));
        scrollOffset = -MAX_SCROLL * ratio;
    }

    public void m_280273_(GuiGraphics guiGraphics) {
        // Darken the whole screen.
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x92000000);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // Hover tests inside renderUi use the same UI-space mapping as the click handlers, rounded
        // to whole pixels, so what lights up is what a click hits.
        int uiMouseX = (int) Math.round(toUiMouseX(mouseX));
        int uiMouseY = (int) Math.round(toUiMouseY(mouseY));
        PoseStack poseStack = guiGraphics.m_280168_();
        // The scale stays pushed only for the callback passed to m_286007_, then the pose is
        // popped so later screen-level drawing is unscaled.
        poseStack.m_85836_();
        applyUiScale(poseStack);
        guiGraphics.m_286007_(() -> this.renderUi(guiGraphics, uiMouseX, uiMouseY, partialTick));
        poseStack.m_85849_();
    }

    /**
     * Inverts the UI_SCALE transform about the screen centre. Example: width 400 puts the centre
     * at 200, so screen x 278 becomes 200 + 78 / 0.78 = 300.
     */
    private double toUiMouseX(double screenX) {
        double centerX = this.f_96543_ / 2.0;
        return centerX + (screenX - centerX) / UI_SCALE;
    }

    private double toUiMouseY(double screenY) {
        double centerY = this.f_96544_ / 2.0;
        return centerY + (screenY - centerY) / UI_SCALE;
    }

    /**
     * Forward mapping from UI units back to screen pixels. Example: width 400 and UI x 300 give
     * 200 + 100 × 0.78 = 278.
     */
    private int toScreenX(int uiX) {
        double centerX = this.f_96543_ / 2.0;
        return (int) Math.round(centerX + (uiX - centerX) * UI_SCALE);
    }

    private int toScreenY(int uiY) {
        double centerY = this.f_96544_ / 2.0;
        return (int) Math.round(centerY + (uiY - centerY) * UI_SCALE);
    }

    /**
     * Translate to the centre, scale, then translate back, so the screen centre stays fixed and
     * the UI shrinks toward it. The order matters; swapping the steps would shift the panel.
     */
    private void applyUiScale(PoseStack poseStack) {
        float centerX = this.f_96543_ / 2.0f;
        float centerY = this.f_96544_ / 2.0f;
        poseStack.m_252880_(centerX, centerY, 0.0f);
        poseStack.m_85841_(UI_SCALE, UI_SCALE, 1.0f);
        poseStack.m_252880_(-centerX, -centerY, 0.0f);
    }

    /**
     * Converts the UI-space rectangle to screen pixels before passing it to m_280588_, so the
     * clipped area lines up with the scaled drawing.
     */
    private void enableUiScissor(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
        guiGraphics.m_280588_(
                toScreenX(left),
                toScreenY(top),
                toScreenX(right),
                toScreenY(bottom));
    }

    private void upgradeAttackPower() {
        WeaponNetwork.CHANNEL.sendToServer(new UpgradeAttackPowerPacket());
    }

    private void upgradeDurability() {
        WeaponNetwork.CHANNEL.sendToServer(new UpgradeDurabilityPacket());
    }

    private void upgradeSkillPower() {
        WeaponNetwork.CHANNEL.sendToServer(new UpgradeSkillPowerPacket());
    }

    private void unlockSkill(String skillId) {
        // Null or blank ids are dropped before any packet is built.
        if (skillId == null || skillId.isBlank()) {
            return;
        }
        WeaponNetwork.CHANNEL.sendToServer(new UnlockSkillPacket(skillId));
    }

    private WeaponData renderData;
    private int renderDataTick = Integer.MIN_VALUE;
    private WeaponData ancestryData;
    private List<WeaponData.InheritanceRecord> ancestryCache = List.of();
    private final Map<String, ItemStack> ancestryItems = new HashMap<>();

    /**
     * Accent colour for the weapon core by weapon type. A type the manager cannot resolve falls
     * back to a neutral default.
     */
    private int getWeaponThemeAccent(ItemStack weapon) {
        WeaponType type = WeaponManager.getWeaponType(weapon);
        if (type == null) return 0xFF70859B;
        return switch (type) {
            case WOODEN_SWORD -> 0xFF6EAE72;
            case STONE_SWORD -> 0xFF949CA4;
            case IRON_SWORD -> 0xFF83AFC1;
            case GOLDEN_SWORD -> 0xFFE4B84E;
            case DIAMOND_SWORD -> 0xFF59D9E6;
            case NETHERITE_SWORD -> 0xFFB6606C;
        };
    }

    /**
     * Refetches WeaponData only when the value of f_91065_.m_93079_() changes, when the held stack
     * is a different object, or when its m_41783_ reference changes. Otherwise the same instance
     * is returned, which also keeps the identity-keyed caches for sorted skills and ancestry valid
     * within a tick.
     */
    private WeaponData getRenderWeaponData(ItemStack weapon) {
        int tick = Minecraft.m_91087_().f_91065_.m_93079_();
        if (renderDataTick != tick || renderDataStack != weapon || renderDataTag != weapon.m_41783_()) {
            renderData = WeaponManager.getWeaponData(weapon);
            renderDataStack = weapon;
            renderDataTag = weapon.m_41783_();
            renderDataTick = tick;
        }
        return renderData;
    }

    private void renderUi(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Sampled once here so every animation timer in this frame uses the same moment.
        this.renderNowMs = System.currentTimeMillis();
        Minecraft minecraft = Minecraft.m_91087_();
        ItemStack weapon = minecraft.f_91074_ != null ? minecraft.f_91074_.m_21205_() : ItemStack.f_41583_;

        // Title and tabs are drawn before the weapon check, so the tabs stay visible and clickable
        // with an empty hand.
        drawTitle(guiGraphics);
        drawTabs(guiGraphics, mouseX, mouseY);

        if (!WeaponManager.isWeapon(weapon)) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(UiText.tr("ui.resonantedge.label.hold_a_supported_weapon")),
                    this.f_96543_ / 2, this.panelTop + 135, COLOR_TEXT_SECONDARY);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(UiText.tr("ui.resonantedge.label.open_this_menu_while_holding_a_weapon")),
                    this.f_96543_ / 2, this.panelTop + 152, COLOR_TEXT_DARK);
            this.drawClosePlate(guiGraphics);
            return;
        }

        WeaponData data = getRenderWeaponData(weapon);
        // With no data, nothing further is drawn, not even the close plate.
        if (data == null) return;
        if (this.currentTab == ScreenTab.LOADOUT) {
            // Hover fields are cleared before drawing slots; drawLoadoutSlot sets them again only
            // for a hovered, resolved skill.
            this.hoveredLoadoutSkillTooltip = null;
            this.hoveredLoadoutSkillType = null;
            this.hoveredLoadoutSlotIndex = -1;
            this.drawLoadoutTab(guiGraphics, data, mouseX, mouseY);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(UiText.tr("ui.resonantedge.label.view_only_edit_at_skill_tuning_altar")),
                    this.f_96543_ / 2, this.panelTop + PANEL_HEIGHT - 24, COLOR_TEXT_DARK);
            this.drawClosePlate(guiGraphics);
            this.drawLoadoutTooltip(
                    guiGraphics,
                    this.hoveredLoadoutSkillTooltip,
                    this.hoveredLoadoutSkillType,
                    this.hoveredLoadoutSlotIndex,
                    mouseX,
                    mouseY);
            return;
        }

        // Hover fields are reset each mastery frame; drawOpenWeaponMastery sets them again, and
        // the tooltip is drawn last so it covers every other layer.
        this.hoveredSkillTooltip = null;
        this.hoveredMatrixSkill = null;
        this.hoveredMatrixRuneX = Integer.MIN_VALUE;
        this.hoveredMatrixRuneY = Integer.MIN_VALUE;
        this.hoveredWeaponCore = false;

        drawOpenWeaponMastery(guiGraphics, weapon, data, mouseX, mouseY, partialTick);
        this.drawClosePlate(guiGraphics);
        this.drawSkillDescriptionTooltip(guiGraphics, this.hoveredSkillTooltip, mouseX, mouseY);
    }

    private void drawTitle(GuiGraphics guiGraphics) {
        int centerX = this.f_96543_ / 2;
        int left = centerX - TITLE_STONE_WIDTH / 2;
        int top = this.panelTop + 2;
        WeaponArchivePanel.heading(guiGraphics, left, top, TITLE_STONE_WIDTH, TITLE_STONE_HEIGHT);
        String title = this.currentTab == ScreenTab.MASTERY
                ? UiText.tr("ui.resonantedge.label.weapon_mastery")
                : UiText.tr("ui.resonantedge.label.weapon_loadout");
        // The title is centred on the stone, 5 units below its top.
        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(title), centerX, top + 5, -986126);
    }

    private void drawTabs(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Two tabs with a gap, centred horizontally: 68 + 10 + 68 = 146 units, so the first tab
        // starts 73 left of centre. isInsideTab repeats this geometry and must change with it.
        int totalWidth = TAB_WIDTH * 2 + TAB_GAP;
        int startX = this.f_96543_ / 2 - totalWidth / 2;
        int y = this.panelTop + 22;
        this.drawTab(guiGraphics, startX, y, UiText.tr("ui.resonantedge.label.mastery"), ScreenTab.MASTERY, mouseX, mouseY);
        this.drawTab(guiGraphics, startX + TAB_WIDTH + TAB_GAP, y, UiText.tr("ui.resonantedge.label.loadout"), ScreenTab.LOADOUT, mouseX, mouseY);
        drawHeaderRuneDivider(guiGraphics, this.f_96543_ / 2, y + TAB_HEIGHT / 2);
    }

    private void drawTab(GuiGraphics guiGraphics, int x, int y, String label, ScreenTab tab, int mouseX, int mouseY) {
        boolean selected = this.currentTab == tab;
        // Hover uses half-open bounds, the same as isInsideTab, so the highlight and the click
        // agree on edge pixels.
        boolean hovered = mouseX >= x && mouseX < x + TAB_WIDTH && mouseY >= y && mouseY < y + TAB_HEIGHT;
        WeaponArchivePanel.row(guiGraphics, x, y, TAB_WIDTH, TAB_HEIGHT, selected || hovered);
        if (selected) {
            guiGraphics.m_280509_(x + 5, y + TAB_HEIGHT - 3, x + TAB_WIDTH - 5, y + TAB_HEIGHT - 2, 0xFF9673B2);
        }
        int textColor = selected ? 0xFFF3F4F1 : hovered ? 0xFFC7CECD : 0xFF8D9697;
        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(label), x + TAB_WIDTH / 2, y + 4, textColor);
        if (selected) {
            drawSelectedTabCarving(guiGraphics, x + TAB_WIDTH / 2, y + TAB_HEIGHT - 3);
        }
    }

    private void drawSelectedTabCarving(GuiGraphics guiGraphics, int centerX, int y) {
        guiGraphics.m_280509_(centerX - 4, y + 1, centerX + 5, y + 2, 0xC404080A);
        guiGraphics.m_280509_(centerX - 2, y, centerX + 3, y + 1, 0x8E778284);
        guiGraphics.m_280509_(centerX - 1, y + 2, centerX + 2, y + 3, 0x76030709);
    }

    /**
     * Hand-placed pixel diamond between the tabs. Grooves are drawn first, then the face, then one
     * edge highlight drawn over the top face pixel.
     */
    private void drawHeaderRuneDivider(GuiGraphics guiGraphics, int centerX, int centerY) {
        int groove = 0xC104080A;
        int face = 0xFF879294;
        int edge = 0x6FC1C9C8;

        guiGraphics.m_280509_(centerX, centerY - 4, centerX + 1, centerY - 3, groove);
        guiGraphics.m_280509_(centerX - 2, centerY - 2, centerX - 1, centerY - 1, groove);
        guiGraphics.m_280509_(centerX + 2, centerY - 2, centerX + 3, centerY - 1, groove);
        guiGraphics.m_280509_(centerX - 3, centerY, centerX - 2, centerY + 1, groove);
        guiGraphics.m_280509_(centerX + 3, centerY, centerX + 4, centerY + 1, groove);
        guiGraphics.m_280509_(centerX - 2, centerY + 2, centerX - 1, centerY + 3, groove);
        guiGraphics.m_280509_(centerX + 2, centerY + 2, centerX + 3, centerY + 3, groove);
        guiGraphics.m_280509_(centerX, centerY + 4, centerX + 1, centerY + 5, groove);

        guiGraphics.m_280509_(centerX, centerY - 3, centerX + 1, centerY - 2, face);
        guiGraphics.m_280509_(centerX - 1, centerY - 2, centerX, centerY - 1, face);
        guiGraphics.m_280509_(centerX + 1, centerY - 2, centerX + 2, centerY - 1, face);
        guiGraphics.m_280509_(centerX - 2, centerY - 1, centerX - 1, centerY + 1, face);
        guiGraphics.m_280509_(centerX + 2, centerY - 1, centerX + 3, centerY + 1, face);
        guiGraphics.m_280509_(centerX - 1, centerY + 1, centerX, centerY + 2, face);
        guiGraphics.m_280509_(centerX + 1, centerY + 1, centerX + 2, centerY + 2, face);
        guiGraphics.m_280509_(centerX, centerY + 2, centerX + 1, centerY + 3, face);

        guiGraphics.m_280509_(centerX, centerY - 3, centerX + 1, centerY - 2, edge);
    }

    private boolean isInsideTab(double mouseX, double mouseY, ScreenTab tab) {
        int totalWidth = TAB_WIDTH * 2 + TAB_GAP;
        int startX = this.f_96543_ / 2 - totalWidth / 2;
        int x = tab == ScreenTab.MASTERY ? startX : startX + TAB_WIDTH + TAB_GAP;
        int y = this.panelTop + 22;
        return mouseX >= x && mouseX < x + TAB_WIDTH && mouseY >= y && mouseY < y + TAB_HEIGHT;
    }

    private void switchTab(ScreenTab tab) {
        // Switching to the tab already shown does nothing, so the drag state is kept.
        if (tab == null || this.currentTab == tab) return;
        this.currentTab = tab;
        this.draggingScrollBar = false;
        if (this.currentTab == ScreenTab.MASTERY) {
            // Brings the older scroll offset back into 0..-MAX_SCROLL when returning to the
            // mastery tab.
            this.scrollOffset = Math.max(-MAX_SCROLL, Math.min(this.scrollOffset, 0));
        }
    }

    private void drawLoadoutTab(GuiGraphics guiGraphics, WeaponData data, int mouseX, int mouseY) {
        SkillLoadout loadout = data.getSkillLoadout();
        // A weapon without a loadout shows a placeholder instead of empty sections.
        if (loadout == null) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(UiText.tr("ui.resonantedge.label.no_loadout_data")),
                    this.f_96543_ / 2, this.panelTop + 120, COLOR_TEXT_DARK);
            return;
        }

        // Sections are stacked at fixed offsets: active at the top, reactive 70 below it, passive
        // 126 below it.
        int contentTop = this.panelTop + 50;
        drawLoadoutSection(guiGraphics, data, loadout, SkillSlotType.ACTIVE, UiText.tr("ui.resonantedge.label.active"), contentTop, COLOR_BLUE, mouseX, mouseY);
        drawLoadoutSection(guiGraphics, data, loadout, SkillSlotType.REACTIVE, UiText.tr("ui.resonantedge.label.reactive"), contentTop + 70, COLOR_PURPLE, mouseX, mouseY);
        drawLoadoutSection(guiGraphics, data, loadout, SkillSlotType.PASSIVE, UiText.tr("ui.resonantedge.label.passive"), contentTop + 126, COLOR_PASSIVE_YELLOW, mouseX, mouseY);
    }

    private void drawLoadoutSection(GuiGraphics guiGraphics, WeaponData data, SkillLoadout loadout,
            SkillSlotType type, String title, int y, int accentColor, int mouseX, int mouseY) {
        int x = this.panelLeft + 18;
        int width = PANEL_WIDTH - 36;
        int slotCount = loadout.getMaxSlots(type);
        // A type with no slots draws nothing, which also keeps the slot width and fill ratio below
        // from dividing by zero.
        if (slotCount <= 0) return;

        int occupiedCount = 0;
        for (int i = 0; i < slotCount; i++) {
            if (loadout.getSkillAt(type, i) != null) occupiedCount++;
        }

        guiGraphics.m_280488_(this.f_96547_, title, x, y, accentColor);
        String usageText = occupiedCount + " / " + slotCount;
        // The usage count is right-aligned to the section width and takes the accent colour once
        // every slot is filled.
        guiGraphics.m_280488_(this.f_96547_, usageText, x + width - this.f_96547_.m_92895_(usageText), y,
                occupiedCount >= slotCount ? accentColor : COLOR_TEXT_SECONDARY);

        guiGraphics.m_280509_(x, y + 12, x + width, y + 13, COLOR_BORDER_SOFT);
        // Fill bar proportional to occupancy. Example: width 364 with 2 of 4 slots filled gives
        // round(364 × 0.5) = 182.
        guiGraphics.m_280509_(x, y + 12, x + Math.round(width * ((float) occupiedCount / slotCount)), y + 13, accentColor);

        int gap = type == SkillSlotType.ACTIVE ? 5 : 8;
        // Slots share the width after the gaps. Example: 4 active slots with gap 5 give (364 - 15)
        // / 4 = 87, the fraction being dropped.
        int slotWidth = (width - gap * (slotCount - 1)) / slotCount;
        int slotY = y + 18;
        int slotHeight = type == SkillSlotType.ACTIVE ? 40 : 34;

        for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
            int slotX = x + slotIndex * (slotWidth + gap);
            String skillId = loadout.getSkillAt(type, slotIndex);
            this.drawLoadoutSlot(guiGraphics, data, type, slotIndex, skillId, slotX, slotY, slotWidth, slotHeight, accentColor, mouseX, mouseY);
        }
    }

    private void drawLoadoutSlot(GuiGraphics guiGraphics, WeaponData data, SkillSlotType type,
            int slotIndex, String skillId, int x, int y, int width, int height, int sectionAccentColor,
            int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        boolean occupied = skillId != null && !skillId.isBlank();
        // The skill is resolved through the weapon's usable definitions. An id that does not
        // resolve still counts as occupied and falls back to the section accent and its raw id as
        // the name.
        SkillData skill = occupied ? data.getUsableSkillDefinition(skillId) : null;
        int skillAccentColor = skill != null ? skill.getAccentColor() : sectionAccentColor;
        // A skill that occupies several slots repeats its id in adjacent slots. Comparing with the
        // neighbours marks continuation slots and decides which side gets a connector.
        String previousSkillId = slotIndex > 0 ? data.getSkillLoadout().getSkillAt(type, slotIndex - 1) : null;
        String nextSkillId = slotIndex + 1 < data.getSkillLoadout().getMaxSlots(type)
                ? data.getSkillLoadout().getSkillAt(type, slotIndex + 1) : null;
        boolean continuation = occupied && skillId.equals(previousSkillId);
        boolean continuesNext = occupied && skillId.equals(nextSkillId);

        int outerFill = occupied
                ? (hovered ? 0xE11A2230 : 0xD1121822)
                : (hovered ? 0xBF141B24 : 0xAA0D131B);
        int innerFill = occupied
                ? (hovered ? 0xD00D1520 : 0xBF0A1018)
                : (hovered ? 0xA80C1118 : 0x92070B11);
        int borderColor = occupied
                ? (hovered ? skillAccentColor : COLOR_BORDER)
                : COLOR_BORDER_SOFT;
        drawSkillBeveledFill(guiGraphics, x, y, width, height, outerFill);
        drawSkillBeveledBorder(guiGraphics, x, y, width, height, borderColor);
        drawSkillBeveledFill(guiGraphics, x + 1, y + 1, width - 2, height - 2, innerFill);

        if (occupied) {
            guiGraphics.m_280509_(x + 2, y + 5, x + 4, y + height - 5, skillAccentColor);
            // The bottom accent line is drawn at alpha 255 when hovered and 210 otherwise.
            guiGraphics.m_280509_(x + 7, y + height - 4, x + width - 7, y + height - 3, withAlpha(skillAccentColor, hovered ? 255 : 210));
        }
        if (continuation || continuesNext) {
            int connectorY = y + height / 2;
            if (continuation) {
                // Connectors reach 5 to 6 units outside the slot, across the gap, so linked slots
                // read as one skill.
                guiGraphics.m_280509_(x - 5, connectorY - 1, x + 1, connectorY + 1, withAlpha(skillAccentColor, 230));
            }
            if (continuesNext) {
                guiGraphics.m_280509_(x + width - 1, connectorY - 1, x + width + 6, connectorY + 1, withAlpha(skillAccentColor, 230));
            }
        }

        // Slot labels are 1-based and zero-padded, for example "01".
        String slotNumber = String.format("%02d", slotIndex + 1);
        if (type == SkillSlotType.ACTIVE) {
            guiGraphics.m_280056_(this.f_96547_, slotNumber, x + 7, y + 6, occupied ? skillAccentColor : COLOR_TEXT_DARK, false);
        }
        if (!occupied) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(UiText.tr("ui.resonantedge.label.empty")), x + width / 2, y + height / 2 - 4, COLOR_TEXT_DARK);
            return;
        }

        String skillName = skill != null ? skill.getName() : skillId;
        ResourceLocation loadoutIcon = skill != null ? SkillIconTextures.get(skill.getId()) : null;
        if (type == SkillSlotType.ACTIVE) {
            // Continuation slots omit the icon and show a link label instead of repeating the
            // name.
            if (!continuation && loadoutIcon != null) {
                guiGraphics.m_280163_(loadoutIcon, x + width / 2 - 8, y + 5, 0f, 0f, 16, 16, 16, 16);
            }
            if (continuation) {
                guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(UiText.tr("ui.resonantedge.label.link")), x + width / 2, y + height - 13, skillAccentColor);
            } else {
                // Active slots centre the name under the icon, with a width floor of 18 so narrow
                // slots still show some text.
                String trimmedName = trimText(skillName, Math.max(18, width - 8));
                guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(trimmedName), x + width / 2, y + height - 13, COLOR_TEXT);
            }
        } else {
            int numberX = x + 8;
            int numberY = y + 5;
            int iconX = x + 30;
            int iconY = y + height / 2 - 8;
            guiGraphics.m_280056_(this.f_96547_, slotNumber, numberX, numberY, occupied ? skillAccentColor : COLOR_TEXT_DARK, false);
            if (!continuation && loadoutIcon != null) {
                guiGraphics.m_280163_(loadoutIcon, iconX, iconY, 0f, 0f, 16, 16, 16, 16);
            }
            if (continuation) {
                guiGraphics.m_280056_(this.f_96547_, UiText.tr("ui.resonantedge.label.link"), x + width / 2 - this.f_96547_.m_92895_(UiText.tr("ui.resonantedge.label.link")) / 2,
                        y + height / 2 - 4, skillAccentColor, false);
            } else {
                // Non-active slots put the number, icon and name in a row, with the name starting
                // 52 units in and a width floor of 24.
                String trimmedName = trimText(skillName, Math.max(24, width - 52));
                guiGraphics.m_280056_(this.f_96547_, trimmedName, x + 52, y + height / 2 - 4, COLOR_TEXT, false);
            }
        }

        // Only a resolved skill can feed the tooltip; an unresolved id gets no tooltip.
        if (hovered && skill != null) {
            this.hoveredLoadoutSkillTooltip = skill;
            this.hoveredLoadoutSkillType = type;
            this.hoveredLoadoutSlotIndex = slotIndex;
        }
    }

    /**
     * Fits text into maxWidth by adding characters until the next one plus "..." would overflow.
     * Text that already fits is returned unchanged. If not even one character fits, the result is
     * just "...".
     */
    private String trimText(String text, int maxWidth) {
        if (text == null || text.isEmpty()) return "";
        if (this.f_96547_.m_92895_(text) <= maxWidth) return text;

        String suffix = "...";
        int suffixWidth = this.f_96547_.m_92895_(suffix);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String candidate = builder + String.valueOf(text.charAt(i));
            if (this.f_96547_.m_92895_(candidate) + suffixWidth > maxWidth) break;
            builder.append(text.charAt(i));
        }
        return builder + suffix;
    }

    private void drawLoadoutTooltip(GuiGraphics guiGraphics, SkillData skill, SkillSlotType type,
            int slotIndex, int mouseX, int mouseY) {
        // Any missing part of the hover record cancels the tooltip.
        if (skill == null || type == null || slotIndex < 0) return;

        PoseStack tooltipPose = guiGraphics.m_280168_();
        tooltipPose.m_85836_();
        // Raised to z 600 so the tooltip covers the slot contents drawn before it.
        tooltipPose.m_252880_(0f, 0f, 600f);

        int accentColor = skill.isLocked() ? COLOR_LOCKED : skill.getAccentColor();
        String description = skill.getDescription() == null ? "" : skill.getDescription();

        int maxTextWidth = 224;
        List<FormattedCharSequence> descriptionLines =
                this.f_96547_.m_92923_(Component.m_237113_(description), maxTextWidth);

        int padding = 7;
        int lineHeight = this.f_96547_.f_92710_ + 2;
        int titleHeight = 15;
        int metaHeight = 16;
        int footerHeight = 15;
        int tooltipWidth = maxTextWidth + padding * 2;
        // Height grows with the wrapped description. Example: if f_92710_ is 9, three lines give 7
        // + 15 + 16 + 33 + 15 + 7 = 93.
        int tooltipHeight = padding + titleHeight + metaHeight + descriptionLines.size() * lineHeight + footerHeight + padding;

        int tooltipX = mouseX + 12;
        int tooltipY = mouseY + 10;
        int minX = this.panelLeft + 7;
        int maxX = this.panelLeft + PANEL_WIDTH - tooltipWidth - 7;
        int minY = this.panelTop + 7;
        int maxY = this.panelTop + PANEL_HEIGHT - tooltipHeight - 7;
        // The tooltip first tries to sit right of and below the cursor, flips to the other side of
        // the cursor on overflow, then is clamped inside the panel with a 7-unit margin.
        if (tooltipX > maxX) tooltipX = mouseX - tooltipWidth - 12;
        if (tooltipY > maxY) tooltipY = mouseY - tooltipHeight - 10;
        tooltipX = Math.max(minX, Math.min(tooltipX, maxX));
        tooltipY = Math.max(minY, Math.min(tooltipY, maxY));

        guiGraphics.m_280509_(tooltipX + 2, tooltipY + 2,
                tooltipX + tooltipWidth + 2, tooltipY + tooltipHeight + 2, 0xA8000000);
        guiGraphics.m_280509_(tooltipX, tooltipY,
                tooltipX + tooltipWidth, tooltipY + tooltipHeight, 0xFF0A0F17);
        drawBorder(guiGraphics, tooltipX, tooltipY, tooltipWidth, tooltipHeight, accentColor);
        guiGraphics.m_280509_(tooltipX + 2, tooltipY + 6,
                tooltipX + 4, tooltipY + tooltipHeight - 6, accentColor);

        int contentX = tooltipX + padding;
        guiGraphics.m_280056_(this.f_96547_, skill.getName(), contentX, tooltipY + padding, accentColor, false);
        int dividerY = tooltipY + padding + titleHeight - 4;
        guiGraphics.m_280509_(contentX, dividerY, tooltipX + tooltipWidth - padding, dividerY + 1, COLOR_BORDER_SOFT);

        // The slot type name, lowercased in ROOT locale, forms the translation key, followed by
        // the 1-based slot number and the skill's slot cost.
        String meta = UiText.tr("ui.resonantedge.label." + type.name().toLowerCase(java.util.Locale.ROOT))
                + UiText.tr("ui.resonantedge.meta.slot") + (slotIndex + 1) + UiText.tr("ui.resonantedge.meta.cost") + skill.getSlotCost();
        int metaY = tooltipY + padding + titleHeight;
        guiGraphics.m_280056_(this.f_96547_, meta, contentX, metaY, COLOR_TEXT_SECONDARY, false);

        int descriptionY = metaY + metaHeight;
        for (int i = 0; i < descriptionLines.size(); i++) {
            guiGraphics.m_280649_(this.f_96547_, descriptionLines.get(i), contentX,
                    descriptionY + i * lineHeight, COLOR_TEXT_SECONDARY, false);
        }

        int footerY = descriptionY + descriptionLines.size() * lineHeight + 4;
        String footer = skill.isUnlocked() ? UiText.tr("ui.resonantedge.label.acquired")
                : UiText.tr("ui.resonantedge.label.available");
        guiGraphics.m_280056_(this.f_96547_, footer, contentX, footerY, accentColor, false);

        tooltipPose.m_85849_();
    }

    /**
     * Returns how long the current hover target has been hovered. A new key restarts the timer at
     * this frame. An empty key clears the state and returns -1, which callers treat as no flow.
     */
    private long updateRuneFlowHover(String flowKey) {
        if (flowKey == null || flowKey.isEmpty()) {
            this.activeRuneFlowKey = "";
            this.activeRuneFlowStartedAtMs = -1L;
            return -1L;
        }
        if (!flowKey.equals(this.activeRuneFlowKey)) {
            this.activeRuneFlowKey = flowKey;
            this.activeRuneFlowStartedAtMs = this.renderNowMs;
        }
        return Math.max(0L, this.renderNowMs - this.activeRuneFlowStartedAtMs);
    }

    /**
     * Returns the running ambient flow's elapsed milliseconds, 0 on the frame one starts, or -1
     * when none is running. Hover or unlock activity suppresses new and running flows, but their
     * timers keep going, so a flow interrupted past its duration is simply cleared later.
     */
    private long updateAmbientRuneFlow(List<SkillData> skills, int[] growthLevels, boolean hoverFlowActive) {
        if (hoverFlowActive) {
            return -1L;
        }
        if (this.ambientRuneFlowStartedAtMs >= 0L) {
            long elapsed = Math.max(0L, this.renderNowMs - this.ambientRuneFlowStartedAtMs);
            if (elapsed <= AMBIENT_RUNE_FLOW_DURATION_MS) {
                return elapsed;
            }
            this.ambientRuneFlowStartedAtMs = -1L;
            this.ambientRuneFlowSkillIndex = -1;
            this.ambientRuneFlowGrowthIndex = -1;
        }

        // Rearms the schedule with the initial delay whenever it is unset.
        if (this.ambientRuneFlowNextAtMs < 0L) {
            this.ambientRuneFlowNextAtMs = this.renderNowMs + AMBIENT_RUNE_FLOW_INITIAL_DELAY_MS;
        }
        if (this.renderNowMs < this.ambientRuneFlowNextAtMs) {
            return -1L;
        }

        // Both searches use sequence / 2, so a skill-preferring turn and the growth-preferring
        // turn after it start from the same rotation point.
        int skillCandidate = findAmbientUnlockedSkill(skills, this.ambientRuneFlowSequence / 2);
        int growthCandidate = findAmbientGrowth(growthLevels, this.ambientRuneFlowSequence / 2);
        // With nothing to show, it retries after the minimum interval without advancing the
        // sequence.
        if (skillCandidate < 0 && growthCandidate < 0) {
            this.ambientRuneFlowNextAtMs = this.renderNowMs + AMBIENT_RUNE_FLOW_MIN_INTERVAL_MS;
            return -1L;
        }

        // Even sequences prefer a skill and odd ones a growth stone. Either source fills in when
        // the preferred one has no candidate.
        boolean preferSkill = (this.ambientRuneFlowSequence & 1) == 0;
        if ((preferSkill && skillCandidate >= 0) || growthCandidate < 0) {
            this.ambientRuneFlowSkillIndex = skillCandidate;
            this.ambientRuneFlowGrowthIndex = -1;
        } else {
            this.ambientRuneFlowSkillIndex = -1;
            this.ambientRuneFlowGrowthIndex = growthCandidate;
        }
        this.ambientRuneFlowStartedAtMs = this.renderNowMs;
        // Deterministic spacing between starts. Example: sequence 0 gives 431, so the next start
        // is 3231 ms later; sequence 1 gives 1408 mod 1401 = 7, so 2807 ms.
        long variation = Math.floorMod((long) this.ambientRuneFlowSequence * 977L + 431L, AMBIENT_RUNE_FLOW_INTERVAL_RANGE_MS);
        this.ambientRuneFlowNextAtMs = this.renderNowMs + AMBIENT_RUNE_FLOW_MIN_INTERVAL_MS + variation;
        this.ambientRuneFlowSequence++;
        return 0L;
    }

    /**
     * Rotating search from seed mod count for an unlocked skill whose row centre is at least 8
     * units inside the tablet viewport, so ambient flows only leave rows that are on screen.
     */
    private int findAmbientUnlockedSkill(List<SkillData> skills, int seed) {
        if (skills == null || skills.isEmpty()) {
            return -1;
        }
        int count = skills.size();
        int start = Math.floorMod(seed, count);
        int viewportTop = WeaponSkillTabletRenderer.getViewportTop(this.panelTop);
        int viewportBottom = WeaponSkillTabletRenderer.getViewportBottom(this.panelTop);
        for (int offset = 0; offset < count; offset++) {
            int index = Math.floorMod(start + offset, count);
            SkillData skill = skills.get(index);
            if (skill == null || !skill.isUnlocked()) {
                continue;
            }
            int centerY = WeaponSkillTabletRenderer.getSkillCenterY(this.panelTop, index, this.skillTabletScrollOffset);
            if (centerY >= viewportTop + 8 && centerY <= viewportBottom - 8) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Rotating search over at most the first three growth levels for one above zero; -1 when every
     * level is zero.
     */
    private int findAmbientGrowth(int[] growthLevels, int seed) {
        if (growthLevels == null || growthLevels.length == 0) {
            return -1;
        }
        int count = Math.min(3, growthLevels.length);
        int start = Math.floorMod(seed, count);
        for (int offset = 0; offset < count; offset++) {
            int index = Math.floorMod(start + offset, count);
            if (growthLevels[index] > 0) {
                return index;
            }
        }
        return -1;
    }

    private void drawOpenWeaponMastery(GuiGraphics guiGraphics, ItemStack weapon, WeaponData data,
            int mouseX, int mouseY, float partialTick) {
        int coreX = this.panelLeft + OPEN_CORE_X_OFFSET;
        int coreY = this.panelTop + OPEN_CORE_Y_OFFSET;
        int accent = getWeaponThemeAccent(weapon);
        List<SkillData> skills = getSkillsSortedByRequiredMastery(data);
        // Must run before the progress loop below, since it records this frame's new unlocks and
        // drops expired ones.
        this.updateSkillUnlockEffects(skills);
        int activeUnlockSkillIndex = -1;
        float activeUnlockProgress = -1f;
        // Among the running unlock animations, the one with the lowest progress, which is the most
        // recent, becomes the active one. While it runs, hover and ambient flows are held back.
        for (int i = 0; i < skills.size(); i++) {
            float unlockProgress = this.getSkillUnlockEffectProgress(skills.get(i).getId());
            if (unlockProgress < 0f) {
                continue;
            }
            if (activeUnlockSkillIndex < 0 || unlockProgress < activeUnlockProgress) {
                activeUnlockSkillIndex = i;
                activeUnlockProgress = unlockProgress;
            }
        }
        int hoveredSkillIndex = -1;
        // The first row under the cursor is the hovered one. Locked rows still count for the
        // outlet highlight but get no tooltip.
        for (int i = 0; i < skills.size(); i++) {
            if (!WeaponSkillTabletRenderer.isInsideSkill(
                    mouseX, mouseY, this.panelLeft, this.panelTop, i, this.skillTabletScrollOffset)) {
                continue;
            }
            hoveredSkillIndex = i;
            SkillData hoveredSkill = skills.get(i);
            if (!hoveredSkill.isLocked()) {
                this.hoveredSkillTooltip = hoveredSkill;
                this.hoveredSkillRowTop = WeaponSkillTabletRenderer.getSkillY(
                        this.panelTop, i, this.skillTabletScrollOffset);
            }
            break;
        }
        int hoveredGrowthIndex = -1;
        int hoveredGrowthPlusIndex = -1;
        for (int growthIndex = 0; growthIndex < 3; growthIndex++) {
            if (WeaponSkillStoneRenderer.isInsideGrowthStone(mouseX, mouseY,
                    this.panelLeft, this.panelTop, growthIndex)) {
                hoveredGrowthIndex = growthIndex;
            }
            if (WeaponSkillStoneRenderer.isInsideGrowthPlus(mouseX, mouseY,
                    this.panelLeft, this.panelTop, growthIndex)) {
                hoveredGrowthPlusIndex = growthIndex;
            }
        }

        // Reclamped every frame because the skill count can shrink while the screen is open.
        this.skillTabletScrollOffset = WeaponSkillTabletRenderer.clampScroll(
                this.skillTabletScrollOffset, skills.size());
        WeaponSkillTabletRenderer.renderFrame(
                guiGraphics, this.f_96547_, data, skills, this.panelLeft, this.panelTop);
        // Rows and unlock effects are drawn after enableUiScissor limits drawing to the tablet
        // viewport; the outlet and scroll bar come after the m_280618_ call.
        enableUiScissor(guiGraphics,
                WeaponSkillTabletRenderer.getViewportLeft(this.panelLeft),
                WeaponSkillTabletRenderer.getViewportTop(this.panelTop),
                WeaponSkillTabletRenderer.getViewportRight(this.panelLeft),
                WeaponSkillTabletRenderer.getViewportBottom(this.panelTop));
        WeaponSkillTabletRenderer.renderRows(
                guiGraphics,
                this.f_96547_,
                data,
                skills,
                this.panelLeft,
                this.panelTop,
                hoveredSkillIndex,
                this.skillTabletScrollOffset,
                this.skillUnlockEffectStarts.keySet());
        for (int skillIndex = 0; skillIndex < skills.size(); skillIndex++) {
            float unlockProgress = this.getSkillUnlockEffectProgress(skills.get(skillIndex).getId());
            if (unlockProgress < 0f) {
                continue;
            }
            WeaponSkillTabletRenderer.renderUnlockEffect(
                    guiGraphics,
                    skills.get(skillIndex),
                    this.panelLeft,
                    this.panelTop,
                    skillIndex,
                    this.skillTabletScrollOffset,
                    unlockProgress);
        }
        guiGraphics.m_280618_();
        WeaponSkillTabletRenderer.renderHoveredOutlet(
                guiGraphics,
                skills,
                hoveredSkillIndex,
                this.panelLeft,
                this.panelTop,
                this.skillTabletScrollOffset);
        WeaponSkillTabletRenderer.renderScrollBar(
                guiGraphics,
                this.panelLeft,
                this.panelTop,
                skills.size(),
                this.skillTabletScrollOffset,
                this.draggingSkillTabletScrollBar);

        String weaponName = weapon.m_41786_().getString();
        int nameBudget = 132;
        // The weapon name is cut to a 132-unit budget before centring over the core.
        weaponName = this.f_96547_.m_92834_(weaponName, nameBudget);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(weaponName), coreX, this.panelTop + 61, 0xFFE9E3D8);
        String masteryText = UiText.tr("ui.resonantedge.label.mastery_lv") + data.getMasteryLevel();
        guiGraphics.m_280137_(this.f_96547_, masteryText, coreX, this.panelTop + 73, 0xFFB5ADBF);

        WeaponSkillStoneRenderer.renderGrowthTabletFrame(
                guiGraphics,
                this.f_96547_,
                data,
                this.panelLeft,
                this.panelTop);
        int effectiveDurability = WeaponDurabilityHandler.getEffectiveRemainingDurability(weapon);
        int effectiveMaxDurability = WeaponDurabilityHandler.getEffectiveMaxDurability(weapon);
        int[] growthAccents = {
                COLOR_BLUE,
                COLOR_DURABILITY,
                COLOR_SKILL_POWER
        };
        String[] growthTitles = {
                UiText.tr("ui.resonantedge.label.attack"),
                UiText.tr("ui.resonantedge.label.durability"),
                UiText.tr("ui.resonantedge.label.skill_power")
        };
        int[] growthLevels = {
                data.getAttackPowerLevel(),
                data.getTotalDurabilityLevel(),
                data.getTotalSkillPowerLevel()
        };
        // Attack shows level / 10 to one decimal in ROOT locale. Example: level 7 shows +0.7 now
        // and 0.8 next. The next durability value shown is the current effective maximum plus 5.
        String[] growthEffects = {
                "+" + String.format(Locale.ROOT, "%.1f", data.getAttackPowerLevel() / 10.0f) + UiText.tr("ui.resonantedge.label.dmg"),
                effectiveDurability + "/" + effectiveMaxDurability,
                "+" + data.getTotalSkillPowerLevel() + UiText.tr("ui.resonantedge.label.effect")
        };
        String[] growthNextEffects = {
                UiText.tr("ui.resonantedge.label.next") + String.format(Locale.ROOT, "%.1f", (data.getAttackPowerLevel() + 1) / 10.0f) + UiText.tr("ui.resonantedge.label.dmg"),
                UiText.tr("ui.resonantedge.label.next_max") + (effectiveMaxDurability + 5),
                UiText.tr("ui.resonantedge.label.next") + (data.getTotalSkillPowerLevel() + 1) + UiText.tr("ui.resonantedge.label.effect")
        };
        for (int growthIndex = 0; growthIndex < 3; growthIndex++) {
            WeaponSkillStoneRenderer.renderGrowth(
                    guiGraphics,
                    this.f_96547_,
                    this.panelLeft,
                    this.panelTop,
                    growthIndex,
                    growthTitles[growthIndex],
                    growthLevels[growthIndex],
                    growthEffects[growthIndex],
                    growthNextEffects[growthIndex],
                    data.getSkillPoints(),
                    growthAccents[growthIndex],
                    hoveredGrowthIndex == growthIndex,
                    hoveredGrowthPlusIndex == growthIndex);
        }

        // Precedence for the hover flow is an unlocked hovered skill first, then a hovered growth
        // stone. Locked or unavailable skills start no flow.
        String flowKey = "";
        if (hoveredSkillIndex >= 0 && skills.get(hoveredSkillIndex).isUnlocked()) {
            flowKey = "skill:" + skills.get(hoveredSkillIndex).getId();
        } else if (hoveredGrowthIndex >= 0) {
            flowKey = "growth:" + hoveredGrowthIndex;
        }
        long flowElapsedMs = this.updateRuneFlowHover(flowKey);

        boolean hoverFlowActive = (hoveredSkillIndex >= 0 && skills.get(hoveredSkillIndex).isUnlocked())
                || hoveredGrowthIndex >= 0;
        // Ambient flows pause while a hover flow or an unlock animation is active.
        long ambientFlowElapsedMs = this.updateAmbientRuneFlow(
                skills,
                growthLevels,
                hoverFlowActive || activeUnlockSkillIndex >= 0);

        // The index checks against skills.size() and 3 protect against indices chosen in an
        // earlier frame after the list shrank.
        if (activeUnlockSkillIndex < 0 && ambientFlowElapsedMs >= 0L) {
            if (this.ambientRuneFlowSkillIndex >= 0 && this.ambientRuneFlowSkillIndex < skills.size()) {
                SkillData ambientSkill = skills.get(this.ambientRuneFlowSkillIndex);
                WeaponRuneFlowRenderer.renderAmbientSkillFlow(
                        guiGraphics,
                        ambientSkill,
                        WeaponSkillTabletRenderer.getRuneDisplayX(this.panelLeft),
                        WeaponSkillTabletRenderer.getFlowAnchorY(
                                this.panelTop, this.ambientRuneFlowSkillIndex, this.skillTabletScrollOffset),
                        WeaponRuneWeaponRenderer.getAbsorptionCaptureX(coreX, -1),
                        WeaponRuneWeaponRenderer.getAbsorptionCaptureY(coreY, -1),
                        ambientFlowElapsedMs);
            } else if (this.ambientRuneFlowGrowthIndex >= 0 && this.ambientRuneFlowGrowthIndex < 3) {
                WeaponRuneFlowRenderer.renderAmbientGrowthFlow(
                        guiGraphics,
                        this.ambientRuneFlowGrowthIndex,
                        WeaponSkillStoneRenderer.getGrowthLeft(this.panelLeft) + 16.0f,
                        WeaponSkillStoneRenderer.getGrowthCenterY(this.panelTop, this.ambientRuneFlowGrowthIndex),
                        WeaponRuneWeaponRenderer.getAbsorptionCaptureX(coreX, 1),
                        WeaponRuneWeaponRenderer.getAbsorptionCaptureY(coreY, 1),
                        growthAccents[this.ambientRuneFlowGrowthIndex],
                        ambientFlowElapsedMs);
            }
        }

        if (activeUnlockSkillIndex < 0 && hoveredSkillIndex >= 0) {
            SkillData skill = skills.get(hoveredSkillIndex);
            if (skill.isUnlocked()) {
                int[] runeVariants = getCachedSkillRuneVariants(skills);
                // Uses the collision-avoiding variant list. If the cache is shorter than the
                // index, the index itself is passed as the variant.
                int runeVariant = hoveredSkillIndex < runeVariants.length
                        ? runeVariants[hoveredSkillIndex]
                        : hoveredSkillIndex;
                WeaponRuneFlowRenderer.renderSkillFlow(
                        guiGraphics,
                        skill,
                        runeVariant,
                        WeaponSkillTabletRenderer.getRuneDisplayX(this.panelLeft),
                        WeaponSkillTabletRenderer.getFlowAnchorY(
                                this.panelTop, hoveredSkillIndex, this.skillTabletScrollOffset),
                        WeaponRuneWeaponRenderer.getAbsorptionCaptureX(coreX, -1),
                        WeaponRuneWeaponRenderer.getAbsorptionCaptureY(coreY, -1),
                        flowElapsedMs);
            }
        } else if (activeUnlockSkillIndex < 0 && hoveredGrowthIndex >= 0) {
            float sourceX = WeaponSkillStoneRenderer.getGrowthLeft(this.panelLeft) + 16.0f;
            float sourceY = WeaponSkillStoneRenderer.getGrowthCenterY(this.panelTop, hoveredGrowthIndex);
            WeaponRuneFlowRenderer.renderGrowthFlow(
                    guiGraphics,
                    hoveredGrowthIndex,
                    sourceX,
                    sourceY,
                    WeaponRuneWeaponRenderer.getAbsorptionCaptureX(coreX, 1),
                    WeaponRuneWeaponRenderer.getAbsorptionCaptureY(coreY, 1),
                    growthAccents[hoveredGrowthIndex],
                    flowElapsedMs);
        }

        // Chooses what the core absorbs, using the same precedence as the flows: skill hover,
        // growth hover, then ambient. The skill side is -1 and the growth side 1. Ambient
        // absorption runs at 0.62 intensity.
        long absorptionElapsedMs = -1L;
        int absorptionRuneVariant = -1;
        int absorptionAccent = accent;
        int absorptionSide = 0;
        float absorptionIntensity = 1.0f;
        if (activeUnlockSkillIndex < 0 && hoveredSkillIndex >= 0) {
            SkillData skill = skills.get(hoveredSkillIndex);
            if (skill.isUnlocked()) {
                absorptionElapsedMs = flowElapsedMs;
                absorptionRuneVariant = WeaponSkillTabletRenderer.getDisplayedSkillRuneVariant(skill);
                absorptionAccent = skill.getAccentColor();
                absorptionSide = -1;
            }
        } else if (activeUnlockSkillIndex < 0 && hoveredGrowthIndex >= 0) {
            absorptionElapsedMs = flowElapsedMs;
            absorptionRuneVariant = WeaponRuneFlowRenderer.getGrowthRuneVariant(hoveredGrowthIndex);
            absorptionAccent = growthAccents[hoveredGrowthIndex];
            absorptionSide = 1;
        } else if (activeUnlockSkillIndex < 0 && ambientFlowElapsedMs >= 0L) {
            absorptionIntensity = 0.62f;
            if (this.ambientRuneFlowSkillIndex >= 0 && this.ambientRuneFlowSkillIndex < skills.size()) {
                SkillData ambientSkill = skills.get(this.ambientRuneFlowSkillIndex);
                if (ambientSkill.isUnlocked()) {
                    absorptionElapsedMs = ambientFlowElapsedMs;
                    absorptionRuneVariant = WeaponSkillTabletRenderer.getDisplayedSkillRuneVariant(ambientSkill);
                    absorptionAccent = ambientSkill.getAccentColor();
                    absorptionSide = -1;
                }
            } else if (this.ambientRuneFlowGrowthIndex >= 0 && this.ambientRuneFlowGrowthIndex < 3) {
                absorptionElapsedMs = ambientFlowElapsedMs;
                absorptionRuneVariant = WeaponRuneFlowRenderer.getGrowthRuneVariant(this.ambientRuneFlowGrowthIndex);
                absorptionAccent = growthAccents[this.ambientRuneFlowGrowthIndex];
                absorptionSide = 1;
            }
        }
        this.hoveredWeaponCore = WeaponRuneWeaponRenderer.isHovered(mouseX, mouseY, coreX, coreY);
        boolean runeResonating = false;
        int resonanceAccent = accent;
        float absorptionStrength = WeaponRuneFlowRenderer.getAbsorptionStrength(absorptionElapsedMs);
        float absorptionScale = WeaponRuneFlowRenderer.getAbsorptionScale(absorptionElapsedMs);
        // An active unlock animation zeroes the hover pulse by passing -1. The final pulse is the
        // larger of the hover pulse and absorption strength × intensity × 0.72.
        long weaponFlowElapsedMs = activeUnlockSkillIndex >= 0 ? -1L : flowElapsedMs;
        float weaponPulse = Math.max(
                WeaponRuneFlowRenderer.getWeaponPulse(weaponFlowElapsedMs),
                absorptionStrength * absorptionIntensity * 0.72f);

        // Resonance follows hover bursts first; otherwise any absorption stronger than 0.02 with a
        // rune chosen tints the core with that absorption's accent.
        if (activeUnlockSkillIndex < 0 && hoveredSkillIndex >= 0) {
            SkillData hoveredSkill = skills.get(hoveredSkillIndex);
            if (hoveredSkill.isUnlocked() && WeaponRuneFlowRenderer.isBurstActive(flowElapsedMs)) {
                runeResonating = true;
                resonanceAccent = hoveredSkill.getAccentColor();
            }
        } else if (activeUnlockSkillIndex < 0 && hoveredGrowthIndex >= 0
                && WeaponRuneFlowRenderer.isBurstActive(flowElapsedMs)) {
            runeResonating = true;
            resonanceAccent = growthAccents[hoveredGrowthIndex];
        } else if (absorptionStrength > 0.02f && absorptionRuneVariant >= 0) {
            runeResonating = true;
            resonanceAccent = absorptionAccent;
        }

        WeaponRuneWeaponRenderer.render(
                guiGraphics,
                this.f_96547_,
                weapon,
                data,
                this.panelTop,
                coreX,
                coreY,
                accent,
                this.hoveredWeaponCore,
                runeResonating,
                resonanceAccent,
                weaponPulse);

        // Drawn after the core so the archive and its tooltip sit above it.
        this.drawInheritanceArchive(guiGraphics, data, mouseX, mouseY);
    }

    private boolean isInsideOpenSkillNode(double mouseX, double mouseY, int index, int count,
            SkillData skill) {
        // Only the index and scroll decide hits; count and skill are passed but not consulted.
        return WeaponSkillTabletRenderer.isInsideSkill(
                mouseX, mouseY, this.panelLeft, this.panelTop, index, this.skillTabletScrollOffset);
    }

    private boolean isInsideOpenGrowthPlus(double mouseX, double mouseY, int index) {
        return WeaponSkillStoneRenderer.isInsideGrowthPlus(
                mouseX, mouseY, this.panelLeft, this.panelTop, index);
    }

    private int[] getCachedSkillRuneVariants(List<SkillData> skills) {
        // Builds a list-hash-style signature from the ids in order, with null ids counting as 0.
        // The variants are rebuilt only when the length or the signature changes, so reordering
        // skills also triggers a rebuild.
        int signature = 1;
        for (SkillData skill : skills) {
            String id = skill == null ? null : skill.getId();
            signature = 31 * signature + (id == null ? 0 : id.hashCode());
        }
        if (this.cachedRuneVariants.length != skills.size() || this.cachedRuneVariantSignature != signature) {
            this.cachedRuneVariantSignature = signature;
            this.cachedRuneVariants = buildSkillRuneVariants(skills);
        }
        return this.cachedRuneVariants;
    }

    private int symmetricPixelRound(double value) {
        if (value >= 0.0) {
            return (int) Math.floor(value + 0.5);
        }
        return -(int) Math.floor(-value + 0.5);
    }

    private int[] getSymmetricMatrixPoint(int centerX, int centerY, int index, int count, double radius) {
        if (count <= 0) {
            return new int[] {centerX, centerY};
        }
        int normalizedIndex = Math.floorMod(index, count);
        if (count % 2 == 0 && normalizedIndex >= count / 2) {
            int[] opposite = getSymmetricMatrixPoint(
                    centerX,
                    centerY,
                    normalizedIndex - count / 2,
                    count,
                    radius);
            return new int[] {
                    centerX - (opposite[0] - centerX),
                    centerY - (opposite[1] - centerY)
            };
        }
        double angle = -Math.PI / 2.0 + normalizedIndex * (Math.PI * 2.0 / count);
        int offsetX = symmetricPixelRound(Math.cos(angle) * radius);
        int offsetY = symmetricPixelRound(Math.sin(angle) * radius);
        return new int[] {centerX + offsetX, centerY + offsetY};
    }

    private int[][] getCachedCirclePoints(int radius, int segments) {
        int safeSegments = Math.max(16, segments);
        int key = radius * 1000 + safeSegments;
        int[][] cached = CIRCLE_POINT_CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        int[][] created = new int[safeSegments][2];
        for (int i = 0; i < safeSegments; i++) {
            double angle = i * (Math.PI * 2.0 / safeSegments);
            created[i][0] = (int) Math.round(Math.cos(angle) * radius);
            created[i][1] = (int) Math.round(Math.sin(angle) * radius);
        }
        CIRCLE_POINT_CACHE.put(key, created);
        return created;
    }

    /**
     * Returns the weapon's skills sorted by required mastery, cached per WeaponData instance.
     */
    private List<SkillData> getSkillsSortedByRequiredMastery(WeaponData data) {
        // The cache is keyed on WeaponData identity. getRenderWeaponData hands out a new instance
        // when it refetches, and the input handlers fetch their own, so either one causes a
        // re-sort. List.sort is stable, so skills with equal required mastery keep their order
        // from getSkills.
        if (data == null) return java.util.List.of();
        if (this.sortedData == data) return this.sortedSkillCache;

        List<SkillData> sortedSkills = new ArrayList<>(data.getSkills());
        sortedSkills.sort(Comparator.comparingInt(SkillData::getRequiredMastery));
        this.sortedData = data;
        this.sortedSkillCache = sortedSkills;
        return sortedSkills;
    }

    private WeaponData sortedData;
    private List<SkillData> sortedSkillCache = java.util.List.of();

    /**
     * Fills a rectangle with corners cut by 2 and 1 units on the top and bottom rows. At 4 or
     * fewer units in either dimension it falls back to a plain rectangle.
     */
    private void drawSkillBeveledFill(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        if (width <= 4 || height <= 4) {
            guiGraphics.m_280509_(x, y, x + width, y + height, color);
            return;
        }
        guiGraphics.m_280509_(x + 2, y, x + width - 2, y + 1, color);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + 2, color);
        guiGraphics.m_280509_(x, y + 2, x + width, y + height - 2, color);
        guiGraphics.m_280509_(x + 1, y + height - 2, x + width - 1, y + height - 1, color);
        guiGraphics.m_280509_(x + 2, y + height - 1, x + width - 2, y + height, color);
    }

    /**
     * Outline matching drawSkillBeveledFill's cut corners, with single diagonal pixels at each
     * corner. Small sizes fall back to a square border.
     */
    private void drawSkillBeveledBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        if (width <= 4 || height <= 4) {
            drawBorder(guiGraphics, x, y, width, height, color);
            return;
        }
        guiGraphics.m_280509_(x + 2, y, x + width - 2, y + 1, color);
        guiGraphics.m_280509_(x + 1, y + 1, x + 2, y + 2, color);
        guiGraphics.m_280509_(x + width - 2, y + 1, x + width - 1, y + 2, color);
        guiGraphics.m_280509_(x, y + 2, x + 1, y + height - 2, color);
        guiGraphics.m_280509_(x + width - 1, y + 2, x + width, y + height - 2, color);
        guiGraphics.m_280509_(x + 1, y + height - 2, x + 2, y + height - 1, color);
        guiGraphics.m_280509_(x + width - 2, y + height - 2, x + width - 1, y + height - 1, color);
        guiGraphics.m_280509_(x + 2, y + height - 1, x + width - 2, y + height, color);
    }

    private void updateSkillUnlockEffects(List<SkillData> skills) {
        // Uses the frame clock when one has been taken, otherwise the wall clock.
        long now = this.renderNowMs > 0L ? this.renderNowMs : System.currentTimeMillis();
        // The first frame only records what is already unlocked and returns, so opening the screen
        // plays no animations for existing unlocks.
        if (!this.skillUnlockStateInitialized) {
            for (SkillData skill : skills) {
                if (skill.isUnlocked()) {
                    this.knownUnlockedSkillIds.add(skill.getId());
                }
            }
            this.skillUnlockStateInitialized = true;
            return;
        }

        for (SkillData skill : skills) {
            String skillId = skill.getId();
            // A skill seen unlocked for the first time gets an animation start; the set keeps it
            // from starting again while the screen stays open.
            if (skill.isUnlocked() && !this.knownUnlockedSkillIds.contains(skillId)) {
                this.knownUnlockedSkillIds.add(skillId);
                this.skillUnlockEffectStarts.put(skillId, now);
            }
        }
        // Entries past the effect length are removed, which lets progress lookups return -1
        // without keeping stale keys.
        this.skillUnlockEffectStarts.entrySet().removeIf(entry ->
                now - entry.getValue() > SKILL_UNLOCK_EFFECT_TIME_MS);
    }

    /**
     * Returns the animation progress from 0 to 1, or -1 when there is no entry or the elapsed time
     * is out of range. Example: 550 ms into 1100 gives 0.5.
     */
    private float getSkillUnlockEffectProgress(String skillId) {
        Long start = this.skillUnlockEffectStarts.get(skillId);
        if (start == null) {
            return -1f;
        }
        long now = this.renderNowMs > 0L ? this.renderNowMs : System.currentTimeMillis();
        long elapsed = now - start;
        if (elapsed < 0L || elapsed > SKILL_UNLOCK_EFFECT_TIME_MS) {
            return -1f;
        }
        return Math.max(0f, Math.min(1f, elapsed / (float) SKILL_UNLOCK_EFFECT_TIME_MS));
    }

    /**
     * Replaces the alpha byte and keeps the RGB. Example: withAlpha(0xFF35E9FF, 210) gives
     * 0xD235E9FF. Alpha values outside 0..255 are clamped.
     */
    private int withAlpha(int color, int alpha) {
        int safeAlpha = Math.max(0, Math.min(255, alpha));
        return (safeAlpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Draws the hovered skill's detail panel above or below its row in the skill tablet.
     */
    private void drawSkillDescriptionTooltip(GuiGraphics guiGraphics, SkillData skill, int mouseX, int mouseY) {
        if (skill == null || skill.isLocked()) return;

        // Text-heavy UI needs to render above the animated rune slate and magic effects.
        PoseStack tooltipPose = guiGraphics.m_280168_();
        tooltipPose.m_85836_();
        // Depth testing is turned off and the pose raised to z 1000 so the panel draws over the
        // rune effects; both are restored at the end in reverse.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        tooltipPose.m_252880_(0f, 0f, 1000f);

        String description = skill.getDescription();
        if (description == null) description = "";

        // The panel spans the tablet row width, stopping 3 units before the row's right edge; the
        // width is kept at least 1.
        int corridorLeft = WeaponSkillTabletRenderer.getRowLeft(this.panelLeft);
        int corridorRight = WeaponSkillTabletRenderer.getRowRight(this.panelLeft) - 3;
        int panelWidth = Math.max(1, corridorRight - corridorLeft);
        int detailX = corridorLeft;

        final int padding = 6;
        final float titleScale = 0.76f;
        final float stateScale = 0.50f;
        final float descriptionScale = 0.58f;
        final float footerScale = 0.50f;
        int innerWidth = panelWidth - padding * 2;
        // The description is drawn at 0.58 scale, so it wraps at innerWidth / 0.58 in unscaled
        // font units to fill innerWidth on screen. Example: innerWidth 200 wraps at 345.
        int descriptionWrapWidth = Math.max(40, Math.round(innerWidth / descriptionScale));
        List<FormattedCharSequence> allDescriptionLines =
                this.f_96547_.m_92923_(Component.m_237113_(description), descriptionWrapWidth);
        // At most four description lines, later reduced further to fit the space beside the row.
        int descriptionLineCount = Math.min(4, allDescriptionLines.size());
        int scaledDescriptionLineHeight = Math.max(6, Math.round((this.f_96547_.f_92710_ + 2) * descriptionScale));
        int titleAreaHeight = 23;
        int footerAreaHeight = 12;
        int detailHeight = padding + titleAreaHeight + descriptionLineCount * scaledDescriptionLineHeight + footerAreaHeight + 6;

        int viewportTop = WeaponSkillTabletRenderer.getViewportTop(this.panelTop) + 2;
        int viewportBottom = WeaponSkillTabletRenderer.getViewportBottom(this.panelTop) - 3;
        int aboveRoom = this.hoveredSkillRowTop - 4 - viewportTop;
        // The 34 here is the assumed row height, with a 4-unit gap on each side. The panel goes
        // below the row when the space there is at least as large as the space above.
        int belowStart = this.hoveredSkillRowTop + 34 + 4;
        int belowRoom = viewportBottom - belowStart;
        boolean below = belowRoom >= aboveRoom;
        int availableHeight = Math.max(aboveRoom, belowRoom);
        int fixedHeight = padding + titleAreaHeight + footerAreaHeight + 6;
        // Fixed parts take 6 + 23 + 12 + 6 = 47. Example: if f_92710_ is 9, lines are round(11 ×
        // 0.58) = 6 units, and 80 units of room allow (80 - 47) / 6 = 5, so 4 lines remain.
        descriptionLineCount = Math.min(descriptionLineCount,
                Math.max(0, (availableHeight - fixedHeight) / scaledDescriptionLineHeight));
        detailHeight = fixedHeight + descriptionLineCount * scaledDescriptionLineHeight;
        // When placed above, the panel's bottom edge sits 4 units over the row top.
        int detailY = below
                ? belowStart
                : this.hoveredSkillRowTop - 4 - detailHeight;

        int accentColor = skill.isLocked() ? COLOR_LOCKED : skill.getAccentColor();
        guiGraphics.m_280509_(detailX + 2, detailY + 2,
                detailX + panelWidth + 2, detailY + detailHeight + 2, 0x56000000);
        guiGraphics.m_280509_(detailX, detailY,
                detailX + panelWidth, detailY + detailHeight, 0xFF202324);
        int neutralBorder = 0x76535B5E;
        guiGraphics.m_280509_(detailX + 3, detailY, detailX + panelWidth - 3, detailY + 1, neutralBorder);
        guiGraphics.m_280509_(detailX + 3, detailY + detailHeight - 1,
                detailX + panelWidth - 3, detailY + detailHeight, 0x55414749);
        guiGraphics.m_280509_(detailX + 2, detailY + 5,
                detailX + 4, detailY + detailHeight - 5, withAlpha(accentColor, 185));

        int contentX = detailX + padding;
        int titleY = detailY + padding;
        PoseStack pose = guiGraphics.m_280168_();
        UiText.drawBounded(
                guiGraphics,
                this.f_96547_,
                skill.getName(),
                contentX,
                titleY,
                innerWidth,
                COLOR_TEXT,
                titleScale,
                false);

        String stateText = skill.isLocked()
                ? UiText.tr("ui.resonantedge.label.sealed")
                : skill.isUnlocked()
                        ? UiText.tr("ui.resonantedge.label.active")
                        : UiText.tr("ui.resonantedge.label.available");
        int stateColor = skill.isLocked() ? COLOR_LOCKED : withAlpha(accentColor, 225);
        int stateWidth = Math.round(this.f_96547_.m_92895_(stateText) * stateScale);
        pose.m_85836_();
        // The state text is right-aligned by subtracting its scaled width before scaling, because
        // the translate happens in unscaled units.
        pose.m_252880_(detailX + panelWidth - padding - stateWidth, titleY + 11, 0f);
        pose.m_85841_(stateScale, stateScale, 1f);
        guiGraphics.m_280056_(this.f_96547_, stateText, 0, 0, stateColor, false);
        pose.m_85849_();

        int dividerY = detailY + padding + titleAreaHeight - 3;
        guiGraphics.m_280509_(detailX + padding, dividerY,
                detailX + panelWidth - padding, dividerY + 1, 0x4E4B5052);

        int textY = detailY + padding + titleAreaHeight;
        // Each line gets its own push, translate and scale, so line spacing stays in unscaled
        // units while the glyphs shrink.
        for (int i = 0; i < descriptionLineCount; i++) {
            pose.m_85836_();
            pose.m_252880_(contentX, textY + i * scaledDescriptionLineHeight, 0f);
            pose.m_85841_(descriptionScale, descriptionScale, 1f);
            guiGraphics.m_280649_(this.f_96547_, allDescriptionLines.get(i), 0, 0,
                    skill.isLocked() ? COLOR_LOCKED : COLOR_TEXT_SECONDARY, false);
            pose.m_85849_();
        }

        int footerY = textY + descriptionLineCount * scaledDescriptionLineHeight + 3;
        // The footer shows required mastery and skill point cost, for example "M3  /  2 SP".
        String requirementText = "M" + skill.getRequiredMastery()
                + "  /  " + skill.getRequiredSkillPoints() + " SP";
        pose.m_85836_();
        pose.m_252880_(contentX, footerY, 0f);
        pose.m_85841_(footerScale, footerScale, 1f);
        guiGraphics.m_280056_(this.f_96547_, requirementText, 0, 0, COLOR_TEXT_DARK, false);
        pose.m_85849_();

        // Restores the render state in the reverse order it was changed, then pops the raised
        // pose.
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
        tooltipPose.m_85849_();
    }

    private void drawClosePlate(GuiGraphics guiGraphics) {
        int centerX = this.f_96543_ / 2;
        // The translatable key receives the display value of WeaponKeys.SCREEN.m_90863_() as its
        // argument, so the hint follows the configured key.
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237110_("ui.resonantedge.label.p_close", com.example.resonantedge.weapon.client.WeaponKeys.SCREEN.m_90863_()),
                centerX,
                this.panelTop + PANEL_HEIGHT - 13,
                COLOR_TEXT_DARK);
    }

    /**
     * Four 1-unit edges inside the rectangle, with the corners drawn twice.
     */
    private void drawBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.m_280509_(x, y, x + width, y + 1, color);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        guiGraphics.m_280509_(x, y, x + 1, y + height, color);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    // Only records without a parent are shown directly in the archive.
    private List<WeaponData.InheritanceRecord> directInheritance(WeaponData data) {
        // The cache is keyed on WeaponData identity, so a new data instance rebuilds the filtered
        // list. The list keeps history order, with the newest record last, which the archive pages
        // read from the end.
        if (this.ancestryData != data) {
            this.ancestryCache = data.getInheritanceHistory().stream()
                    .filter(r -> r.getParentIndex() < 0)
                    .toList();
            this.ancestryData = data;
        }
        return this.ancestryCache;
    }

    private static long inheritanceRuneAppearance(
            WeaponData.InheritanceRecord record,
            int mote,
            long cycle) {
        // Mixes the cycle, the mote number and the source type's hash into a seed. The same
        // record, mote and cycle always produce the same rune, and the look changes only when the
        // cycle advances.
        long seed = cycle * 6364136223846793005L
                + mote * 1442695040888963407L
                + record.getSourceWeaponType().hashCode();
        seed = (seed ^ (seed >>> 33)) * -49064778989728563L;
        seed ^= seed >>> 33;

        // Picks one of size + 3 choices. Choices 0, 1 and 2 are fixed runes coloured like the
        // attack, durability and skill-power stones; choice 3 and above name an inherited skill at
        // index choice - 3. An unknown skill id keeps variant 0 and blue.
        int choice = (int) Math.floorMod(seed, (long) record.getInheritedSkills().size() + 3L);
        int variant = choice == 1 ? 7 : choice == 2 ? 13 : 0;
        int color = choice == 1 ? COLOR_DURABILITY : choice == 2 ? COLOR_SKILL_POWER : COLOR_BLUE;
        if (choice >= 3) {
            SkillData skill = SkillManager.getSkillDefinition(
                    record.getInheritedSkills().get(choice - 3));
            if (skill != null) {
                variant = WeaponSkillTabletRenderer.getDisplayedSkillRuneVariant(skill);
                color = skill.getAccentColor();
            }
        }
        // Packs the variant into the high 32 bits and the ARGB colour into the low 32; the caller
        // splits them with >>> 32 and a 24-bit mask.
        return ((long) variant << 32) | (color & 0xFFFFFFFFL);
    }

    private void drawInheritanceArchive(GuiGraphics g, WeaponData data, int mx, int my) {
        List<WeaponData.InheritanceRecord> history = directInheritance(data);
        if (history.isEmpty()) return;
        int x = this.panelLeft + 130, y = this.panelTop + 182;
        int pages = (history.size() + 1) / 2;
        // Folds the page index into range each frame, since the history may have shrunk since the
        // last click.
        this.inheritanceRecordIndex = Math.floorMod(this.inheritanceRecordIndex, pages);
        int navigationY = this.panelTop + 264;
        // Draws the lineage button, whose bounds must match the hit box in the click handler: 108
        // by 16 at x + 4.
        WeaponArchivePanel.row(
                g,
                x + 4,
                navigationY,
                108,
                16,
                mx >= x + 4 && mx < x + 112 && my >= navigationY && my < navigationY + 16);
        UiText.drawBounded(
                g,
                this.f_96547_,
                UiText.tr("ui.resonantedge.lineage.open"),
                x + 9,
                navigationY + 5,
                98,
                0xFFD5C8E0,
                0.65F,
                false);
        if (pages > 1) {
            g.m_280056_(this.f_96547_, "<", x + 124, navigationY + 5, 0xFFDDD3E8, false);
            g.m_280056_(this.f_96547_, ">", x + 142, navigationY + 5, 0xFFDDD3E8, false);
        }
        List<Component> tooltip = null;
        for (int i = 0; i < 2; i++) {
            // Pages count back from the newest record. Example: with 5 records, page 1 shows
            // indices 2 and 1, and page 2 shows index 0 and then stops at -1.
            int index = history.size() - 1 - (this.inheritanceRecordIndex * 2 + i);
            if (index < 0) break;
            WeaponData.InheritanceRecord record = history.get(index);
            String type = record.getSourceWeaponType().toLowerCase(java.util.Locale.ROOT);
            // Resolves the record's source type to an item, adding the "minecraft:" namespace when
            // none is given. The result is cached per lowercase type for the life of the screen,
            // and an id that m_135820_ cannot resolve caches an empty stack.
            ItemStack source = this.ancestryItems.computeIfAbsent(type, key -> {
                net.minecraft.resources.ResourceLocation id =
                        net.minecraft.resources.ResourceLocation.m_135820_(
                                key.contains(":") ? key : "minecraft:" + key);
                return id == null
                        ? ItemStack.f_41583_
                        : new ItemStack(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(id));
            });
            int cx = x + 36 + i * 79;
            int cy = y + 35;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 140.0F);
            g.m_280168_().m_85841_(2.25F, 2.25F, 2.25F);
            // Tints the item icon while it is drawn at 2.25 scale, then resets the shader colour
            // to white so later drawing is unaffected.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.68F, 0.73F, 0.77F, 1F);
            if (!source.m_41619_()) g.m_280480_(source, -8, -8);
            g.m_280262_(); com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            g.m_280168_().m_85849_();
            // An empty stack falls back to the raw type string for the caption.
            String name = source.m_41619_()
                    ? record.getSourceWeaponType() : source.m_41786_().getString();
            WeaponArchivePanel.row(g, cx - 35, y + 55, 70, 22, false);
            drawArchiveCaption(g, name, cx, y + 59, 0xFFD4CEDB);
            drawArchiveCaption(g, "Lv. " + record.getSourceMasteryLevel(), cx, y + 68, 0xFFA59CAB);
            // Two motes per record travel from the card to the core at panelTop + 149 in a loop of
            // about 4.5 seconds. They are offset by half a loop from each other and by 0.1 between
            // cards.
            double clock = net.minecraft.Util.m_137550_() / 1000.0;
            g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0,0,160);
            for (int n = 0; n < 2; n++) {
                // The fraction of travel is the position along the path, and its whole part is the
                // lap count that reseeds the rune's appearance.
                double travel = clock * .22 + n * .5 + i * .1;
                double t = travel % 1.0;
                // A sine bulge of 9 units curves the left card's motes one way and the right
                // card's the other. The alpha follows the same sine, peaking at 105 mid-path and
                // fading to 0 at both ends.
                double px = cx + (this.panelLeft + OPEN_CORE_X_OFFSET - cx) * t
                        + Math.sin(t * Math.PI) * (i == 0 ? 9 : -9);
                double py = cy - 8 + (this.panelTop + 149 - cy) * t;
                int alpha = (int)(105 * Math.sin(t * Math.PI));
                long appearance = inheritanceRuneAppearance(
                        record,
                        n,
                        (long) Math.floor(travel));
                g.m_280168_().m_85836_(); g.m_280168_().m_85837_(px,py,0);
                g.m_280168_().m_85841_(.6F,.6F,1);
                String[] glyph = WeaponRuneAlphabet.get((int) (appearance >>> 32));
                int tint = (alpha << 24) | ((int) appearance & 0x00FFFFFF);
                // Each '#' in the glyph rows becomes one pixel, shifted by (-2, -3) so the glyph
                // centres on the mote position at 0.6 scale.
                for (int row = 0; row < glyph.length; row++) {
                    for (int col = 0; col < glyph[row].length(); col++) {
                        if (glyph[row].charAt(col) == '#') {
                            g.m_280509_(col-2,row-3,col-1,row-2,tint);
                        }
                    }
                }
                g.m_280168_().m_85849_();
            }
            g.m_280168_().m_85849_();
            // Hover over a card covers its 70-unit width from y + 17 to y + 77. The tooltip is
            // drawn after both cards so it is not covered by the second one.
            if (mx >= cx - 35 && mx < cx + 35 && my >= y + 17 && my < y + 77) {
                tooltip = com.example.resonantedge.weapon.client.InheritanceTooltip.lines(record);
            }
        }
        if (tooltip != null) {
            // Pushed to z 1000 so the tooltip covers the scaled item icons and motes drawn at z
            // 140 to 160.
            g.m_280262_(); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0,0,1000);
            g.m_280666_(this.f_96547_, tooltip, mx, my);
            g.m_280262_(); g.m_280168_().m_85849_();
        }
    }
    private void drawArchiveCaption(GuiGraphics g, String text, int centerX, int y, int color) {
        float scale = 0.65F;
        // The caption is drawn at 0.65 scale, so a 62-unit limit on screen allows (int)(62 / 0.65)
        // = 95 unscaled units, and longer text is cut to make room for "...".
        int maxWidth = (int) (62F / scale);
        String label = this.f_96547_.m_92895_(text) <= maxWidth ? text
                : this.f_96547_.m_92834_(text, maxWidth - this.f_96547_.m_92895_("...")) + "...";
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centerX, y, 42);
        g.m_280168_().m_85841_(scale, scale, 1);
        // Centred by shifting left by half the unscaled width inside the scaled pose.
        g.m_280056_(this.f_96547_, label, -this.f_96547_.m_92895_(label) / 2, 0, color, false);
        g.m_280168_().m_85849_();
    }
}
