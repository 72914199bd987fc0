/*
 * Tracks skill cooldowns on the client in game ticks, keyed by skill id in one static map.
 * startCooldown records a start and end tick from the current world time. The query methods turn
 * the remaining ticks into ticks, milliseconds, whole seconds, a 0..1 ratio or a flag, and all of
 * them go through getValidState, which drops entries lazily once they expire. With no world
 * loaded, the clock reads -1 and every query reports no cooldown.
 */
package com.example.resonantedge.weapon.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class WeaponSkillCooldownClient {
    private static final Map<String, CooldownState> COOLDOWNS = new HashMap<>();

    private WeaponSkillCooldownClient() {
    }

    public static void startCooldown(String skillId, long cooldownTicks) {
        if (skillId == null || skillId.isBlank() || cooldownTicks <= 0L) {
            return;
        }

        long nowTick = getCurrentGameTime();
        if (nowTick < 0L) {
            return;
        }

        // A new cooldown replaces any earlier entry for the same id. At tick 1000 a 100-tick
        // cooldown ends at 1100.
        COOLDOWNS.put(skillId, new CooldownState(nowTick, nowTick + cooldownTicks));
    }

    public static long getRemainingMillis(String skillId) {
        long remainingTicks = getRemainingTicks(skillId);
        if (remainingTicks <= 0L) {
            return 0L;
        }

        // One tick counts as 50 ms, so 40 ticks gives 2000.
        return remainingTicks * 50L;
    }

    public static long getRemainingTicks(String skillId) {
        CooldownState state = getValidState(skillId);
        if (state == null) {
            return 0L;
        }

        long nowTick = getCurrentGameTime();
        if (nowTick < 0L) {
            return 0L;
        }

        return Math.max(0L, state.endTick - nowTick);
    }

    public static int getRemainingSeconds(String skillId) {
        long remainingTicks = getRemainingTicks(skillId);
        if (remainingTicks <= 0L) {
            return 0;
        }

        // Seconds round up and are at least 1 while any tick remains: 21 ticks gives 2, and 1 tick
        // gives 1.
        return Math.max(1, (int) Math.ceil(remainingTicks / 20.0D));
    }

    public static float getRemainingRatio(String skillId) {
        CooldownState state = getValidState(skillId);
        if (state == null) {
            return 0.0F;
        }

        long durationTicks = state.endTick - state.startTick;
        if (durationTicks <= 0L) {
            return 0.0F;
        }

        long nowTick = getCurrentGameTime();
        if (nowTick < 0L) {
            return 0.0F;
        }

        long remainingTicks = Math.max(0L, state.endTick - nowTick);
        // The ratio is remaining time over total time; from 1000 to 1100 at tick 1025 it is 75/100
        // = 0.75.
        return Math.max(0.0F, Math.min(1.0F, (float) remainingTicks / (float) durationTicks));
    }

    public static boolean isOnCooldown(String skillId) {
        return getRemainingTicks(skillId) > 0L;
    }

    private static long getCurrentGameTime() {
        Minecraft minecraft = Minecraft.m_91087_();
        // -1 is the "no clock" signal that every caller checks for.
        if (minecraft == null || minecraft.f_91073_ == null) {
            return -1L;
        }

        return minecraft.f_91073_.m_46467_();
    }

    private static CooldownState getValidState(String skillId) {
        if (skillId == null || skillId.isBlank()) {
            return null;
        }

        CooldownState state = COOLDOWNS.get(skillId);
        if (state == null) {
            return null;
        }

        long nowTick = getCurrentGameTime();
        if (nowTick < 0L) {
            // 世界还没加载時先别清除，避免异常状态丢失。
            return state;
        }

        // An entry is also dropped when the clock is before its start, as happens when the game
        // time goes back on a world change.
        if (nowTick >= state.endTick || nowTick < state.startTick) {
            COOLDOWNS.remove(skillId);
            return null;
        }

        return state;
    }

    /**
     * Holds an immutable pair of ticks, where the end equals the start plus the requested
     * duration.
     */
    private static final class CooldownState {
        private final long startTick;
        private final long endTick;

        private CooldownState(long startTick, long endTick) {
            this.startTick = startTick;
            this.endTick = endTick;
        }
    }
}
