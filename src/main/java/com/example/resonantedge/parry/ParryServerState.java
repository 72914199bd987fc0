/*
 * Tracks per-player parry timing on the server. startParry opens a 400 ms parry and starts the
 * cooldown at that same moment. tryParry grades an incoming hit against that start as JUST, NORMAL
 * or NONE. tickPlayer expires the parry, ends the weapon slot override and drives the backstep
 * push. State lives in two static maps keyed by player UUID: one ParryState per player, and one
 * no-damage start time used for the completeness cooldown bonus; clearPlayer drops both. Timers
 * advance lazily through normalizeState whenever a method reads the state, using Util.m_137550_ as
 * a millisecond clock.
 */
package com.example.resonantedge.parry;

import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.network.SyncParryCooldownPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class ParryServerState {
    public static final long PARRY_DURATION_MS = 400L;
    /**
     * Hits are graded only in the first 150 ms of the 400 ms parry. From 150 ms until 400 ms,
     * tryParry returns NONE, yet the parry still counts as active, so startParry refuses a new
     * one.
     */
    public static final long PARRY_ACCEPT_DURATION_MS = 150L;
    /**
     * Inclusive bound: an elapsed time from 0 to 80 ms counts as JUST.
     */
    public static final long JUST_PARRY_WINDOW_MS = 80L;
    public static final long JUST_PARRY_INVULNERABILITY_MS = 200L;
    /**
     * The cooldown is timed from the parry start, so these 3000 ms include the 400 ms parry
     * itself.
     */
    private static final long BASE_PARRY_COOLDOWN_MS = 3000L;
    private static final double MAX_SPIRIT_COOLDOWN_MULTIPLIER = 0.80D; // At most -20%.
    private static final long COMPLETENESS_NO_DAMAGE_TIME_MS = 10000L;
    private static final double COMPLETENESS_BASE_REDUCTION = 0.10D;
    private static final double COMPLETENESS_MAX_REDUCTION = 0.30D;
    public static final long NORMAL_PARRY_BACKSTEP_DURATION_MS = 150L;
    private static final double NORMAL_PARRY_BACKSTEP_DISTANCE = 1.0D;
    /**
     * 150 ms / 50 ms per tick = 3 ticks, so 1.0 / 3 ≈ 0.333 per tick. Applied along a unit
     * direction for three ticks, this covers about 1.0.
     */
    private static final double NORMAL_PARRY_BACKSTEP_SPEED_PER_TICK =
            NORMAL_PARRY_BACKSTEP_DISTANCE / ((double) NORMAL_PARRY_BACKSTEP_DURATION_MS / 50.0D);

    private ParryServerState() {
    }

    /**
     * Mutable per-player record. A start or end time of 0 means that timer is not running, which
     * is why the checks compare against 0L.
     */
    private static final class ParryState {
        private boolean parrying = false;
        private boolean justRewardGranted = false;
        private long justInvulnerabilityEndTime = 0L;
        private boolean normalBackstepTriggered = false;
        private boolean normalBackstepActive = false;
        private long normalBackstepEndTime = 0L;
        private Vec3 normalBackstepDirection = Vec3.f_82478_;
        private long parryStartTime = 0L;
        private long cooldownStartTime = 0L;
        /**
         * Chosen when the parry starts, so later changes to resonance or completeness do not alter
         * a cooldown that is already running.
         */
        private long activeCooldownDuration = BASE_PARRY_COOLDOWN_MS;
    }

    public enum ParryResult {
        NONE,
        NORMAL,
        JUST
    }

    private static final Map<UUID, ParryState> PARRY_STATES = new ConcurrentHashMap<>();
    /**
     * Start of the current no-damage stretch. An entry exists only while the current weapon has
     * completeness equipped and usable.
     */
    private static final Map<UUID, Long> COMPLETENESS_NO_DAMAGE_START = new ConcurrentHashMap<>();

    public static boolean startParry(ServerPlayer player) {
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return false;
        }
        ItemStack mainHand = WeaponSlotManager.getWeapon(player);
        if (!ParryWeaponHelper.isValidParryWeapon(mainHand)) {
            return false;
        }
        long currentTime = Util.m_137550_();
        UUID playerId = player.m_20148_();
        // Only startParry creates state. tryParry, isJustParryInvulnerable and tickPlayer all
        // treat a missing entry as "nothing to do".
        ParryState state = PARRY_STATES.computeIfAbsent(playerId, ignored -> new ParryState());
        // Normalizing first lets an expired parry or cooldown clear before the check, instead of
        // blocking a new start.
        normalizeState(state, currentTime);
        if (state.parrying || isCooldown(state, currentTime)) {
            return false;
        }
        state.parrying = true;
        state.parryStartTime = currentTime;
        state.cooldownStartTime = currentTime;
        // Example: with resonance level 3 and completeness active at multiplier 1, this gives 2160
        // ms, and that value is what the client packet reports.
        state.activeCooldownDuration = getCurrentParryCooldownMillis(player);
        WeaponNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncParryCooldownPacket(state.activeCooldownDuration));
        // Per-parry flags are reset here so a previous parry's JUST reward or backstep does not
        // carry over into this one.
        state.justRewardGranted = false;
        state.justInvulnerabilityEndTime = 0L;
        state.normalBackstepTriggered = false;
        state.normalBackstepActive = false;
        state.normalBackstepEndTime = 0L;
        state.normalBackstepDirection = Vec3.f_82478_;
        // The override lasts PARRY_DURATION_MS; tickPlayer calls endParryOverride once it sees
        // parrying turn false.
        WeaponSlotManager.beginParryOverride(player, PARRY_DURATION_MS);
        return true;
    }

    public static ParryResult tryParry(ServerPlayer player) {
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return ParryResult.NONE;
        }
        ItemStack mainHand = WeaponSlotManager.getWeapon(player);
        if (!ParryWeaponHelper.isValidParryWeapon(mainHand)) {
            return ParryResult.NONE;
        }
        ParryState state = PARRY_STATES.get(player.m_20148_());
        if (state == null) {
            return ParryResult.NONE;
        }
        long currentTime = Util.m_137550_();
        normalizeState(state, currentTime);
        if (!state.parrying) {
            return ParryResult.NONE;
        }
        long elapsed = currentTime - state.parryStartTime;
        // A negative elapsed value can only come from the clock stepping backwards, and it is
        // rejected along with late hits.
        if (elapsed < 0L || elapsed >= PARRY_ACCEPT_DURATION_MS) {
            return ParryResult.NONE;
        }

        // Example: a hit at 60 ms returns JUST and opens 200 ms of invulnerability. A second hit
        // at 120 ms in the same parry falls through and returns NORMAL.
        if (elapsed <= JUST_PARRY_WINDOW_MS && !state.justRewardGranted) {
            state.justRewardGranted = true;
            state.justInvulnerabilityEndTime = currentTime + JUST_PARRY_INVULNERABILITY_MS;
            return ParryResult.JUST;
        }

        // The backstep fires at most once per parry, and never after a JUST. Later NORMAL hits in
        // the same parry do not push again.
        if (!state.justRewardGranted && !state.normalBackstepTriggered) {
            state.normalBackstepTriggered = true;
            startNormalParryBackstep(player, state, currentTime);
        }
        return ParryResult.NORMAL;
    }

    /**
     * Reports whether the 200 ms window opened by a JUST is still running. When the window has
     * passed, it zeroes the end time so later calls stop at the cheap 0L check.
     */
    public static boolean isJustParryInvulnerable(ServerPlayer player) {
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return false;
        }
        ParryState state = PARRY_STATES.get(player.m_20148_());
        if (state == null || state.justInvulnerabilityEndTime == 0L) {
            return false;
        }

        long currentTime = Util.m_137550_();
        if (currentTime >= state.justInvulnerabilityEndTime) {
            state.justInvulnerabilityEndTime = 0L;
            return false;
        }
        return true;
    }

    /**
     * Stores a horizontal direction opposite the player's m_20154_ vector and applies the first
     * push at once; tickPlayer repeats it until normalBackstepEndTime.
     */
    private static void startNormalParryBackstep(ServerPlayer player, ParryState state, long currentTime) {
        Vec3 lookDirection = player.m_20154_();
        Vec3 horizontalLook = new Vec3(lookDirection.f_82479_, 0.0D, lookDirection.f_82481_);
        // With the Y component dropped, a vector pointing nearly straight up or down leaves almost
        // nothing to push along, so no backstep starts.
        if (horizontalLook.m_82556_() < 1.0E-6D) {
            state.normalBackstepActive = false;
            return;
        }

        // The direction is reversed and unit length, so multiplying it by the per-tick speed
        // yields about 0.333 of horizontal movement per tick.
        state.normalBackstepDirection = horizontalLook.m_82541_().m_82490_(-1.0D);
        state.normalBackstepActive = true;
        state.normalBackstepEndTime = currentTime + NORMAL_PARRY_BACKSTEP_DURATION_MS;
        applyNormalParryBackstepVelocity(player, state);
    }

    private static void updateNormalParryBackstep(ServerPlayer player, ParryState state, long currentTime) {
        if (!state.normalBackstepActive) {
            return;
        }
        if (currentTime >= state.normalBackstepEndTime) {
            stopNormalParryBackstep(player, state);
            return;
        }

        // While the backstep is active, the push is reapplied each tick, so friction and input do
        // not cut it short before the 150 ms end.
        applyNormalParryBackstepVelocity(player, state);
    }

    private static void applyNormalParryBackstepVelocity(ServerPlayer player, ParryState state) {
        Vec3 currentMovement = player.m_20184_();
        // Only X and Z are replaced; Y is copied from m_20184_, so jumping or falling is
        // unaffected.
        player.m_20334_(
                state.normalBackstepDirection.f_82479_ * NORMAL_PARRY_BACKSTEP_SPEED_PER_TICK,
                currentMovement.f_82480_,
                state.normalBackstepDirection.f_82481_ * NORMAL_PARRY_BACKSTEP_SPEED_PER_TICK);
        player.f_19864_ = true;
    }

    private static void stopNormalParryBackstep(ServerPlayer player, ParryState state) {
        Vec3 currentMovement = player.m_20184_();
        // Horizontal movement is zeroed at the end so the push does not keep sliding the player
        // after the backstep.
        player.m_20334_(0.0D, currentMovement.f_82480_, 0.0D);
        player.f_19864_ = true;
        state.normalBackstepActive = false;
        state.normalBackstepEndTime = 0L;
        state.normalBackstepDirection = Vec3.f_82478_;
    }

    /**
     * Per-tick driver. It updates the completeness clock, expires the parry and cooldown, ends the
     * slot override when the parry expires, and advances the backstep.
     */
    public static void tickPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        long currentTime = Util.m_137550_();
        // This runs before the state lookup, so the no-damage clock advances even for players who
        // have never parried.
        updateCompletenessTracking(player, currentTime);
        ParryState state = PARRY_STATES.get(player.m_20148_());
        if (state == null) {
            return;
        }
        boolean wasParrying = state.parrying;
        normalizeState(state, currentTime);
        // The override is ended only on the tick that sees parrying go from true to false.
        if (wasParrying && !state.parrying) {
            WeaponSlotManager.endParryOverride(player);
        }
        updateNormalParryBackstep(player, state, currentTime);
    }

    /**
     * Restarts the no-damage stretch from now, so completeness again needs 10000 ms without
     * damage. If the skill is not equipped, the entry is removed instead.
     */
    public static void recordDamageTaken(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID playerId = player.m_20148_();
        if (!hasCompletenessSkill(player)) {
            COMPLETENESS_NO_DAMAGE_START.remove(playerId);
            return;
        }
        COMPLETENESS_NO_DAMAGE_START.put(playerId, Util.m_137550_());
    }

    public static void clearPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID playerId = player.m_20148_();
        PARRY_STATES.remove(playerId);
        COMPLETENESS_NO_DAMAGE_START.remove(playerId);
    }

    private static void normalizeState(ParryState state, long currentTime) {
        // The parry is ended first so the cooldown test below can clear in the same call. Example:
        // with a start at t=0 and a 3000 ms cooldown, a call at t=3000 clears both.
        if (state.parrying && currentTime - state.parryStartTime >= PARRY_DURATION_MS) {
            state.parrying = false;
        }
        // The cooldown is never cleared while a parry is still active.
        if (!state.parrying && state.cooldownStartTime != 0L && currentTime - state.cooldownStartTime >= state.activeCooldownDuration) {
            state.cooldownStartTime = 0L;
        }
        if (state.justInvulnerabilityEndTime != 0L && currentTime >= state.justInvulnerabilityEndTime) {
            state.justInvulnerabilityEndTime = 0L;
        }
    }

    private static boolean isCooldown(ParryState state, long currentTime) {
        if (state.cooldownStartTime == 0L) {
            return false;
        }
        return currentTime - state.cooldownStartTime < state.activeCooldownDuration;
    }

    /**
     * Example: base 3000 ms; resonance level 3 gives 2400. Completeness at multiplier 1 cuts
     * another 10%, giving 2160. At multiplier 4 the cut would be 40%, but it is capped at 30%,
     * giving 1680.
     */
    private static long getCurrentParryCooldownMillis(ServerPlayer player) {
        double multiplier = 1.0D;
        if (SpiritSystem.hasResonanceLevel3(player)) {
            multiplier *= MAX_SPIRIT_COOLDOWN_MULTIPLIER;
        }
        if (isCompletenessActive(player)) {
            double effectMultiplier = getCompletenessEffectMultiplier(player);
            double reduction = Math.min(COMPLETENESS_MAX_REDUCTION, COMPLETENESS_BASE_REDUCTION * effectMultiplier);
            multiplier *= (1.0D - reduction);
        }
        // The floor of 1 keeps the cooldown above zero, even though the multipliers shown cannot
        // bring it that low.
        return Math.max(1L, Math.round(BASE_PARRY_COOLDOWN_MS * multiplier));
    }

    private static void updateCompletenessTracking(ServerPlayer player, long currentTime) {
        UUID playerId = player.m_20148_();
        if (!hasCompletenessSkill(player)) {
            COMPLETENESS_NO_DAMAGE_START.remove(playerId);
            return;
        }
        // putIfAbsent keeps an existing start time, so only the first tick with the skill starts
        // the clock; recordDamageTaken is what restarts it.
        COMPLETENESS_NO_DAMAGE_START.putIfAbsent(playerId, currentTime);
    }

    private static boolean isCompletenessActive(ServerPlayer player) {
        if (!hasCompletenessSkill(player)) {
            return false;
        }
        Long startTime = COMPLETENESS_NO_DAMAGE_START.get(player.m_20148_());
        if (startTime == null) {
            return false;
        }
        // The bonus applies once 10000 ms have passed since the start time, measured at the moment
        // startParry asks.
        return Util.m_137550_() - startTime >= COMPLETENESS_NO_DAMAGE_TIME_MS;
    }

    private static boolean hasCompletenessSkill(ServerPlayer player) {
        WeaponData data = getCurrentWeaponData(player);
        return data != null && data.hasEquippedUsableSkill("completeness");
    }

    private static double getCompletenessEffectMultiplier(ServerPlayer player) {
        WeaponData data = getCurrentWeaponData(player);
        if (data != null && data.hasEquippedUsableSkill("completeness")) {
            // A negative multiplier is clamped to 0, which makes the reduction 0. Without the
            // skill, the neutral value is 1.0.
            return Math.max(0.0D, data.getUsableSkillEffectMultiplier("completeness"));
        }
        return 1.0D;
    }

    private static WeaponData getCurrentWeaponData(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        return WeaponSlotManager.getWeaponData(player);
    }
}
