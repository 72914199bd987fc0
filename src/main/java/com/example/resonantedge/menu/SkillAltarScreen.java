/*
 * Client screen for an altar workbench that has two modes. In normal mode it draws the altar
 * layout: offering sockets, light grooves, unlock-material hints, the target or re-engrave panel
 * and the engrave button. Clicks are forwarded as container button ids. A matching call to
 * beginServerEngraving switches to engraving mode. There, left-button drags carve into a 116×116
 * visit grid that EngravingScore rates against a fixed rune pattern. Appraise starts a timed
 * animation that sends the grid once in an EngravingTracePacket at 3250 ms and ends the session at
 * 3400 ms. Rendering also advances time-based state such as appraisal, chips and insertion sparks.
 */
package com.example.resonantedge.menu;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.block.SkillAltarBlockEntity;
import com.example.resonantedge.client.UiText;
import com.example.resonantedge.client.gui.AltarWorkbenchStyle;
import com.example.resonantedge.weapon.client.SkillIconTextures;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.EngravingTracePacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.AltarUnlockRecipe;
import com.example.resonantedge.weapon.skill.SkillData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Engraving state lives in fields set by startEngraving and cleared by resetEngraving. Every input
 * and render override checks engravingMode first, so both modes share one screen instance.
 */
public class SkillAltarScreen extends AbstractContainerScreen<SkillAltarMenu> {
    /**
     * Tiled over the carving canvas instead of the stone pattern when slot 1 holds a netherite or
     * nether blank rune.
     */
    private static final ResourceLocation NETHERRACK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/netherrack.png");
    /**
     * Assigned to f_97726_ and f_97727_ in the constructor; both modes lay out against this
     * 320×236 frame.
     */
    private static final int GUI_WIDTH = 320;
    private static final int GUI_HEIGHT = 236;
    /**
     * Zero, so getEngraveOuterLeft equals f_97735_ and the canvas starts 30 px into the frame.
     */
    private static final int SIDE_UI_EXTENSION = 0;

    /**
     * Hit rectangle for the engrave button in m_6375_; the background method draws the button with
     * the same numbers written as literals, so a move needs both places changed.
     */
    private static final int CRAFT_BUTTON_X = 216;
    private static final int CRAFT_BUTTON_Y = 114;
    private static final int CRAFT_BUTTON_WIDTH = 90;
    private static final int CRAFT_BUTTON_HEIGHT = 18;

    /**
     * Side of the square carving grid; engravingVisits and engravingGuideDistance both hold 116 ×
     * 116 = 13456 cells indexed y * 116 + x.
     */
    private static final int ENGRAVE_CANVAS_SIZE = 116;
    private static final int ENGRAVE_CANVAS_OFFSET_X = 30;
    private static final int ENGRAVE_CANVAS_OFFSET_Y = 54;
    /**
     * A carved pixel within 3 px of the nearest rune segment counts as on the guide: it gets the
     * higher scrape pitch, fewer chips, a groove look and the accent glow.
     */
    private static final int ENGRAVE_GUIDE_TOLERANCE = 3;
    private static final int ENGRAVE_FINISH_BUTTON_WIDTH = 120;
    private static final int ENGRAVE_BUTTON_HEIGHT = 18;
    /**
     * Appraisal timeline measured from finishEngraving: quality is revealed at 2100 ms, the trace
     * packet is sent at 3250 ms and the session is marked finished at 3400 ms.
     */
    private static final long APPRAISAL_TOTAL_TIME_MS = 3400L;
    private static final long APPRAISAL_QUALITY_REVEAL_MS = 2100L;
    private static final long APPRAISAL_COMMIT_MS = 3250L;

    /**
     * Shared with EngravingScore so the guide drawn here and the grid being scored use the same
     * shapes; each segment row is read as {x1, y1, x2, y2} in canvas pixels.
     */
    private static final int[][][] ENGRAVING_RUNE_PATTERNS = EngravingScore.ENGRAVING_RUNE_PATTERNS;

    /**
     * Ignored unless containerId matches f_97732_.f_38840_, no engraving is running, and pattern
     * is a valid index. The session and variant are stored before the altar check, so with a null
     * altar they are kept but engraving mode is not entered.
     */
    public void beginServerEngraving(int containerId, UUID session, int pattern) {
        if (f_97732_.f_38840_ == containerId && !engravingMode && pattern >= 0
                && pattern < ENGRAVING_RUNE_PATTERNS.length) {
            engravingSession = session;
            engravingRuneVariant = pattern;
            if (f_97732_.getAltar() != null) {
                startEngraving(f_97732_.getAltar().findTargetSkill());
            }
        }
    }

    /**
     * Once set by startEngraving, it routes rendering, mouse, key and close handling to the
     * engraving paths.
     */
    private boolean engravingMode = false;
    /** Which rune shape this session carves (0..N-1, see ENGRAVING_RUNE_PATTERNS). */
    private int engravingRuneVariant = 0;
    /**
     * Used only for chip angle, speed and lifetime, so it has no effect on scoring.
     */
    private final Random engravingRandom = new Random();
    private boolean engravingDrawing = false;
    private boolean engravingFinished = false;
    private boolean engravingAppraising = false;
    /**
     * -1 means no appraisal has started, and getAppraisalElapsedMs then reports 0.
     */
    private long engravingAppraisalStartMs = -1L;
    /**
     * Sent back with the trace packet; while null, commitEngravingResultToServer sends nothing.
     */
    private UUID engravingSession;
    /**
     * Set before the network call so the packet goes out at most once per appraisal even though
     * the check runs every frame.
     */
    private boolean engravingResultCommitSent = false;
    /**
     * NaN marks "no previous point", so the next event starts a fresh stroke instead of being
     * joined by a line to an old one.
     */
    private double engravingLastX = Double.NaN;
    private double engravingLastY = Double.NaN;

    /**
     * Unit vector (1/√2, 1/√2) pointing down-right; it is the resting tool direction and the
     * fallback when a direction has no length.
     */
    private double engravingToolDirX = 0.70710678;
    private double engravingToolDirY = 0.70710678;
    private double engravingToolTrailX = Double.NaN;
    private double engravingToolTrailY = Double.NaN;
    /**
     * Integer.MIN_VALUE can never be a canvas pixel, so the first marked pixel of a stroke always
     * passes the duplicate check.
     */
    private int engravingLastMarkedPixelX = Integer.MIN_VALUE;
    private int engravingLastMarkedPixelY = Integer.MIN_VALUE;

    private boolean engravingNetheriteRune = false;
    /**
     * Replaced by the skill's accent colour in startEngraving; it tints the guide halo, the glow
     * of carved marks and the appraisal effects.
     */
    private int engravingAccent = 0xFFA579C2;
    private String engravingSkillName = "";
    private String engravingSkillId = "";
    private ResourceLocation engravingSkillIcon = null;
    /**
     * Render list of marked pixels in carving order, trimmed to 3500 entries; scoring reads
     * engravingVisits instead, so trimming does not change the score.
     */
    private final List<EngravingPoint> engravingPoints = new ArrayList<>();
    private final List<RuneSegment> engravingSegments = new ArrayList<>();
    private final List<EngravingChip> engravingChips = new ArrayList<>();
    private int engravingChipSpawnCounter = 0;
    /**
     * Per-pixel visit counters, saturating at 127 and read back with & 0xFF; this array is what
     * gets scored and what is cloned into the packet.
     */
    private final byte[] engravingVisits = new byte[ENGRAVE_CANVAS_SIZE * ENGRAVE_CANVAS_SIZE];
    private int engravingTotalMarks = 0;
    private int engravingAccuracy = 0;
    private int engravingCompletion = 0;
    /**
     * Starts at 100 and the other metrics at 0 until the first updateEngravingScores call replaces
     * them.
     */
    private int engravingCleanliness = 100;
    private int engravingScore = 0;
    /**
     * Drives the finish pitch, the number of binding motes and the meter fill in fifths.
     */
    private int engravingQuality = 1;

    // Runecrafted altar palette
    private static final int COLOR_TEXT_MUTED = 0xFFADB1B7;
    private static final int COLOR_PURPLE = 0xFFA579C2;
    private static final int COLOR_STONE_LIGHT = 0xFF6A6D72;
    private static final int COLOR_STONE_MID = 0xFF44474B;
    private static final int COLOR_STONE_DARK = 0xFF17181A;
    private static final int COLOR_STONE_CRACK = 0xFF35373A;
    private static final int COLOR_ALTAR_METAL_DARK = 0xFF25272A;

    /**
     * Only sets the frame size; slot positions come from the menu.
     */
    public SkillAltarScreen(SkillAltarMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
    }

    /**
     * Returns null for indices outside f_97732_.f_38839_ instead of throwing, so the insertion
     * tracker can run against a menu with fewer than three slots.
     */
    private Slot getMenuSlotOrNull(int index) {
        return index < 0 || index >= f_97732_.f_38839_.size() ? null : f_97732_.f_38839_.get(index);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // ready comes from canEngrave and only affects looks here (the status text and the
        // button's enabled style); the click check in m_6375_ asks the altar again.
        int x = f_97735_, y = f_97736_; SkillAltarBlockEntity altar = f_97732_.getAltar(); SkillData skill = altar == null ? null : altar.findTargetSkill(); boolean ready = altar != null && altar.canEngrave();
        AltarWorkbenchStyle.slab(g, x, y, f_97726_, f_97727_);
        g.m_280509_(x + 70, y + 7, x + 250, y + 22, 0xFF292830); g.m_280509_(x + 72, y + 8, x + 248, y + 21, 0xFF35343E);
        g.m_280509_(x + 77, y + 7, x + 243, y + 8, 0xFF68616F); g.m_280509_(x + 77, y + 21, x + 243, y + 22, 0xFF524B5B);
        label(g, UiText.tr("ui.resonantedge.skill_altar"), x + 72, y + 10, 176, 1.0F, true, 0xFFE2DDCF);
        AltarWorkbenchStyle.wave(g, x + 30, y + 11, 0xFF8B749D); AltarWorkbenchStyle.wave(g, x + 266, y + 11, 0xFF8B749D);
        AltarWorkbenchStyle.inset(g, x + 9, y + 30, 197, 106); AltarWorkbenchStyle.inset(g, x + 212, y + 30, 99, 106);
        drawRitualSurface(g, x, y, ready);
        // Slots 0 to 2 are the altar inputs; slot 2 gets the small auxiliary socket, and
        // s.m_6657_() picks the lit or dim notch.
        for (int i = 0; i < 3; i++) { Slot s = f_97732_.f_38839_.get(i); drawOfferingSocket(g, x + s.f_40220_, y + s.f_40221_, i == 2, s.m_6657_()); }
        ritualLabel(g, UiText.tr("ui.resonantedge.weapon"), x + 52, y + 63, 40); ritualLabel(g, UiText.tr("ui.resonantedge.rune_slot"), x + 113, y + 37, 43); label(g, UiText.tr("ui.resonantedge.catalyst_slot"), x + 110, y + 87, 49, 0.65F, true, 0xFF88838F);
        ritualLabel(g, UiText.tr("ui.resonantedge.workbench." + altarMode()), x + 17, y + 34, 84); label(g, UiText.tr(ready ? "ui.resonantedge.workbench.ready" : "ui.resonantedge.workbench.waiting"), x + 20, y + 124, 175, 0.65F, true, ready ? 0xFFB79ACA : 0xFFA7A3AD);
        drawUnlockHints(g, unlockHints());
        drawTargetPanel(g, mouseX, mouseY, altar, skill);
        workButton(g, x + 216, y + 114, 90, UiText.tr("ui.resonantedge.engrave"), ready, isInside(mouseX, mouseY, x + 216, y + 114, 90, 18));
        label(g, UiText.tr("ui.resonantedge.inventory"), x + 79, y + 140, 162, 0.65F, true, 0xFFA7A3AD); AltarWorkbenchStyle.inset(g, x + 75, y + 148, 170, 81);
        // Every slot from index 3 on gets a plain bevelled frame; these are the inventory slots
        // laid out inside the inset drawn just before.
        for (int i = 3; i < f_97732_.f_38839_.size(); i++) { Slot s = f_97732_.f_38839_.get(i); int sx = x + s.f_40220_, sy = y + s.f_40221_; g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF48454F); g.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF25262D); g.m_280509_(sx, sy, sx + 16, sy + 1, 0xFF191B21); g.m_280509_(sx, sy + 1, sx + 1, sy + 16, 0xFF1E2027); g.m_280509_(sx, sy + 16, sx + 16, sy + 17, 0xFF635C6C); g.m_280509_(sx + 16, sy + 1, sx + 17, sy + 16, 0xFF514C5A); }
        // Active step is fixed at 0 in this mode; the engraving screen lights its own step bar.
        drawStageRail(g, x + 16, y + 158, 0); label(g, UiText.tr("ui.resonantedge.workbench.help"), x + 253, y + 155, 53, 0.65F, true, 0xFFA7A3AD);
    }

    /**
     * Tiles the 16×16 texture and cuts the last row and column short. For 116 px that is seven
     * full tiles plus a 4 px strip.
     */
    private void drawNetherrackTexture(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        for (int localY = 0; localY < height; localY += 16) {
            for (int localX = 0; localX < width; localX += 16) {
                int tileWidth = Math.min(16, width - localX);
                int tileHeight = Math.min(16, height - localY);
                guiGraphics.m_280163_(NETHERRACK_TEXTURE, x + localX, y + localY,
                        0f, 0f, tileWidth, tileHeight, 16, 16);
            }
        }
    }

    /**
     * Scatters short, faint strokes on an 8 px lattice; the shade and offsets come from a per-cell
     * value, so the pattern is fixed for a given variant with no randomness.
     */
    private void drawMinecraftStoneTexture(GuiGraphics guiGraphics, int x, int y, int width, int height, int variant) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int surfacePixelSize = 8;
        for (int localY = 0; localY < height; localY += surfacePixelSize) {
            for (int localX = 0; localX < width; localX += surfacePixelSize) {
                // & binds looser than +, so this is (col*11 + row*7 + variant) & 3. With variant
                // 7, cell (1,0) gives 18 & 3 = 2: the crack shade, shifted right by 1 and down by
                // 3.
                int pixelVariant = (localX / surfacePixelSize) * 11 + (localY / surfacePixelSize) * 7 + variant & 3;
                int px = x + localX + 1 + (pixelVariant & 1);
                int py = y + localY + 2 + (pixelVariant >> 1 & 1);
                // Stroke length is 2 or 3 px, shortened near the right edge; a zero or negative
                // result skips the stroke.
                int length = Math.min(2 + (pixelVariant & 1), width - localX - 1);
                int shade = switch (pixelVariant) {
                    case 0 -> COLOR_STONE_LIGHT;
                    case 1 -> COLOR_STONE_MID;
                    case 2 -> COLOR_STONE_CRACK;
                    default -> COLOR_ALTAR_METAL_DARK;
                };
                if (length > 0 && py < y + height) {
                    // The light shade is drawn at alpha 34 and the others at 25, so the strokes
                    // only tint the slab.
                    guiGraphics.m_280509_(px, py, Math.min(px + length, x + width), py + 1, withAlpha(shade, pixelVariant == 0 ? 34 : 25));
                }
                // 非常少量的深色颗粒，模拟 Minecraft 石头材质的粗糙感。
                if (pixelVariant == 3 && px + 1 < x + width && py + 2 < y + height) {
                    guiGraphics.m_280509_(px, py + 1, px + 1, py + 3, withAlpha(COLOR_STONE_DARK, 82));
                }
            }
        }
    }

    /**
     * Linear interpolation; progress 0 gives start and 1 gives end, and values outside that range
     * extrapolate.
     */
    private float lerp(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    /**
     * Half-open test: the right and bottom edges lie outside, so adjacent rectangles never both
     * claim a pixel.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Keeps the RGB of color and puts alpha, clamped to 0..255, in the top byte. A negative alpha
     * gives a fully transparent colour instead of wrapping.
     */
    private int withAlpha(int color, int alpha) {
        int clampedAlpha = Math.max(0, Math.min(255, alpha));
        return (clampedAlpha << 24) | (color & 0x00FFFFFF);
    }


    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /**
     * Plays the start sound even when skill is null but then returns without entering engraving
     * mode. Otherwise it records the rune material and skill visuals, resets all carving state and
     * builds the guide for engravingRuneVariant, which must already be set.
     */
    private void startEngraving(SkillData skill) {
        playAltarSound(SoundEvents.f_12490_.m_203334_(), 0.45F, 0.85F);
        if (skill == null) {
            return;
        }

        engravingMode = true;
        // Start time for the clamps that slide onto the canvas during the first 450 ms.
        workbenchOpenedMs = Util.m_137550_();
        SkillAltarBlockEntity altar = f_97732_.getAltar();
        engravingNetheriteRune = altar != null
                && (altar.m_8020_(1).m_150930_(ResonantEdge.NETHERITE_UNCARVED_RUNE.get())
                || altar.m_8020_(1).m_150930_(ResonantEdge.NETHER_BLANK_RUNE.get()));
        engravingDrawing = false;
        engravingFinished = false;
        engravingAppraising = false;
        engravingAppraisalStartMs = -1L;
        engravingResultCommitSent = false;
        engravingLastX = Double.NaN;
        engravingLastY = Double.NaN;
        engravingToolDirX = 0.70710678;
        engravingToolDirY = 0.70710678;
        engravingToolTrailX = Double.NaN;
        engravingToolTrailY = Double.NaN;
        engravingLastMarkedPixelX = Integer.MIN_VALUE;
        engravingLastMarkedPixelY = Integer.MIN_VALUE;
        engravingAccent = skill.getAccentColor();
        engravingSkillName = skill.getName();
        engravingSkillId = skill.getId();
        engravingSkillIcon = SkillIconTextures.get(skill.getId());
        // Must run before buildRandomRune: the reset leaves the segment list alone, and the build
        // replaces it.
        resetEngraving();
        buildRandomRune();
    }

    public boolean isEngravingMode() {
        return engravingMode;
    }

    /**
     * Clears carving progress, chips and stroke state but keeps the rune segments and distance
     * field, so the same guide stays in place.
     */
    private void resetEngraving() {
        engravingPoints.clear();
         engravingChips.clear();
        engravingChipSpawnCounter = 0;
        for (int i = 0; i < engravingVisits.length; i++) {
            engravingVisits[i] = 0;
        }
        engravingTotalMarks = 0;
        engravingAccuracy = 0;
        engravingCompletion = 0;
        engravingCleanliness = 100;
        engravingScore = 0;
        engravingQuality = 1;
        engravingDrawing = false;
        engravingFinished = false;
        engravingAppraising = false;
        engravingAppraisalStartMs = -1L;
        engravingResultCommitSent = false;
        engravingLastX = Double.NaN;
        engravingLastY = Double.NaN;
        engravingToolDirX = 0.70710678;
        engravingToolDirY = 0.70710678;
        engravingToolTrailX = Double.NaN;
        engravingToolTrailY = Double.NaN;
        engravingLastMarkedPixelX = Integer.MIN_VALUE;
        engravingLastMarkedPixelY = Integer.MIN_VALUE;
    }

    private static final long ENGRAVING_PULSE_PERIOD_MS = 3000L;
    private long engravingPulseStartedMs;
    // 符文参考线的距离场，用于绘制导线和判断刻痕是否落在符文上。
    private final float[] engravingGuideDistance = new float[ENGRAVE_CANVAS_SIZE * ENGRAVE_CANVAS_SIZE];
    /**
     * 0 means chips have not been stepped yet, and the first step then counts as one frame.
     */
    private long lastChipUpdateMs;
    /**
     * Earliest time the next scrape sound may start; together with the is-playing check it keeps
     * fast strokes from stacking sounds.
     */
    private long nextEngravingScrapeMs;
    private SoundInstance engravingScrapeSound;
    private int engravingSoundSequence;

    /**
     * Builds the segments from the pattern chosen by engravingRuneVariant, with no randomness, and
     * restarts the guide pulse. It then fills the distance field for all 13456 pixels.
     */
    private void buildRandomRune() {
        engravingSegments.clear();
        int[][] pattern = ENGRAVING_RUNE_PATTERNS[engravingRuneVariant];
        for (int[] segment : pattern) {
            addRuneSegment(segment[0], segment[1], segment[2], segment[3]);
        }
        engravingPulseStartedMs = Util.m_137550_();

        for (int y = 0; y < ENGRAVE_CANVAS_SIZE; y++) {
            for (int x = 0; x < ENGRAVE_CANVAS_SIZE; x++) {
                engravingGuideDistance[y * ENGRAVE_CANVAS_SIZE + x] = (float) getDistanceToRune(x, y);
            }
        }
    }

    private void addRuneSegment(int x1, int y1, int x2, int y2) {
        engravingSegments.add(new RuneSegment(x1, y1, x2, y2));
    }

    /**
     * Canvas geometry is derived from f_97735_ and f_97736_ on each call, so it follows the frame
     * when the screen is resized.
     */
    private int getEngraveOuterLeft() {
        return f_97735_ - SIDE_UI_EXTENSION;
    }

    private int getEngraveCanvasLeft() {
        return getEngraveOuterLeft() + ENGRAVE_CANVAS_OFFSET_X;
    }

    private int getEngraveCanvasTop() {
        return f_97736_ + ENGRAVE_CANVAS_OFFSET_Y;
    }

    /**
     * The appraise button sits at frame offset (176, 198) and is 120×18.
     */
    private int getEngraveFinishX() {
        return f_97735_ + 176;
    }

    private int getEngraveButtonY() {
        return f_97736_ + 198;
    }

    /**
     * Same half-open rule as isInside: local coordinates 0 to 115.999 are inside.
     */
    private boolean isInsideEngravingCanvas(double mouseX, double mouseY) {
        int x = getEngraveCanvasLeft();
        int y = getEngraveCanvasTop();
        return mouseX >= x && mouseX < x + ENGRAVE_CANVAS_SIZE
                && mouseY >= y && mouseY < y + ENGRAVE_CANVAS_SIZE;
    }

    /**
     * Models the tool as a tip at the mouse and a trailing end that follows with damping; the tool
     * points from the trail toward the mouse. The first call only seeds the trail 5 px behind the
     * tip along the current direction.
     */
    private void updateEngravingToolDirection(double mouseX, double mouseY) {
        if (Double.isNaN(engravingToolTrailX) || Double.isNaN(engravingToolTrailY)) {
            engravingToolTrailX = mouseX - engravingToolDirX * 5.0;
            engravingToolTrailY = mouseY - engravingToolDirY * 5.0;
            return;
        }

        double vx = mouseX - engravingToolTrailX;
        double vy = mouseY - engravingToolTrailY;
        double length = Math.sqrt(vx * vx + vy * vy);
        // Movements under 0.35 px leave the direction alone, so a resting hand does not make the
        // tool spin. Example: with direction (0.707, 0.707) and a target of (0.967, 0.253), the
        // blend gives (0.764, 0.607), normalised to about (0.783, 0.622).
        if (length > 0.35) {
            double targetX = vx / length;
            double targetY = vy / length;

            // 平滑朝向变化，持握武器前部时更像在刻刀的另一段上转动，而不是箭头硬转。
            double blend = 0.22;
            double smoothedX = engravingToolDirX * (1.0 - blend) + targetX * blend;
            double smoothedY = engravingToolDirY * (1.0 - blend) + targetY * blend;
            double smoothedLength = Math.sqrt(smoothedX * smoothedX + smoothedY * smoothedY);
            // Guards the normalisation when the old and new directions almost cancel out.
            if (smoothedLength > 0.001) {
                engravingToolDirX = smoothedX / smoothedLength;
                engravingToolDirY = smoothedY / smoothedLength;
            }
        }

        // 武器末端以阻尼跟随鼠标。向前猛推时它会轻微落后，手感不只是指针拖图标。
        double follow = 0.28;
        // The trail closes 28% of the gap on each drag event, so a fast push leaves it behind for
        // a few events.
        engravingToolTrailX += (mouseX - engravingToolTrailX) * follow;
        engravingToolTrailY += (mouseY - engravingToolTrailY) * follow;

        double trailDx = mouseX - engravingToolTrailX;
        double trailDy = mouseY - engravingToolTrailY;
        double trailDistance = Math.sqrt(trailDx * trailDx + trailDy * trailDy);
        double maxTrail = 7.0;
        // Caps the lag at 7 px by pulling the trail onto the circle around the mouse. Example: 10
        // px of lag becomes 7 px along the same line.
        if (trailDistance > maxTrail) {
            engravingToolTrailX = mouseX - trailDx / trailDistance * maxTrail;
            engravingToolTrailY = mouseY - trailDy / trailDistance * maxTrail;
        }
    }

    /**
     * Converts the event to canvas coordinates and joins it to the previous point with about one
     * sample per pixel. This keeps fast drags from leaving gaps between events.
     */
    private void engraveAtScreen(double mouseX, double mouseY) {
        if (!engravingMode || engravingFinished || !isInsideEngravingCanvas(mouseX, mouseY)) {
            return;
        }

        double localX = mouseX - getEngraveCanvasLeft();
        double localY = mouseY - getEngraveCanvasTop();

        if (!Double.isNaN(engravingLastX) && !Double.isNaN(engravingLastY)) {
            double dx = localX - engravingLastX;
            double dy = localY - engravingLastY;
            double distance = Math.sqrt(dx * dx + dy * dy);
            // Example: from (10,10) to (13,14) the distance is 5, so points are marked at t = 0.2,
            // 0.4 … 1.0; t = 0 is skipped because it was marked by the previous event.
            int steps = Math.max(1, (int) Math.ceil(distance));
            for (int i = 1; i <= steps; i++) {
                double t = i / (double) steps;
                markEngravingPoint(engravingLastX + dx * t, engravingLastY + dy * t);
            }
        } else {
            markEngravingPoint(localX, localY);
        }

        engravingLastX = localX;
        engravingLastY = localY;
        // Scores are recomputed after every drag event so the metrics update while carving.
        updateEngravingScores();
    }

    /**
     * Rounds to a pixel and ignores the outer 1 px border, so valid pixels run from 1 to 114. The
     * duplicate check only compares against the last marked pixel, so going back over a pixel
     * after leaving it counts again.
     */
    private void markEngravingPoint(double localX, double localY) {
        int x = (int) Math.round(localX);
        int y = (int) Math.round(localY);

        if (x < 1 || y < 1 || x >= ENGRAVE_CANVAS_SIZE - 1 || y >= ENGRAVE_CANVAS_SIZE - 1) {
            return;
        }

        // 削刻是累积动作：静止时鼠标每秒上千次事件并不会继续加深。
        // 只有穿越新像素中心时才记录一笔，既衰减刷分，也避免对同一点无限追加渲染对象。
        if (x == engravingLastMarkedPixelX && y == engravingLastMarkedPixelY) {
            return;
        }
        engravingLastMarkedPixelX = x;
        engravingLastMarkedPixelY = y;

        // Computed from the segments rather than engravingGuideDistance; the two agree because
        // both measure the same segments.
        double distance = getDistanceToRune(x, y);
        playEngravingContactSound(distance <= ENGRAVE_GUIDE_TOLERANCE);

        // 每点最多记 4 次：反复描边仍可返工，但无法通过原地不停点击把顽固区域刷到完美。
        int visitCount = Math.min(4, getVisitCount(x, y) + 1);
        engravingPoints.add(new EngravingPoint(x, y, distance, visitCount));
        // Drops the oldest point past 3500; the carved marks of very long sessions lose their
        // early damage details but keep their glow, which is drawn from the grid.
        if (engravingPoints.size() > 3500) {
            engravingPoints.remove(0);
        }

        markVisit(x, y);
        engravingChipSpawnCounter++;
        // One counter serves both cases: on the guide a single small chip spawns every 3rd marked
        // pixel, off the guide two larger chips spawn every 2nd.
        int chipInterval = distance <= ENGRAVE_GUIDE_TOLERANCE ? 3 : 2;
        if (engravingChipSpawnCounter >= chipInterval) {
            engravingChipSpawnCounter = 0;
            spawnEngravingChips(x, y, distance > ENGRAVE_GUIDE_TOLERANCE);
        }
    }

    /**
     * Masked with & 0xFF so a byte is read as 0..255; out-of-range coordinates count as unvisited.
     */
    private int getVisitCount(int x, int y) {
        if (x < 0 || y < 0 || x >= ENGRAVE_CANVAS_SIZE || y >= ENGRAVE_CANVAS_SIZE) {
            return 0;
        }
        return engravingVisits[y * ENGRAVE_CANVAS_SIZE + x] & 0xFF;
    }

    /**
     * Saturates each cell at 127, the largest positive byte, so the count never wraps negative;
     * engravingTotalMarks still grows on every in-range call.
     */
    private void markVisit(int x, int y) {
        if (x < 0 || y < 0 || x >= ENGRAVE_CANVAS_SIZE || y >= ENGRAVE_CANVAS_SIZE) {
            return;
        }

        int index = y * ENGRAVE_CANVAS_SIZE + x;
        if (engravingVisits[index] < 127) {
            engravingVisits[index]++;
        }
        engravingTotalMarks++;
    }

    private void updateEngravingScores() {
        // All five metrics come from the grid and the variant alone, so they depend on which
        // pixels were carved, not on drawing order.
        EngravingScore.Result result = EngravingScore.evaluate(engravingRuneVariant, engravingVisits);

        engravingAccuracy = result.accuracy();
        engravingCompletion = result.completion();
        engravingCleanliness = result.cleanliness();
        engravingScore = result.score();
        engravingQuality = result.quality();
    }

    /**
     * Tests whether any pixel in a disc of the given radius has been carved. With radius 2 that is
     * 13 cells: the 5×5 square minus the 12 cells with dx² + dy² > 4.
     */
    private boolean hasEngravingNear(int centerX, int centerY, int radius) {
        int radiusSq = radius * radius;
        for (int y = centerY - radius; y <= centerY + radius; y++) {
            for (int x = centerX - radius; x <= centerX + radius; x++) {
                if (x < 0 || y < 0 || x >= ENGRAVE_CANVAS_SIZE || y >= ENGRAVE_CANVAS_SIZE) {
                    continue;
                }
                int dx = x - centerX;
                int dy = y - centerY;
                if (dx * dx + dy * dy <= radiusSq) {
                    if ((engravingVisits[y * ENGRAVE_CANVAS_SIZE + x] & 0xFF) > 0) return true;
                }
            }
        }
        return false;
    }

    /**
     * Minimum over all segments; with no segments it returns 999, which is beyond every tolerance
     * check.
     */
    private double getDistanceToRune(double x, double y) {
        double best = Double.MAX_VALUE;
        for (RuneSegment segment : engravingSegments) {
            best = Math.min(best, distanceToSegment(x, y, segment.x1, segment.y1, segment.x2, segment.y2));
        }
        return best == Double.MAX_VALUE ? 999.0 : best;
    }

    /**
     * Projects the point onto the segment line and clamps the parameter to the segment. Example:
     * for (0,0)–(10,0) and point (15,4), t = 1.5 is clamped to 1, so the distance is √(25+16) ≈
     * 6.4. Near-zero-length segments are treated as a single point.
     */
    private double distanceToSegment(double px, double py, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSq = dx * dx + dy * dy;
        if (lengthSq <= 0.0001) {
            double ox = px - x1;
            double oy = py - y1;
            return Math.sqrt(ox * ox + oy * oy);
        }

        double t = ((px - x1) * dx + (py - y1) * dy) / lengthSq;
        t = Math.max(0.0, Math.min(1.0, t));
        double cx = x1 + dx * t;
        double cy = y1 + dy * t;
        double ox = px - cx;
        double oy = py - cy;
        return Math.sqrt(ox * ox + oy * oy);
    }

    /**
     * Off-guide chips are twice as many, larger (2 px) and faster (0.75–1.3 rather than
     * 0.35–0.75). Every chip gets a 0.2 upward kick and lives 16 to 24 steps.
     */
    private void spawnEngravingChips(int localX, int localY, boolean offGuide) {
        int count = offGuide ? 2 : 1;
        for (int i = 0; i < count; i++) {
            double angle = engravingRandom.nextDouble() * Math.PI * 2.0;
            double speed = offGuide ? 0.75 + engravingRandom.nextDouble() * 0.55 : 0.35 + engravingRandom.nextDouble() * 0.4;
            engravingChips.add(new EngravingChip(
                    localX,
                    localY,
                    Math.cos(angle) * speed,
                    Math.sin(angle) * speed - 0.2,
                    offGuide ? 2 : 1,
                    16 + engravingRandom.nextInt(9),
                    offGuide ? 0xFF66615E : 0xFF595D60
            ));
        }

        // 石屑是细节，不是算力参与者。硬上限确保极快划动时不会变成粒子系统。
        while (engravingChips.size() > 90) {
            engravingChips.remove(0);
        }
    }

    /**
     * Chips move only when this render path runs. Time is converted to steps of about 16.7 ms
     * (0.06 per ms) and clamped to 0..3, so a stall of 100 ms advances 3 steps instead of 6.
     */
    private void updateAndDrawEngravingChips(GuiGraphics guiGraphics, int canvasX, int canvasY) {
        long now = Util.m_137550_();
        float frameStep = lastChipUpdateMs == 0L ? 1.0F : Math.min(3.0F, Math.max(0.0F, (now - lastChipUpdateMs) * 0.06F));
        lastChipUpdateMs = now;

        // Walks backwards so removing chip i does not shift the chips still to be visited.
        for (int i = engravingChips.size() - 1; i >= 0; i--) {
            EngravingChip chip = engravingChips.get(i);
            chip.x += chip.vx * frameStep;
            chip.y += chip.vy * frameStep;
            // Gravity adds 0.045 per step and horizontal speed decays by 0.96 per step, raised to
            // the power of the step so long frames damp the same as several short ones.
            chip.vy += 0.045 * frameStep;
            chip.vx *= Math.pow(0.96, frameStep);
            chip.age += frameStep;

            if (chip.age >= chip.maxAge) {
                engravingChips.remove(i);
                continue;
            }

            // Fades from alpha 220 to 0 over the chip's lifetime; halfway through it is drawn at
            // 110.
            float life = 1.0F - chip.age / chip.maxAge;
            int alpha = Math.max(0, Math.min(255, (int) (220.0F * life)));
            int drawColor = (alpha << 24) | (chip.color & 0x00FFFFFF);
            int px = canvasX + (int) Math.round(chip.x);
            int py = canvasY + (int) Math.round(chip.y);
            guiGraphics.m_280509_(px, py, px + chip.size, py + chip.size, drawColor);
        }
    }

    /**
     * Ignored once appraisal has started or finished, so a second click cannot restart the clock.
     * It takes a final score, ends any stroke and starts the appraisal timeline on the
     * System.currentTimeMillis clock that getAppraisalElapsedMs also reads.
     */
    private void finishEngraving() {
        if (engravingFinished || engravingAppraising) {
            return;
        }

        updateEngravingScores();
        engravingDrawing = false;
        engravingLastX = Double.NaN;
        engravingLastY = Double.NaN;
        engravingLastMarkedPixelX = Integer.MIN_VALUE;
        engravingLastMarkedPixelY = Integer.MIN_VALUE;
        engravingAppraising = true;
        engravingAppraisalStartMs = System.currentTimeMillis();
        playAltarSound(SoundEvents.f_276532_, 0.5F, 0.8F);
        engravingResultCommitSent = false;
    }

    /**
     * Returns 0 before appraisal starts and never a negative value, even if the wall clock steps
     * backwards.
     */
    private long getAppraisalElapsedMs() {
        if (engravingAppraisalStartMs < 0L) {
            return 0L;
        }
        return Math.max(0L, System.currentTimeMillis() - engravingAppraisalStartMs);
    }

    /**
     * Runs from renderEngravingScreen, so the timeline moves forward only while the screen is
     * drawn.
     */
    private void updateMagicAppraisalState() {
        if (!engravingAppraising) {
            return;
        }

        long elapsed = getAppraisalElapsedMs();
        // Checked before the finish step: if a slow frame arrives past 3400 ms, the packet still
        // goes out before the session is marked finished.
        if (!engravingResultCommitSent && elapsed >= APPRAISAL_COMMIT_MS) {
            commitEngravingResultToServer(engravingQuality);
        }

        if (elapsed >= APPRAISAL_TOTAL_TIME_MS) {
            engravingAppraising = false;
            engravingFinished = true;
            // The final sound rises with quality: Q1 gives 0.97, Q5 gives 1.45.
            playAltarSound(SoundEvents.f_144243_, 0.6F, 0.85F + engravingQuality * 0.12F);
        }
    }

    /**
     * Marks the result as sent before the null checks, so a missing connection is not retried
     * later. The packet carries the container id, session and a clone of the visit grid, which
     * later edits to the array cannot change.
     */
    private void commitEngravingResultToServer(int quality) {
        if (engravingResultCommitSent) {
            return;
        }
        engravingResultCommitSent = true;
        if (f_96541_ == null || f_96541_.f_91072_ == null) {
            return;
        }
        // The carved grid itself is sent to the server.
        if (engravingSession != null)
            WeaponNetwork.CHANNEL.sendToServer(
                    new EngravingTracePacket(
                            f_97732_.f_38840_, engravingSession, engravingVisits.clone()));
    }

    /**
     * Engraving-mode frame. It advances the appraisal state first, then draws the header, step
     * bar, canvas, side metrics, appraise button and binding effects. The cursor comes last so it
     * sits on top.
     */
    private void renderEngravingScreen(GuiGraphics g, int mouseX, int mouseY) {
        updateMagicAppraisalState(); int x = f_97735_, y = f_97736_, cx = getEngraveCanvasLeft(), cy = getEngraveCanvasTop();
        AltarWorkbenchStyle.slab(g, x, y, f_97726_, f_97727_); label(g, UiText.tr("ui.resonantedge.rune_engraving"), x + 14, y + 10, 146, 1.0F, false, 0xFFE2DDCF);
        label(g, engravingSkillName, x + 174, y + 11, 130, 0.8F, false, 0xFFB79ACA);
        // Segments 0 and 1 of the step bar are lit while carving, and all three during appraisal.
        for (int i = 0; i < 3; i++) { int sx = x + 16 + i * 100; g.m_280509_(sx, y + 30, sx + 88, y + 32, i <= (engravingAppraising ? 2 : 1) ? 0xFFAD97BC : 0xFF66606C); label(g, UiText.tr("ui.resonantedge.workbench.step" + i), sx, y + 36, 88, 0.65F, false, 0xFFA7A3AD); }
        AltarWorkbenchStyle.inset(g, x + 16, y + 49, 144, 137); AltarWorkbenchStyle.slab(g, cx - 4, cy - 4, 124, 124);
        // The canvas surface depends on the rune material recorded in startEngraving.
        if (engravingNetheriteRune) drawNetherrackTexture(g, cx, cy, 116, 116); else drawMinecraftStoneTexture(g, cx, cy, 116, 116, 7);
        // Between m_280588_ on the canvas rectangle and m_280618_ it draws the guide (hidden once
        // appraisal starts), the carved marks, the chips and the appraisal sweep.
        g.m_280588_(cx, cy, cx + 116, cy + 116); if (!engravingAppraising && !engravingFinished) drawRuneGuide(g, cx, cy); drawCarvedRune(g, cx, cy); updateAndDrawEngravingChips(g, cx, cy); if (engravingAppraising) drawMagicAppraisal(g, cx, cy); g.m_280618_();
        // The four clamps start 6 px out and settle onto the canvas over 450 ms; at 225 ms they
        // sit 3 px out.
        int settle = (int) (6.0F * (1.0F - Math.min(1.0F, (Util.m_137550_() - workbenchOpenedMs) / 450.0F))); for (int i = 0; i < 4; i++) { int px = i % 2 == 0 ? cx - 6 - settle : cx + 112 + settle, py = i < 2 ? cy + 8 : cy + 100; g.m_280509_(px, py, px + 10, py + 5, 0xFF77727B); g.m_280509_(px, py + 4, px + 10, py + 6, 0xFF29282F); }
        AltarWorkbenchStyle.inset(g, x + 174, y + 51, 132, 136); label(g, UiText.tr("ui.resonantedge.quality"), x + 182, y + 59, 116, 0.8F, false, 0xFFE2DDCF);
        drawAppraisalMeter(g, x + 183, y + 74); workMetric(g, x + 183, y + 105, UiText.tr("ui.resonantedge.accuracy"), engravingAccuracy, 0xFF89B6B0); workMetric(g, x + 183, y + 129, UiText.tr("ui.resonantedge.completion"), engravingCompletion, 0xFFAF98C4); workMetric(g, x + 183, y + 153, UiText.tr("ui.resonantedge.care"), engravingCleanliness, 0xFFBCAC88);
        label(g, UiText.tr(engravingAppraising ? "ui.resonantedge.workbench.binding" : "ui.resonantedge.workbench.trace"), x + 20, y + 176, 136, 0.65F, true, 0xFFA7A3AD);
        workButton(g, getEngraveFinishX(), getEngraveButtonY(), ENGRAVE_FINISH_BUTTON_WIDTH, UiText.tr(engravingAppraising ? "ui.resonantedge.appraising" : "ui.resonantedge.appraise"), !engravingAppraising && !engravingFinished, isInside(mouseX, mouseY, getEngraveFinishX(), getEngraveButtonY(), ENGRAVE_FINISH_BUTTON_WIDTH, ENGRAVE_BUTTON_HEIGHT));
        if (engravingAppraising) {
            // The bottom bar fills against the commit time rather than the full 3400 ms, so it is
            // full when the packet is sent.
            drawBindingTransfer(g); float progress = Math.min(1.0F, getAppraisalElapsedMs() / (float) APPRAISAL_COMMIT_MS); g.m_280509_(x + 16, y + 225, x + 304, y + 227, 0xFF28282F); g.m_280509_(x + 16, y + 225, x + 16 + (int) (288.0F * progress), y + 227, 0xFFB79ACA);
        }
        // The tool cursor appears only while carving is possible and the mouse is over the canvas.
        if (!engravingAppraising && !engravingFinished && isInsideEngravingCanvas(mouseX, mouseY)) drawEngravingCursor(g, mouseX, mouseY);
    }

    /**
     * Guide brightness pulses with a 3000 ms period. A raised cosine is remapped so its lowest
     * quarter becomes dark, then smoothed. Example: at phase 0 the light is 1, at phase 0.25 it is
     * about 0.26, and from phase 1/3 to 2/3 (1000 ms) it is off and the method returns early.
     */
    private void drawRuneGuide(GuiGraphics graphics, int canvasX, int canvasY) {
        long elapsed = Math.max(0L, Util.m_137550_() - engravingPulseStartedMs);
        double phase = (elapsed % ENGRAVING_PULSE_PERIOD_MS) / (double) ENGRAVING_PULSE_PERIOD_MS;
        double wave = 0.5 + 0.5 * Math.cos(phase * Math.PI * 2.0);
        // 在较暗的区间停留更久，随后快速点亮。
        double visible = Math.max(0.0, (wave - 0.25) / 0.75);
        double light = visible * visible * (3.0 - 2.0 * visible);
        if (light <= 0.0) {
            return;
        }

        for (int y = 1; y < ENGRAVE_CANVAS_SIZE - 1; y++) {
            for (int x = 1; x < ENGRAVE_CANVAS_SIZE - 1; x++) {
                float distance = engravingGuideDistance[y * ENGRAVE_CANVAS_SIZE + x];
                // Skips pixels beyond 3.5 px from the rune and pixels within 2 px of any carved
                // pixel, so the guide fades out under finished cuts.
                if (distance > ENGRAVE_GUIDE_TOLERANCE + 0.5F || hasEngravingNear(x, y, 2)) {
                    continue;
                }

                // The core lights pixels within 1.25 px in white; the halo spreads to 3.5 px in
                // the accent colour at 80% alpha. At full light, distance 0 gives alpha 224, and
                // distance 2 gives a halo-only alpha of 7, drawn as 5.
                double core = Math.max(0.0, 1.0 - distance / 1.25);
                double halo = Math.max(0.0, 1.0 - distance / (ENGRAVE_GUIDE_TOLERANCE + 0.5));
                int alpha = (int) Math.round((core * 186.0 + halo * halo * 38.0) * light);
                if (alpha != 0) {
                    int color = core > 0.0 ? 0xFFFFFFFF : engravingAccent;
                    graphics.m_280509_(canvasX + x, canvasY + y, canvasX + x + 1, canvasY + y + 1,
                            withAlpha(color, core > 0.0 ? alpha : (int) (alpha * 0.8)));
                }
            }
        }
    }

    /**
     * Returns 0, meaning hidden, until 2100 ms into appraisal; after that, and once finished, it
     * returns the scored quality.
     */
    private int getRevealedAppraisalQuality(long elapsed) {
        if (engravingFinished) {
            return engravingQuality;
        }
        if (engravingAppraising && elapsed >= APPRAISAL_QUALITY_REVEAL_MS) {
            return engravingQuality;
        }
        return 0;
    }

    /**
     * A horizontal scan line moves from y −8 to 132 over 2100 ms and lights the on-guide carved
     * points within 12 px of it. Example: at 1050 ms the line is at 62, so a point at y 56 glows
     * at alpha 110.
     */
    private void drawMagicAppraisal(GuiGraphics g, int cx, int cy) {
        long elapsed = getAppraisalElapsedMs();
        float progress = Math.min(1.0F, elapsed / (float) APPRAISAL_QUALITY_REVEAL_MS);
        float sweep = -8.0F + progress * 140.0F;

        // 鉴定会先读取“实际刻上去的符文”：沿鉴定扫描线发出短促光带。
        for (EngravingPoint point : engravingPoints) {
            if (point.distance > ENGRAVE_GUIDE_TOLERANCE) {
                continue;
            }
            float d = Math.abs(point.y - sweep);
            if (d > 12.0F) {
                continue;
            }
            int alpha = (int) (220.0F * (1.0F - d / 12.0F));
            g.m_280509_(cx + point.x - 1, cy + point.y - 1, cx + point.x + 2, cy + point.y + 2, withAlpha(engravingAccent, alpha));
        }

        // Nine motes rise over the canvas at staggered phases; x spreads them as (i·37) mod 98
        // plus 9, and sine alpha fades each one in and out.
        for (int i = 0; i < 9; i++) {
            float phase = (progress * 1.8F + i * 0.117F) % 1.0F;
            int px = cx + 9 + (i * 37) % (ENGRAVE_CANVAS_SIZE - 18);
            int py = cy + 112 - (int) (phase * 108.0F);
            g.m_280509_(px, py, px + 1, py + 2, withAlpha(engravingAccent, (int) (100.0 * Math.sin(phase * Math.PI))));
        }
    }

    /**
     * Draws each recorded point by its distance tier: a dark groove within 1.25 px, a groove with
     * a highlight within the tolerance, otherwise a stray scratch. Points visited twice or more
     * get extra damage. Two grid passes then add the accent glow.
     */
    private void drawCarvedRune(GuiGraphics guiGraphics, int canvasX, int canvasY) {
        for (EngravingPoint point : engravingPoints) {
            int x = canvasX + point.x;
            int y = canvasY + point.y;

            if (point.distance <= 1.25) {
                guiGraphics.m_280509_(x - 1, y - 1, x + 2, y + 2, 0xFF070809);
                guiGraphics.m_280509_(x, y, x + 1, y + 1, 0xFF020304);
            } else if (point.distance <= ENGRAVE_GUIDE_TOLERANCE) {
                guiGraphics.m_280509_(x - 1, y - 1, x + 2, y + 2, 0xFF111315);
                guiGraphics.m_280509_(x, y, x + 2, y + 1, 0xFF4B4C59);
            } else if (point.distance <= ENGRAVE_GUIDE_TOLERANCE) {
                guiGraphics.m_280509_(x - 1, y - 1, x + 3, y + 2, 0xFF1A1B1D);
                guiGraphics.m_280509_(x, y, x + 2, y + 1, 0xFF2A2C2F);
            } else {
                // The scratch direction is hashed from the position so it stays put between
                // frames. Example: (10, 20) gives 650 mod 4 = 2, a short vertical tick above the
                // pixel.
                int direction = Math.floorMod(point.x * 31 + point.y * 17, 4);
                guiGraphics.m_280509_(x, y, x + 1, y + 1, engravingNetheriteRune ? 0xFF87433A : 0xFF4B4643);
                switch (direction) {
                    case 0 -> guiGraphics.m_280509_(x + 1, y + 1, x + 4, y + 2, engravingNetheriteRune ? 0xFF542521 : 0xFF332F2D);
                    case 1 -> guiGraphics.m_280509_(x - 3, y + 1, x, y + 2, engravingNetheriteRune ? 0xFF542521 : 0xFF332F2D);
                    case 2 -> guiGraphics.m_280509_(x + 1, y - 2, x + 2, y + 1, engravingNetheriteRune ? 0xFF542521 : 0xFF332F2D);
                    default -> guiGraphics.m_280509_(x - 1, y + 1, x, y + 4, engravingNetheriteRune ? 0xFF542521 : 0xFF332F2D);
                }
            }

            // Damage uses the visit number stored when the point was recorded, so earlier records
            // of the same pixel keep their lighter look.
            if (point.visitCount >= 2) {
                drawOverCarvedDamage(guiGraphics, x, y, point);
            }
        }

        // 先绘制较宽、较淡的光晕，再绘制实心的符文刻痕，让落在导线上的刻痕清晰发光。
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 1; y < ENGRAVE_CANVAS_SIZE - 1; y++) {
                for (int x = 1; x < ENGRAVE_CANVAS_SIZE - 1; x++) {
                    int index = y * ENGRAVE_CANVAS_SIZE + x;
                    if ((engravingVisits[index] & 0xFF) == 0 || engravingGuideDistance[index] > ENGRAVE_GUIDE_TOLERANCE) {
                        continue;
                    }
                    int px = canvasX + x;
                    int py = canvasY + y;
                    if (pass == 0) {
                        guiGraphics.m_280509_(px - 1, py - 1, px + 2, py + 2, withAlpha(engravingAccent, 0x5C));
                    } else {
                        guiGraphics.m_280509_(px, py, px + 1, py + 1, withAlpha(engravingAccent, 0xE1));
                    }
                }
            }
        }
    }

    /**
     * The seed picks one of four chip layouts from the position and visit number. Example: (5, 5)
     * on visit 3 gives 313 mod 4 = 1. Visit 2 only widens the groove with a small notch; visits 3
     * and 4 get the larger, darker cut.
     */
    private void drawOverCarvedDamage(GuiGraphics guiGraphics, int x, int y, EngravingPoint point) {
        int seed = Math.floorMod(point.x * 37 + point.y * 19 + point.visitCount * 11, 4);
        if (point.visitCount == 2) {
            // The first bounded overcut deepens the groove and leaves the guide-colored
            // mark visible. Deliberately jagged spokes are reserved for stronger abuse.
            guiGraphics.m_280509_(x - 2, y - 1, x + 3, y + 2, engravingNetheriteRune ? 0xFF3D1C1B : 0xFF21232D);
            if (seed % 2 == 0) {
                guiGraphics.m_280509_(x - 2, y - 2, x, y - 1, engravingNetheriteRune ? 0xFF71332D : 0xFF303235);
            } else {
                guiGraphics.m_280509_(x + 1, y + 2, x + 3, y + 3, engravingNetheriteRune ? 0xFF71332D : 0xFF303235);
            }
            return;
        }

        // Damage deliberately uses chunky, asymmetric cuts instead of the same tiny
        // neighboring-pixel rule used by the ordinary guide radius.
        guiGraphics.m_280509_(x - 2, y - 2, x + 3, y + 3, 0xFF050607);
        guiGraphics.m_280509_(x - 1, y - 1, x + 2, y + 2, 0xFF020304);
        int chipLight = engravingNetheriteRune ? 0xFF9A4B40 : 0xFF343638;
        int chipShadow = engravingNetheriteRune ? 0xFF542521 : 0xFF282A2C;
        switch (seed) {
            case 0 -> {
                guiGraphics.m_280509_(x - 3, y - 2, x - 1, y, chipLight);
                guiGraphics.m_280509_(x + 2, y + 1, x + 4, y + 2, chipShadow);
            }
            case 1 -> {
                guiGraphics.m_280509_(x + 2, y - 3, x + 3, y, chipLight);
                guiGraphics.m_280509_(x - 3, y + 1, x - 1, y + 2, chipShadow);
            }
            case 2 -> {
                guiGraphics.m_280509_(x - 3, y, x - 1, y + 2, chipLight);
                guiGraphics.m_280509_(x + 1, y - 3, x + 2, y - 1, chipShadow);
            }
            default -> {
                guiGraphics.m_280509_(x + 2, y, x + 4, y + 2, chipLight);
                guiGraphics.m_280509_(x - 2, y - 3, x, y - 1, chipShadow);
            }
        }
    }

    /**
     * Draws the carving tool at the mouse. Within 4.5 px of the rune, the tip is pulled up to 1 px
     * toward the nearest rune point and the blade turns 82% of the way toward the segment
     * direction. Only the display changes; engraving still uses the real mouse position.
     */
    private void drawEngravingCursor(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        double localX = mouseX - getEngraveCanvasLeft();
        double localY = mouseY - getEngraveCanvasTop();
        double[] nearest = getNearestRunePoint(localX, localY);

        double visualTipX = mouseX;
        double visualTipY = mouseY;
        // Skipped at zero distance to avoid dividing by it; the pull is the distance itself up to
        // 1, so the tip never crosses past the line.
        if (nearest[2] <= ENGRAVE_GUIDE_TOLERANCE + 1.5 && nearest[2] > 0.001) {
            // 靠近导线时，把刻刀尖端的显示位置朝最近的符文点拉近，最多一像素。
            double pull = Math.min(1.0, nearest[2]);
            visualTipX += ((nearest[0] - localX) / nearest[2]) * pull;
            visualTipY += ((nearest[1] - localY) / nearest[2]) * pull;
        }

        int tipX = (int) Math.round(visualTipX);
        int tipY = (int) Math.round(visualTipY);

        double dirLength = Math.sqrt(engravingToolDirX * engravingToolDirX + engravingToolDirY * engravingToolDirY);
        double dirX = dirLength > 0.001 ? engravingToolDirX / dirLength : 0.70710678;
        double dirY = dirLength > 0.001 ? engravingToolDirY / dirLength : 0.70710678;

        if (nearest[2] <= ENGRAVE_GUIDE_TOLERANCE + 1.5) {
            double guideDirX = nearest[3];
            double guideDirY = nearest[4];
            double dot = guideDirX * dirX + guideDirY * dirY;
            // A segment direction works both ways, so it is flipped to agree with the current tool
            // direction. Example: tool (1, 0) and segment (−1, 0) give dot −1, and the segment
            // direction becomes (1, 0).
            if (dot < 0.0) {
                guideDirX = -guideDirX;
                guideDirY = -guideDirY;
            }

            // 靠近导线时，刻刀朝向大幅贴合导线方向。
            double guideBlend = 0.82;
            double blendedX = dirX * (1.0 - guideBlend) + guideDirX * guideBlend;
            double blendedY = dirY * (1.0 - guideBlend) + guideDirY * guideBlend;
            double blendedLength = Math.sqrt(blendedX * blendedX + blendedY * blendedY);
            if (blendedLength > 0.001) {
                dirX = blendedX / blendedLength;
                dirY = blendedY / blendedLength;
            }
        }
        // Perpendicular obtained by rotating the direction 90°; it sets the width of each tool
        // section.
        double perpX = -dirY;
        double perpY = dirX;

        // 一条一像素中心导线 + 同宽金属环带，形成规则微像素光刃，不依赖斜线绘制 API。
        guiGraphics.m_280509_(tipX, tipY, tipX + 1, tipY + 1, 0xFFF0F3F6);
        drawEngravingToolSection(guiGraphics, tipX, tipY, dirX, dirY, perpX, perpY, 0.8, 4.0, 0, 0xFFA7AFB8);
        drawEngravingToolSection(guiGraphics, tipX, tipY, dirX, dirY, perpX, perpY, 2.0, 4.8, 0, 0xFF6D747C);
        drawEngravingToolSection(guiGraphics, tipX, tipY, dirX, dirY, perpX, perpY, 4.2, 5.8, 1, 0xFF464C52);
        drawEngravingToolSection(guiGraphics, tipX, tipY, dirX, dirY, perpX, perpY, 5.8, 11.0, 1, 0xFF785637);
        drawEngravingToolSection(guiGraphics, tipX, tipY, dirX, dirY, perpX, perpY, 6.6, 10.0, 0, 0xFF9A7047);
        drawEngravingToolSection(guiGraphics, tipX, tipY, dirX, dirY, perpX, perpY, 5.0, 5.6, 1, withAlpha(engravingAccent, 0xBE));
    }

    /**
     * Steps back from the tip along −dir every 0.55 px between from and to. At each step it stamps
     * 2·halfWidth + 1 pixels across the perpendicular, so the sections need no line-drawing call.
     */
    private void drawEngravingToolSection(GuiGraphics guiGraphics, int tipX, int tipY, double dirX, double dirY,
                                          double perpX, double perpY, double from, double to,
                                          int halfWidth, int color) {
        for (double t = from; t <= to; t += 0.55) {
            double centerX = tipX - dirX * t;
            double centerY = tipY - dirY * t;
            for (int side = -halfWidth; side <= halfWidth; side++) {
                int px = (int) Math.round(centerX + perpX * side);
                int py = (int) Math.round(centerY + perpY * side);
                guiGraphics.m_280509_(px, py, px + 1, py + 1, color);
            }
        }
    }

    /**
     * A flying debris particle in canvas coordinates; age advances in frame steps and the chip is
     * removed when it reaches maxAge.
     */
    private static final class EngravingChip {
        private double x;
        private double y;
        private double vx;
        private double vy;
        private final int size;
        private final int maxAge;
        private final int color;
        private float age = 0.0F;

        private EngravingChip(double x, double y, double vx, double vy, int size, int maxAge, int color) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.size = size;
            this.maxAge = maxAge;
            this.color = color;
        }
    }

    /**
     * A straight guide stroke in canvas pixels, taken from one pattern row.
     */
    private static final class RuneSegment {
        private final int x1;
        private final int y1;
        private final int x2;
        private final int y2;

        private RuneSegment(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    /**
     * A marked pixel with its distance to the rune and visit number, both captured when it was
     * marked, so its look does not change after later passes.
     */
    private static final class EngravingPoint {
        private final int x;
        private final int y;
        private final double distance;
        /** 该像素已经承受过多少次有效加工（1-4）。 */
        private final int visitCount;

        private EngravingPoint(int x, int y, double distance, int visitCount) {
            this.x = x;
            this.y = y;
            this.distance = distance;
            this.visitCount = visitCount;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!engravingMode && button == 0 && handleSkillSelection(mouseX, mouseY)) return true;
        if (engravingMode) {
            if (button != 0) {
                return true;
            }

            int buttonY = getEngraveButtonY();
            if (!engravingFinished && !engravingAppraising && isInside(mouseX, mouseY, getEngraveFinishX(), buttonY, ENGRAVE_FINISH_BUTTON_WIDTH, ENGRAVE_BUTTON_HEIGHT)) {
                finishEngraving();
                return true;
            }

            // A new stroke clears the previous point and seeds the trail 5 px behind the mouse, so
            // it neither joins the last stroke nor snaps the tool's direction.
            if (!engravingFinished && !engravingAppraising && isInsideEngravingCanvas(mouseX, mouseY)) {
                engravingDrawing = true;
                engravingLastX = Double.NaN;
                engravingLastY = Double.NaN;
                engravingLastMarkedPixelX = Integer.MIN_VALUE;
                engravingLastMarkedPixelY = Integer.MIN_VALUE;
                engravingToolTrailX = mouseX - engravingToolDirX * 5.0;
                engravingToolTrailY = mouseY - engravingToolDirY * 5.0;
                engraveAtScreen(mouseX, mouseY);
                return true;
            }

            return true;
        }

        if (button == 0) {
            int x = f_97735_ + CRAFT_BUTTON_X;
            int y = f_97736_ + CRAFT_BUTTON_Y;
            SkillAltarBlockEntity altar = f_97732_.getAltar();

            // The engrave button only sends button id 1 with the container id through
            // f_96541_.f_91072_.m_105208_; engraving mode begins later, when beginServerEngraving
            // is called.
            if (altar != null && altar.canEngrave() && isInside(mouseX, mouseY, x, y, CRAFT_BUTTON_WIDTH, CRAFT_BUTTON_HEIGHT)) {
                SkillData skill = altar.findTargetSkill();
                if (skill != null && f_96541_ != null && f_96541_.f_91072_ != null) {
                    f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (engravingMode && !engravingFinished && !engravingAppraising && engravingDrawing && button == 0) {
            if (isInsideEngravingCanvas(mouseX, mouseY)) {
                updateEngravingToolDirection(mouseX, mouseY);
                engraveAtScreen(mouseX, mouseY);
            } else {
                // Do not connect two separate strokes when dragging back into the canvas.
                engravingLastX = Double.NaN;
                engravingLastY = Double.NaN;
                engravingLastMarkedPixelX = Integer.MIN_VALUE;
                engravingLastMarkedPixelY = Integer.MIN_VALUE;
                engravingToolTrailX = Double.NaN;
                engravingToolTrailY = Double.NaN;
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (engravingMode && button == 0) {
            engravingDrawing = false;
            engravingLastX = Double.NaN;
            engravingLastY = Double.NaN;
            engravingLastMarkedPixelX = Integer.MIN_VALUE;
            engravingLastMarkedPixelY = Integer.MIN_VALUE;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (engravingMode) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { updateAltarInsertionEffects(); this.m_280273_(g); if (engravingMode) { renderEngravingScreen(g, mouseX, mouseY); return; } super.m_88315_(g, mouseX, mouseY, partialTick); renderAltarInsertionEffects(g); renderWorkbenchTooltip(g, mouseX, mouseY); this.m_280072_(g, mouseX, mouseY); }

    /**
     * Limits scrape sounds: nothing new starts until the previous one stops and at least about 108
     * to 132 ms have passed. The sine of a growing sequence number varies the interval and the
     * first float by up to ±12%.
     */
    private void playEngravingContactSound(boolean onGuide) {
        long now = Util.m_137550_();
        if (f_96541_ == null || now < nextEngravingScrapeMs) return;
        SoundManager sounds = f_96541_.m_91106_();
        if (engravingScrapeSound != null && sounds.m_120403_(engravingScrapeSound)) return;
        float variation = (float) Math.sin(++engravingSoundSequence * 2.39996323);
        nextEngravingScrapeMs = now + 120L + (long) (12F * variation);
        // On-guide contact uses the higher first float (1.45 against 1.15) and the higher second
        // (0.15 against 0.11), so staying on the line sounds different.
        engravingScrapeSound = SimpleSoundInstance.m_119755_(SoundEvents.f_144110_, (onGuide ? 1.45F : 1.15F) + 0.12F * variation, onGuide ? 0.15F : 0.11F);
        sounds.m_120367_(engravingScrapeSound);
    }

    @Override
    public void m_7379_() { if (engravingMode) return; super.m_7379_(); }

    @Override
    public void m_7861_() { if (f_96541_ != null && engravingScrapeSound != null) f_96541_.m_91106_().m_120399_(engravingScrapeSound); engravingScrapeSound = null; super.m_7861_(); }

    private void playAltarSound(SoundEvent sound, float volume, float pitch) {
        // Builds the instance with pitch before volume, following this method's own parameter
        // names.
        if (f_96541_ != null) f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    /**
     * The checks run in order and the first match sets the hint: weapon missing, material missing,
     * re-engrave needing a specific rune, re-engrave choice, blank rune or catalyst, no matching
     * skill, rune acquisition, low mastery, then ready or missing materials.
     */
    private String getAltarNextStep(SkillAltarBlockEntity altar, SkillData skill) {
        if (altar == null || altar.m_8020_(0).m_41619_()) return UiText.tr("ui.resonantedge.insert_weapon_left");
        if (altar.m_8020_(1).m_41619_()) return UiText.tr("ui.resonantedge.insert_material_beside");
        if (altar.isReengraving() && skill == null && altar.getSelectedReengravingSkillId() != null) return Component.m_237110_("ui.resonantedge.reengrave_required_rune", new ItemStack(altar.getRequiredReengravingRune()).m_41786_()).getString();
        if (altar.isReengraving()) return UiText.tr(skill == null ? "ui.resonantedge.choose_reengrave" : "ui.resonantedge.reengrave_help");
        if (altar.isBlankRune(altar.m_8020_(1))) return UiText.tr(skill == null ? "ui.resonantedge.catalyst_help" : "ui.resonantedge.targeted_help");
        if (skill == null) return UiText.tr("ui.resonantedge.no_matching_skill");
        if (skill.requiresRuneEngraving()) return UiText.tr("ui.resonantedge.rune_acquisition");

        if (altar.getCurrentMasteryLevel() < skill.getRequiredMastery()) {
            return UiText.tr("ui.resonantedge.mastery_low");
        }
        return altar.canEngrave() ? UiText.tr("ui.resonantedge.engrave_ready") : UiText.tr("ui.resonantedge.check_materials");
    }

    private int drawWrappedText(GuiGraphics graphics, String text, int x, int y, int maxWidth, int lines, int color) {
        List<FormattedCharSequence> wrapped = this.f_96547_.m_92923_(Component.m_237113_(text), maxWidth);
        int count = Math.min(lines, wrapped.size());
        for (int i = 0; i < count; i++) {
            if (i == count - 1 && wrapped.size() > lines) graphics.m_280056_(this.f_96547_, UiText.tr("ui.resonantedge.hover_full"), x, y + i * 11, COLOR_TEXT_MUTED, false);
            else graphics.m_280649_(this.f_96547_, wrapped.get(i), x, y + i * 11, color, false);
        }
        return y + count * 11;
    }

    /**
     * Snapshots of the three inputs and the start time of each socket's spark. altarInputsObserved
     * stays false for the first update so items already present when the screen opens do not
     * spark.
     */
    private final ItemStack[] previousAltarInputs = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_}; private final long[] altarInsertionStarted = {-1L, -1L, -1L}; private boolean altarInputsObserved, altarPreviouslyReady; private long altarConvergenceStarted = -1L;

    private void updateAltarInsertionEffects() {
        long now = Util.m_137550_();
        SkillAltarBlockEntity altar = f_97732_.getAltar(); boolean ready = altar != null && altar.canEngrave(); boolean inserted = false;
        for (int i = 0; i < 3; i++) {
            Slot slot = getMenuSlotOrNull(i);
            ItemStack current = slot == null ? ItemStack.f_41583_ : slot.m_7993_(); ItemStack previous = previousAltarInputs[i];
            // Counts as an insertion when the slot is non-empty and the previous snapshot was
            // empty, fails the m_150942_ comparison, or held fewer items.
            boolean added = !current.m_41619_() && (previous.m_41619_() || !ItemStack.m_150942_(current, previous) || current.m_41613_() > previous.m_41613_());
            if (altarInputsObserved && !engravingMode && added) { altarInsertionStarted[i] = now; inserted = true; }
            if (current.m_41619_() || engravingMode) altarInsertionStarted[i] = -1L;
            // The snapshot is a copy and is refreshed only when the stacks differ, so later
            // changes to the slot's stack are still detected.
            if (!ItemStack.m_41728_(current, previous)) previousAltarInputs[i] = current.m_41777_();
        }
        // Convergence restarts when the altar becomes ready or an item goes in while ready, and is
        // cleared whenever the altar is not ready or engraving is running.
        if (!engravingMode && altarInputsObserved && ready && (inserted || !altarPreviouslyReady)) altarConvergenceStarted = now; if (!ready || engravingMode) altarConvergenceStarted = -1L; altarPreviouslyReady = ready; altarInputsObserved = true;
    }

    /**
     * Each spark lasts 650 ms: two 1×3 marks beside the socket rise 8 px while fading from alpha
     * 190. At 325 ms they are 4 px up at alpha 95. Socket 2 sparks only when the auxiliary
     * offering is usable.
     */
    private void renderAltarInsertionEffects(GuiGraphics g) {
        long now = Util.m_137550_();
        for (int i = 0; i < 3; i++) {
            float p = (now - altarInsertionStarted[i]) / 650.0F; if (altarInsertionStarted[i] < 0L || p < 0.0F || p > 1.0F || (i == 2 && !auxiliaryOfferingReady())) continue;
            Slot slot = f_97732_.f_38839_.get(i); int x = f_97735_ + slot.f_40220_, y = f_97736_ + slot.f_40221_, color = withAlpha(0xFFB79ACA, (int) (190.0F * (1.0F - p))), travel = (int) (p * 8.0F);
            for (int side = 0; side < 2; side++) {
                int px = x + (side == 0 ? -4 : 19);
                g.m_280509_(px, y + 12 - travel, px + 1, y + 15 - travel, color);
            }
        }
        SkillAltarBlockEntity altar = f_97732_.getAltar();
        // While the altar can engrave, light runs along the main groove on a 2200 ms loop, and
        // along the auxiliary groove when that offering is usable; a small bar under the weapon
        // socket pulses between alpha 20 and 90.
        if (altar != null && altar.canEngrave()) {
            float phase = (now % 2200L) / 2200.0F;
            drawGrooveLight(g, MAIN_GROOVE, phase, 190);
            if (auxiliaryOfferingReady()) drawGrooveLight(g, AUX_GROOVE, phase, 120);
            int alpha = (int) (55.0 + 35.0 * Math.sin(phase * Math.PI * 2));
            g.m_280509_(f_97735_ + 68, f_97736_ + 96, f_97735_ + 76, f_97736_ + 97, withAlpha(0xFFB79ACA, alpha));
        }
    }

    /**
     * Groove polylines in frame coordinates; each step changes x or y only, which the groove
     * drawing and light walk rely on.
     */
    private static final int[][] MAIN_GROOVE = {{122, 57}, {103, 57}, {103, 84}, {85, 84}};
    private static final int[][] AUX_GROOVE = {{142, 107}, {173, 107}, {173, 57}, {146, 57}};
    private long workbenchOpenedMs; private int selectionPage, unlockRecipePage;

    /**
     * The auxiliary slot counts only when it holds an item, the altar is re-engraving or slot 1
     * has a blank rune, and a target skill exists.
     */
    private boolean auxiliaryOfferingReady() {
        SkillAltarBlockEntity altar = f_97732_.getAltar(); return altar != null && !altar.m_8020_(2).m_41619_() && (altar.isReengraving() || altar.isBlankRune(altar.m_8020_(1))) && altar.findTargetSkill() != null;
    }

    private void drawRitualSurface(GuiGraphics g, int x, int y, boolean ready) {
        drawOfferingGroove(g, MAIN_GROOVE, 0xFF4E4759); drawOfferingGroove(g, AUX_GROOVE, auxiliaryOfferingReady() ? 0xFF655273 : 0xFF37343F);
    }

    /**
     * Each axis-aligned step is drawn as its bounding rectangle, one pixel thick, over a dark
     * outline and a lighter lower shadow.
     */
    private void drawOfferingGroove(GuiGraphics g, int[][] path, int color) {
        for (int i = 0; i < path.length - 1; i++) {
            int x = f_97735_ + Math.min(path[i][0], path[i + 1][0]), y = f_97736_ + Math.min(path[i][1], path[i + 1][1]);
            int right = f_97735_ + Math.max(path[i][0], path[i + 1][0]) + 1, bottom = f_97736_ + Math.max(path[i][1], path[i + 1][1]) + 1;
            g.m_280509_(x, y + 1, right + 1, bottom + 1, 0xFF41404A); g.m_280509_(x - 1, y - 1, right, bottom, 0xFF27252F); g.m_280509_(x, y, right, bottom, color);
        }
    }

    /**
     * A head of light walks the groove at a rate set by phase, running 12 px past the end so the
     * tail can leave, with six trailing pixels 2 px apart that lose 22 alpha each. Example: the
     * main groove is 19 + 27 + 18 = 64 px; at phase 0.5 the head is at 38, which is 19 px into the
     * second step, at (103, 76).
     */
    private void drawGrooveLight(GuiGraphics g, int[][] path, float phase, int alpha) {
        int length = 0;
        for (int i = 0; i < path.length - 1; i++) length += Math.abs(path[i + 1][0] - path[i][0]) + Math.abs(path[i + 1][1] - path[i][1]);
        for (int tail = 0; tail < 7; tail++) {
            float remaining = phase * (length + 12) - tail * 2; if (remaining < 0.0F || remaining > length) continue;
            for (int i = 0; i < path.length - 1; i++) {
                int dx = path[i + 1][0] - path[i][0], dy = path[i + 1][1] - path[i][1], segment = Math.abs(dx) + Math.abs(dy);
                if (remaining > segment) { remaining -= segment; continue; } int x = f_97735_ + path[i][0] + Math.round(dx * remaining / segment), y = f_97736_ + path[i][1] + Math.round(dy * remaining / segment);
                g.m_280509_(x, y, x + 1, y + 1, withAlpha(0xFFD1B4E4, Math.max(0, alpha - tail * 22))); break;
            }
        }
    }

    /**
     * The auxiliary socket is a flat frame with a lit notch only when usable; the two main sockets
     * get the raised bevel, with a brighter notch when occupied.
     */
    private void drawOfferingSocket(GuiGraphics g, int x, int y, boolean auxiliary, boolean occupied) {
        if (auxiliary) {
            g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF504B59); g.m_280509_(x, y, x + 16, y + 16, 0xFF27262F); g.m_280509_(x, y, x + 16, y + 1, 0xFF1C1C23); g.m_280509_(x, y + 16, x + 16, y + 17, 0xFF625B6B);
            if (auxiliaryOfferingReady()) g.m_280509_(x + 5, y + 17, x + 11, y + 18, 0xFF9D80B3);
            return;
        }
        g.m_280509_(x - 5, y - 5, x + 21, y + 22, 0xFF222129); g.m_280509_(x - 4, y - 4, x + 20, y + 20, 0xFF736B7B); g.m_280509_(x - 3, y - 3, x + 19, y + 19, 0xFF49434F);
        g.m_280509_(x - 3, y - 4, x + 18, y - 3, 0xFFAEA0B7); g.m_280509_(x - 4, y - 3, x - 3, y + 18, 0xFF8D8097);
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF1E1C25); g.m_280509_(x, y, x + 16, y + 16, 0xFF292630);
        g.m_280509_(x - 4, y - 4, x + 1, y - 2, 0xFFB0A0AC); g.m_280509_(x - 4, y - 2, x - 2, y + 1, 0xFF7D6E80);
        g.m_280509_(x + 15, y + 17, x + 20, y + 19, 0xFF756678); g.m_280509_(x + 18, y + 14, x + 20, y + 17, 0xFF514557);
        g.m_280509_(x + 4, y + 19, x + 12, y + 21, 0xFF3B2F4B); g.m_280509_(x + 5, y + 19, x + 11, y + 20, occupied ? 0xFFBA94DC : 0xFF715784);
    }

    /**
     * Puts a dark plate behind a small centred label so it stays readable over the grooves.
     */
    private void ritualLabel(GuiGraphics g, String text, int x, int y, int width) {g.m_280509_(x - 2, y - 2, x + width + 2, y + 7, 0xE0302E38); label(g, text, x, y, width, 0.65F, true, 0xFFE2DDCF);}

    /**
     * One mote per quality level flies from the canvas toward the meter in 450 ms, starting at
     * 1650 ms with each later mote 110 ms behind, on an arc up to 12 px high. Example: mote 0 at
     * 1875 ms is at frame (168, 105).
     */
    private void drawBindingTransfer(GuiGraphics g) {
        long elapsed = getAppraisalElapsedMs(); for (int i = 0; i < engravingQuality; i++) {
            float p = (elapsed - 1650L - i * 110L) / 450.0F; if (p <= 0.0F || p >= 1.0F) continue;
            int x = f_97735_ + (int) lerp(143.0F, 193.0F + i * 23.0F, p), y = f_97736_ + (int) lerp(150.0F, 85.0F, p) - (int) (Math.sin(p * Math.PI) * 12.0);
            g.m_280509_(x - 1, y - 1, x + 2, y + 2, withAlpha(0xFFB79ACA, 95)); g.m_280509_(x, y, x + 1, y + 1, 0xFFEAD8F7);
        }
    }

    /**
     * Returns the mode key used in text lookups: reengrave first, then targeted when slot 2 holds
     * an item, otherwise random.
     */
    private String altarMode() {SkillAltarBlockEntity altar = f_97732_.getAltar(); return altar != null && altar.isReengraving() ? "reengrave" : altar != null && !altar.m_8020_(2).m_41619_() ? "targeted" : "random";}
    private void label(GuiGraphics g, String text, int x, int y, int width, float scale, boolean center, int color) {UiText.drawBounded(g, f_96547_, text, x, y, width, color, scale, center);}

    /**
     * Fixed 18 px tall; hover only changes the fill while the button is enabled.
     */
    private void workButton(GuiGraphics g, int x, int y, int width, String text, boolean enabled, boolean hover) {
        g.m_280509_(x, y, x + width, y + 18, 0xFF202128);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + 17, enabled ? hover ? 0xFF67616F : 0xFF504C58 : 0xFF383940);
        g.m_280509_(x + 2, y + 1, x + width - 2, y + 2, enabled ? 0xFFB6A1C6 : 0xFF6B6673);
        g.m_280509_(x + 1, y + 2, x + 2, y + 15, enabled ? 0xFF877990 : 0xFF57535F);
        g.m_280509_(x + 2, y + 15, x + width - 2, y + 17, 0xFF29252F);
        g.m_280509_(x + width - 3, y + 2, x + width - 1, y + 15, 0xFF302B38);
        g.m_280509_(x + 5, y + 7, x + 7, y + 10, enabled ? 0xFFB79ACA : 0xFF686170);
        g.m_280509_(x + width - 7, y + 7, x + width - 5, y + 10, enabled ? 0xFFB79ACA : 0xFF686170);
        label(g, text, x + 10, y + 5, width - 20, 0.85F, true, enabled ? 0xFFE2DDCF : 0xFFA7A3AD);
    }

    /**
     * The meter stays empty until the quality reveal, then fills over 600 ms with a cubic ease-out
     * to quality/5 of 108 px. Example: Q3 at 2400 ms has progress 0.5, eased 0.875, giving 57 px.
     * A top flash follows from 2700 to 3050 ms.
     */
    private void drawAppraisalMeter(GuiGraphics g, int x, int y) {
        long elapsed = engravingAppraising ? getAppraisalElapsedMs() : 0L; int quality = getRevealedAppraisalQuality(elapsed); float progress = quality > 0 ? engravingFinished ? 1.0F : Math.min(1.0F, Math.max(0.0F, (elapsed - APPRAISAL_QUALITY_REVEAL_MS) / 600.0F)) : 0.0F; float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0); int fill = Math.round(108.0F * quality / 5.0F * eased);
        g.m_280509_(x - 1, y - 1, x + 115, y + 17, 0xFF222029); g.m_280509_(x, y, x + 114, y + 16, 0xFF746978); g.m_280509_(x + 1, y + 1, x + 113, y + 15, 0xFF25212E); g.m_280509_(x + 3, y + 3, x + 111, y + 12, 0xFF35303E);
        // Before the reveal, a small scanner block sweeps the empty track every 850 ms while
        // appraising.
        if (fill > 0) { g.m_280024_(x + 3, y + 3, x + 3 + fill, y + 12, 0xFFC7A5E6, 0xFF725093); g.m_280509_(x + 3, y + 4, x + 3 + fill, y + 5, 0xFFE1CAF4); if (progress < 1.0F) g.m_280509_(x + 2 + fill, y + 3, x + 3 + fill, y + 12, 0xFFF1DEFF); }
        else if (engravingAppraising) { int scan = (int) ((elapsed % 850L) * 103L / 850L); g.m_280509_(x + 3 + scan, y + 6, x + 7 + scan, y + 8, 0xFF9A81AD); }
        // Four ticks split the 108 px track into fifths, one per quality level.
        for (int i = 1; i < 5; i++) { int tick = x + 3 + 108 * i / 5; g.m_280509_(tick, y + 10, tick + 1, y + 13, 0xFF29222F); g.m_280509_(tick, y + 14, tick + 1, y + 16, 0xFFA093A9); }
        String caption = quality > 0 ? "Q" + quality + " / 5" : UiText.tr(engravingAppraising ? "ui.resonantedge.appraising" : "ui.resonantedge.quality_pending"); label(g, caption, x, y + 20, 114, 0.7F, true, quality > 0 ? 0xFFDDC6EE : 0xFFA7A3AD);
        if (quality > 0 && progress >= 1.0F && elapsed < APPRAISAL_COMMIT_MS - 200L) { int alpha = (int) (100.0F * (1.0F - (elapsed - APPRAISAL_QUALITY_REVEAL_MS - 600L) / 350.0F)); g.m_280509_(x + 1, y, x + 113, y + 1, withAlpha(0xFFEAD5FA, Math.max(0, alpha))); }
    }

    /**
     * Values are clamped to 0..100 before scaling to the 111 px bar; 50% fills 55 px.
     */
    private void workMetric(GuiGraphics g, int x, int y, String text, int value, int color) { label(g, text, x, y, 79, 0.7F, false, 0xFFA7A3AD); label(g, value + "%", x + 81, y, 30, 0.7F, false, 0xFFE2DDCF); g.m_280509_(x, y + 11, x + 113, y + 16, 0xFF201F27); g.m_280509_(x + 1, y + 12, x + 112, y + 15, 0xFF3B3743); int filled = 111 * Math.max(0, Math.min(100, value)) / 100; g.m_280509_(x + 1, y + 12, x + 1 + filled, y + 14, color); g.m_280509_(x, y + 16, x + 113, y + 17, 0xFF4F4758); }
    private void drawStageRail(GuiGraphics g, int x, int y, int active) { for (int i = 0; i < 3; i++) {g.m_280509_(x, y + i * 20, x + 3, y + i * 20 + 3, i == active ? 0xFFB79ACA : 0xFF73707B); label(g, UiText.tr("ui.resonantedge.workbench.step" + i), x + 7, y - 1 + i * 20, 43, 0.65F, false, 0xFFA7A3AD);} }

    /**
     * Lists unlock recipes for skills the weapon has but cannot use yet, sorted by recipe id so
     * pages stay stable between frames. It is empty while re-engraving, with no weapon, or when
     * the weapon has no data.
     */
    private List<AltarUnlockRecipe> unlockHints() {
        SkillAltarBlockEntity altar = f_97732_.getAltar(); if (altar == null || f_96541_ == null || f_96541_.f_91073_ == null || altar.isReengraving() || altar.m_8020_(0).m_41619_()) return List.of();
        WeaponData data = WeaponManager.getWeaponData(altar.m_8020_(0)); if (data == null) return List.of();
        return f_96541_.f_91073_.m_7465_().m_44013_(AltarUnlockRecipe.TYPE.get()).stream().filter(r -> data.getSkill(r.skill()) != null && !data.hasUsableSkill(r.skill())).sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList();
    }

    /**
     * Cycles through the catalyst's matching items every 2000 ms and shows a copy with the recipe
     * count, leaving the recipe's own stacks untouched.
     */
    private ItemStack hintIngredient(AltarUnlockRecipe recipe) {
        ItemStack[] items = recipe.catalyst().m_43908_(); if (items.length == 0) return ItemStack.f_41583_; ItemStack stack = items[(int) ((Util.m_137550_() / 2000L) % items.length)].m_41777_(); stack.m_41764_(recipe.count()); return stack;
    }

    /**
     * Shows up to three hint icons per page centred near frame x 72, and clamps the page whenever
     * the list shrinks. Example: two icons are drawn at frame x 52 and 72.
     */
    private void drawUnlockHints(GuiGraphics g, List<AltarUnlockRecipe> recipes) {
        if (recipes.isEmpty()) return; int x = f_97735_ + 34, y = f_97736_ + 96, pages = (recipes.size() + 2) / 3; unlockRecipePage = Math.max(0, Math.min(unlockRecipePage, pages - 1));
        g.m_280509_(x, y, x + 72, y + 26, 0xFF201E27); g.m_280509_(x + 1, y + 1, x + 71, y + 25, 0xFF35313D); g.m_280509_(x + 2, y + 1, x + 70, y + 2, 0xFF786B84); g.m_280509_(x + 2, y + 24, x + 70, y + 25, 0xFF51465E);
        label(g, UiText.tr("ui.resonantedge.workbench.unlock_materials"), x + 3, y + 3, 66, 0.5F, true, 0xFFA7A3AD);
        int count = Math.min(3, recipes.size() - unlockRecipePage * 3); for (int column = 0; column < count; column++) { AltarUnlockRecipe recipe = recipes.get(unlockRecipePage * 3 + column); int ix = f_97735_ + 70 - count * 10 + column * 20 + 2; ItemStack stack = hintIngredient(recipe); g.m_280480_(stack, ix, y + 8); g.m_280370_(f_96547_, stack, ix, y + 8); }
        if (pages > 1) { label(g, "<", x - 7, y + 11, 6, 0.65F, true, 0xFFE2DDCF); label(g, ">", x + 73, y + 11, 6, 0.65F, true, 0xFFE2DDCF); }
    }

    /**
     * In re-engrave mode it lists engraved skills three per page with selection highlight and
     * pager. Otherwise it shows the target skill's icon, name and mode summary, or a prompt to add
     * inputs.
     */
    private void drawTargetPanel(GuiGraphics g, int mx, int my, SkillAltarBlockEntity altar, SkillData target) {
        int x = f_97735_ + 217, y = f_97736_ + 36;
        label(g, UiText.tr(altar != null && altar.isReengraving() ? "ui.resonantedge.workbench.choose" : "ui.resonantedge.workbench.target"), x, y, 88, 0.7F, false, 0xFFA7A3AD);
        if (altar != null && altar.isReengraving()) {
            List<SkillData> skills = altar.reengravingSkills();
            // Keeps at least one page so an empty list still shows "1 / 1" and the clamp below
            // stays in range.
            int pages = Math.max(1, (skills.size() + 2) / 3);
            selectionPage = Math.max(0, Math.min(selectionPage, pages - 1));
            if (skills.isEmpty()) label(g, UiText.tr("ui.resonantedge.no_engraved_skills"), x, y + 24, 86, 0.75F, true, 0xFFA7A3AD);
            for (int row = 0; row < 3; row++) {
                int index = selectionPage * 3 + row; if (index >= skills.size()) break;
                SkillData skill = skills.get(index); int ry = f_97736_ + 49 + row * 16; boolean selected = skill.getId().equals(altar.getSelectedReengravingSkillId());
                g.m_280509_(x - 1, ry, x + 88, ry + 14, selected ? 0xFF5F506C : isInside(mx, my, x - 1, ry, 89, 14) ? 0xFF45414F : 0xFF292A32);
                if (selected) g.m_280509_(x, ry + 3, x + 2, ry + 11, 0xFFB79ACA);
                label(g, skill.getName(), x + 5, ry + 3, 66, 0.7F, false, 0xFFE2DDCF); label(g, "Q" + skill.getQuality(), x + 72, ry + 3, 15, 0.65F, false, 0xFFA7A3AD);
            }
            label(g, "<", x, f_97736_ + 100, 14, 0.8F, true, pages > 1 ? 0xFFE2DDCF : 0xFFA7A3AD); label(g, (selectionPage + 1) + " / " + pages, x + 18, f_97736_ + 100, 50, 0.7F, true, 0xFFA7A3AD); label(g, ">", x + 74, f_97736_ + 100, 14, 0.8F, true, pages > 1 ? 0xFFE2DDCF : 0xFFA7A3AD); return;
        }
        if (target != null) {
            ResourceLocation icon = SkillIconTextures.get(target.getId()); if (icon != null) g.m_280163_(icon, x + 2, y + 17, 0.0F, 0.0F, 16, 16, 16, 16); label(g, target.getName(), x + 22, y + 17, 66, 0.8F, false, 0xFFE2DDCF);
            drawWrappedText(g, UiText.tr("ui.resonantedge.workbench." + altarMode() + "_short"), x + 2, y + 39, 84, 3, 0xFFA7A3AD);
        } else drawWrappedText(g, UiText.tr("ui.resonantedge.workbench.add_inputs"), x + 3, y + 20, 81, 4, 0xFFA7A3AD);
    }

    /**
     * Handles pager and row clicks and reports whether the click was used. On the hint strip the
     * left 7 px go back, the right 6 px go forward and the middle is consumed. Re-engrave rows
     * send button id 110 + index and update the local selection at once.
     */
    private boolean handleSkillSelection(double mx, double my) {
        List<AltarUnlockRecipe> hints = unlockHints(); if (!hints.isEmpty() && isInside(mx, my, f_97735_ + 27, f_97736_ + 104, 86, 14)) { int pages = (hints.size() + 2) / 3; if (mx < f_97735_ + 34) unlockRecipePage = Math.floorMod(unlockRecipePage - 1, pages); else if (mx >= f_97735_ + 107) unlockRecipePage = (unlockRecipePage + 1) % pages; return true; }
        SkillAltarBlockEntity altar = f_97732_.getAltar(); if (altar == null || !altar.isReengraving()) return false;
        List<SkillData> skills = altar.reengravingSkills(); int pages = Math.max(1, (skills.size() + 2) / 3);
        if (isInside(mx, my, f_97735_ + 216, f_97736_ + 97, 90, 14)) { if (mx < f_97735_ + 235) selectionPage = Math.floorMod(selectionPage - 1, pages); else if (mx > f_97735_ + 288) selectionPage = (selectionPage + 1) % pages; return true; }
        for (int row = 0; row < 3; row++) {
            int index = selectionPage * 3 + row;
            if (index < skills.size() && isInside(mx, my, f_97735_ + 216, f_97736_ + 49 + row * 16, 89, 14)) {
                if (f_96541_ != null && f_96541_.f_91072_ != null) {
                    f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 110 + index);
                    altar.selectReengravingSkill(index);
                    altarConvergenceStarted = Util.m_137550_();
                    playAltarSound(SoundEvents.f_12490_.m_203334_(), 0.22F, 0.9F);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * In priority order: a hint recipe under the mouse, then the target panel (with the hovered
     * re-engrave row taking over the skill), then the engrave button and help area, which show the
     * next-step text.
     */
    private void renderWorkbenchTooltip(GuiGraphics g, int mx, int my) {
        SkillAltarBlockEntity altar = f_97732_.getAltar(); if (altar == null) return;
        // The column is recovered from the same layout as drawUnlockHints. Example: with three
        // icons the first sits at frame x 42, so a mouse at x 65 gives floor(23/20) = 1.
        List<AltarUnlockRecipe> hints = unlockHints(); if (!hints.isEmpty() && isInside(mx, my, f_97735_ + 34, f_97736_ + 104, 72, 17)) { int count = Math.min(3, hints.size() - unlockRecipePage * 3), column = (int) Math.floor((mx - (f_97735_ + 70 - count * 10 + 2)) / 20.0), index = unlockRecipePage * 3 + column; if (column >= 0 && column < count && index < hints.size()) { AltarUnlockRecipe recipe = hints.get(index); ItemStack stack = hintIngredient(recipe); MutableComponent name = Component.m_237115_("skill.resonantedge." + recipe.skill() + ".name"); g.m_280677_(f_96547_, List.of(name, Component.m_237113_(stack.m_41786_().getString() + " ×" + recipe.count()), Component.m_237115_("ui.resonantedge.workbench.unlock_materials_help")), Optional.empty(), mx, my); } return; }
        SkillData skill = altar.findTargetSkill(); String text = null; if (isInside(mx, my, f_97735_ + 212, f_97736_ + 30, 99, 80)) { if (altar.isReengraving()) { List<SkillData> skills = altar.reengravingSkills(); int row = (my - f_97736_ - 49) / 16, index = selectionPage * 3 + row; if (my >= f_97736_ + 49 && row < 3 && index < skills.size()) skill = skills.get(index); } text = skill == null ? getAltarNextStep(altar, null) : skill.getName() + "\n" + skill.getDescription(); } if (isInside(mx, my, f_97735_ + 216, f_97736_ + 114, 90, 18) || isInside(mx, my, f_97735_ + 253, f_97736_ + 151, 53, 64)) text = getAltarNextStep(altar, skill); if (text != null) g.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(text), 190), mx, my);
    }

    /**
     * Returns {x, y, distance, dirX, dirY} for the closest point on any segment. With no segments
     * it returns the query point at distance 0 and the tool's own direction; a zero-length best
     * segment keeps the direction from the previous best.
     */
    private double[] getNearestRunePoint(double x, double y) {
        double bestDistanceSq = Double.MAX_VALUE;
        double bestX = x;
        double bestY = y;
        double bestDirX = engravingToolDirX;
        double bestDirY = engravingToolDirY;

        for (RuneSegment segment : engravingSegments) {
            double dx = segment.x2 - segment.x1;
            double dy = segment.y2 - segment.y1;
            double lengthSq = dx * dx + dy * dy;
            double t;
            if (lengthSq <= 0.0001) {
                t = 0.0;
            } else {
                t = ((x - segment.x1) * dx + (y - segment.y1) * dy) / lengthSq;
                t = Math.max(0.0, Math.min(1.0, t));
            }

            double nearestX = segment.x1 + dx * t;
            double nearestY = segment.y1 + dy * t;
            double ox = nearestX - x;
            double oy = nearestY - y;
            double distanceSq = ox * ox + oy * oy;
            if (distanceSq < bestDistanceSq) {
                bestDistanceSq = distanceSq;
                bestX = nearestX;
                bestY = nearestY;
                double segmentLength = Math.sqrt(lengthSq);
                if (segmentLength > 0.001) {
                    bestDirX = dx / segmentLength;
                    bestDirY = dy / segmentLength;
                }
            }
        }

        return new double[] { bestX, bestY, Math.sqrt(bestDistanceSq), bestDirX, bestDirY };
    }
}
