/*
 * Tracks per-player netherite sword state on the server in static maps keyed by the player's UUID
 * from m_20148_. The state covers a timed inferno release window with its own effect multiplier
 * and cooldown cut, a heat meter capped at 100, a hit combo counter, and an armed window that lets
 * a later call award active-skill heat. Hits, kills and a consumed arm all feed heat through
 * addHeat, which sends the new value to the client through syncHeat only when the value changes.
 * Every timer is a tick value read from m_46467_ on the player's m_9236_(). Expired inferno
 * entries are removed lazily when isInfernoReleaseActive is queried, login resends the stored
 * heat, and logout drops every entry for that player.
 */
package com.example.resonantedge.weapon.skill.netherite;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.network.netherite.NetheriteHeatNetwork;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NetheriteSwordState {
    /**
     * Scales only the heat bonus inside getHeatEffectMultiplier while inferno release is active,
     * not the whole multiplier.
     */
    public static final double INFERNO_RELEASE_EFFECT_MULTIPLIER = 1.25D;
    /**
     * Cooldown factor during inferno release; applyInfernoReleaseCooldown rounds the product and
     * keeps it at least 1, so a 40 tick cooldown becomes 30.
     */
    public static final double INFERNO_RELEASE_COOLDOWN_MULTIPLIER = 0.75D;
    /**
     * Entries stay past their end tick until isInfernoReleaseActive, clearInfernoRelease or logout
     * removes them.
     */
    private static final Map<UUID, InfernoReleaseState> INFERNO_RELEASE_STATES = new HashMap<>();
    public static final int MAX_HEAT = 100;
    public static final int ACTIVE_SKILL_HEAT_GAIN = 6;
    public static final int ENEMY_KILL_HEAT_GAIN = 5;
    /**
     * Both the combo reset and isHeatCombatActive treat this gap as inclusive, so a hit exactly 60
     * ticks after the last action still continues the combo.
     */
    public static final long HEAT_COMBO_WINDOW_TICKS = 60L;
    /**
     * Length of the window after armActiveHeatGain in which tryConsumeActiveHeatGain can still
     * award ACTIVE_SKILL_HEAT_GAIN.
     */
    private static final long ACTIVE_HEAT_ARM_TICKS = 200L;
    /**
     * Bonus at full heat before skill and inferno scaling: 100 heat with a skill multiplier of 1.0
     * gives 1.30.
     */
    public static final double MAX_HEAT_EFFECT_BONUS = 0.30D;

    /**
     * A missing key means zero heat, and reduceHeat removes the key rather than storing 0.
     */
    private static final Map<UUID, Integer> HEAT = new HashMap<>();
    /**
     * Current combo step, from 1 to 4, which is also the heat added by each normal hit.
     */
    private static final Map<UUID, Integer> HEAT_COMBO_COUNT = new HashMap<>();
    /**
     * Tick of the last heat-gaining action; reads fall back to Long.MIN_VALUE to mean no action
     * yet.
     */
    private static final Map<UUID, Long> LAST_HEAT_ACTION_TIME = new HashMap<>();
    /**
     * Deadline tick after which an armed active heat gain can no longer be consumed.
     */
    private static final Map<UUID, Long> ARMED_ACTIVE_HEAT_UNTIL = new HashMap<>();

    private NetheriteSwordState() {
    }

    /**
     * Starts the window or replaces an existing one, ending duration ticks from now. Durations
     * below 1 become 1 and multipliers below 1.0 become 1.0, so a release never weakens effects.
     */
    public static void startInfernoRelease(ServerPlayer player, long durationTicks, double effectMultiplier) {
        if (player == null) {
            return;
        }
        long duration = Math.max(1L, durationTicks);
        INFERNO_RELEASE_STATES.put(
                player.m_20148_(),
                new InfernoReleaseState(player.m_9236_().m_46467_() + duration, Math.max(1.0D, effectMultiplier))
        );
    }

    public static boolean isInfernoReleaseActive(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        UUID id = player.m_20148_();
        InfernoReleaseState state = INFERNO_RELEASE_STATES.get(id);
        if (state == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        // The end tick is exclusive: with endTime 100, tick 99 is active and tick 100 removes the
        // entry.
        if (now >= state.endTime) {
            INFERNO_RELEASE_STATES.remove(id);
            return false;
        }
        return true;
    }

    public static long getInfernoReleaseRemainingTicks(ServerPlayer player) {
        if (player == null) {
            return 0L;
        }
        InfernoReleaseState state = INFERNO_RELEASE_STATES.get(player.m_20148_());
        if (state == null) {
            return 0L;
        }
        // Does not remove expired entries; it clamps so an expired window reports 0 rather than a
        // negative count.
        return Math.max(0L, state.endTime - player.m_9236_().m_46467_());
    }

    public static void clearInfernoRelease(ServerPlayer player) {
        if (player == null) {
            return;
        }
        INFERNO_RELEASE_STATES.remove(player.m_20148_());
    }

    public static double getInfernoReleaseEffectMultiplier(ServerPlayer player) {
        // Going through isInfernoReleaseActive first removes an expired entry, so it reads as 1.0
        // instead of its stale multiplier.
        if (!isInfernoReleaseActive(player)) {
            return 1.0D;
        }
        InfernoReleaseState state = INFERNO_RELEASE_STATES.get(player.m_20148_());
        return state != null ? state.effectMultiplier : 1.0D;
    }

    public static long applyInfernoReleaseCooldown(ServerPlayer player, long baseCooldownTicks) {
        // A non-positive base collapses to 0 whether or not inferno is active. Otherwise the floor
        // of 1 means a base of 1 stays 1, since 0.75 rounds to 1.
        if (baseCooldownTicks <= 0L) {
            return 0L;
        }
        if (!isInfernoReleaseActive(player)) {
            return baseCooldownTicks;
        }
        return Math.max(1L, Math.round(baseCooldownTicks * INFERNO_RELEASE_COOLDOWN_MULTIPLIER));
    }

    public static double getHeatEffectMultiplier(ServerPlayer player, WeaponData data) {
        if (player == null || data == null || !data.hasEquippedUsableSkill("heat_accumulation")) {
            return 1.0D;
        }
        int heat = getHeat(player);
        if (heat <= 0) {
            return 1.0D;
        }

        // Result is 1 + 0.30 × heat/100 × the heat_accumulation skill multiplier, with the bonus
        // scaled by 1.25 during inferno. For example, heat 50 with skill multiplier 1.0 and
        // inferno active gives 1 + 0.15 × 1.25 = 1.1875. The final max keeps the result at 1.0 or
        // above.
        double heatRatio = heat / (double) MAX_HEAT;
        double skillMultiplier = data.getUsableSkillEffectMultiplier("heat_accumulation");
        double bonus = MAX_HEAT_EFFECT_BONUS * heatRatio * skillMultiplier;
        if (isInfernoReleaseActive(player)) {
            bonus *= INFERNO_RELEASE_EFFECT_MULTIPLIER;
        }
        return Math.max(1.0D, 1.0D + bonus);
    }

    public static double getHeatEffectMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0D;
        }
        WeaponData data = WeaponSlotManager.getWeaponData(player);
        return getHeatEffectMultiplier(player, data);
    }

    public static double getAbilityMultiplier(ServerPlayer player, WeaponData data) {
        // Inferno counts twice here: once as its own multiplier and once through the 1.25 scaling
        // of the heat bonus. An inferno multiplier of 1.25 with the heat example above gives about
        // 1.48.
        return getInfernoReleaseEffectMultiplier(player) * getHeatEffectMultiplier(player, data);
    }

    public static void registerNormalHeatHit(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        long last = LAST_HEAT_ACTION_TIME.getOrDefault(id, Long.MIN_VALUE);
        int combo;
        // Consecutive hits within the window add 1, 2, 3, 4, 4… heat. Kills and consumed active
        // gains also refresh the action time, so they keep the combo alive without advancing it.
        if (last == Long.MIN_VALUE || now - last > HEAT_COMBO_WINDOW_TICKS) {
            combo = 1;
        } else {
            combo = Math.min(4, HEAT_COMBO_COUNT.getOrDefault(id, 0) + 1);
        }
        HEAT_COMBO_COUNT.put(id, combo);
        // The timestamp is only updated after the gap check above, because that check needs the
        // previous action time.
        markHeatAction(player);
        addHeat(player, combo);
    }

    public static void registerEnemyKillHeat(ServerPlayer player) {
        if (player == null) {
            return;
        }
        markHeatAction(player);
        addHeat(player, ENEMY_KILL_HEAT_GAIN);
    }

    public static void armActiveHeatGain(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Arming again replaces the deadline with a fresh 200 ticks; it does not stack.
        ARMED_ACTIVE_HEAT_UNTIL.put(player.m_20148_(), player.m_9236_().m_46467_() + ACTIVE_HEAT_ARM_TICKS);
    }

    public static boolean tryConsumeActiveHeatGain(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        Long until = ARMED_ACTIVE_HEAT_UNTIL.get(id);
        // The deadline is inclusive. The entry is removed whether it pays out or has expired, so
        // one arm yields at most 6 heat.
        if (until == null || now > until) {
            ARMED_ACTIVE_HEAT_UNTIL.remove(id);
            return false;
        }
        ARMED_ACTIVE_HEAT_UNTIL.remove(id);
        markHeatAction(player);
        addHeat(player, ACTIVE_SKILL_HEAT_GAIN);
        return true;
    }

    public static boolean isHeatCombatActive(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        long last = LAST_HEAT_ACTION_TIME.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
        if (last == Long.MIN_VALUE) {
            return false;
        }
        return player.m_9236_().m_46467_() - last <= HEAT_COMBO_WINDOW_TICKS;
    }

    public static void resetHeatComboIfExpired(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // This only drops the stored count once the window lapses, since the next normal hit would
        // restart at 1 anyway.
        if (!isHeatCombatActive(player)) {
            HEAT_COMBO_COUNT.remove(player.m_20148_());
        }
    }

    private static void markHeatAction(ServerPlayer player) {
        LAST_HEAT_ACTION_TIME.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    public static int getHeat(ServerPlayer player) {
        if (player == null) {
            return 0;
        }
        return HEAT.getOrDefault(player.m_20148_(), 0);
    }

    public static float getHeatRatio(ServerPlayer player) {
        // Fraction from 0 to 1, so 30 heat gives 0.3.
        return getHeat(player) / (float) MAX_HEAT;
    }

    public static void addHeat(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) {
            return;
        }
        int before = getHeat(player);
        // Clamps at MAX_HEAT and skips both the store and the sync when nothing changes. At 98
        // heat, adding 6 stores 100; at 100 heat, nothing is sent.
        int next = Math.min(MAX_HEAT, before + amount);
        if (next == before) {
            return;
        }
        HEAT.put(player.m_20148_(), next);
        syncHeat(player);
    }

    public static void reduceHeat(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) {
            return;
        }
        int before = getHeat(player);
        int next = Math.max(0, before - amount);
        if (next == before) {
            return;
        }
        // Removing the key at zero keeps the map holding only positive heat.
        if (next <= 0) {
            HEAT.remove(player.m_20148_());
        } else {
            HEAT.put(player.m_20148_(), next);
        }
        syncHeat(player);
    }

    public static void clearHeat(ServerPlayer player) {
        if (player == null) {
            return;
        }
        HEAT.remove(player.m_20148_());
        // Syncs even when no heat was stored, so the client is told 0.
        syncHeat(player);
    }

    public static void syncHeat(ServerPlayer player) {
        if (player == null) {
            return;
        }
        NetheriteHeatNetwork.sendHeat(player, getHeat(player));
    }

    public static void onNetheriteSkillUsed(ServerPlayer player, WeaponData data) {
        if (player == null || data == null) {
            return;
        }
        if (!data.hasEquippedUsableSkill("heat_accumulation")) {
            return;
        }
        // Only arms the gain; the heat arrives later, if tryConsumeActiveHeatGain is called within
        // 200 ticks.
        armActiveHeatGain(player);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Because onLogout removes stored heat, a returning player is sent 0 unless heat was
            // added in between.
            syncHeat(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops every per-player entry so the static maps do not grow with players who have left.
        UUID id = event.getEntity().m_20148_();
        INFERNO_RELEASE_STATES.remove(id);
        HEAT.remove(id);
        HEAT_COMBO_COUNT.remove(id);
        LAST_HEAT_ACTION_TIME.remove(id);
        ARMED_ACTIVE_HEAT_UNTIL.remove(id);
    }

    /**
     * endTime is an absolute tick (the start tick plus the duration), so remaining time is derived
     * on each query.
     */
    private record InfernoReleaseState(long endTime, double effectMultiplier) {
    }
}
