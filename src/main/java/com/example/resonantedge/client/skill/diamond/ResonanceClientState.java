/*
 * Keeps resonance data by entity id, written by update and read by ResonanceClientEffects each
 * client tick. Expiry is lazy: a state stores an absolute end tick, and getState drops it the
 * first time it is read at or after that tick, so getState and getActiveEntityIds never hand out
 * expired entries. An impact signal moves an id from STATES into PENDING_IMPACTS, which
 * consumePendingImpacts drains.
 */
package com.example.resonantedge.client.skill.diamond;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <p>Client-side resonance state per entity id: accumulated damage, the game tick at which
 * the resonance ends, and impacts waiting to be rendered.</p>
 */
@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ResonanceClientState {
    /**
     * Live resonances by entity id, removed by update, clear, clearAll or by getState once
     * expired.
     */
    private static final java.util.Map<Integer, State> STATES = new HashMap<>();
    /**
     * Impacts waiting to be drawn, with the damage they carried; a second impact for the same id
     * overwrites the first until drained.
     */
    private static final java.util.Map<Integer, Float> PENDING_IMPACTS = new HashMap<>();

    private ResonanceClientState() {
    }

    /**
     * Ignored while no level is loaded or for negative ids. A positive remainingTicks becomes an
     * absolute end tick: at game tick 1000 a value of 20 stores 1020.
     */
    public static void update(int entityId, float accumulatedDamage, int remainingTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || entityId < 0) {
            return;
        }
        // -1 marks an impact; other non-positive values just end the resonance
        if (remainingTicks == -1) {
            STATES.remove(entityId);
            PENDING_IMPACTS.put(entityId, Math.max(0.0F, accumulatedDamage));
            return;
        }
        if (remainingTicks <= 0) {
            STATES.remove(entityId);
            // Ending without an impact also cancels any impact for that id still waiting to be
            // drawn.
            PENDING_IMPACTS.remove(entityId);
            return;
        }
        long endGameTick = minecraft.f_91073_.m_46467_() + remainingTicks;
        STATES.put(entityId, new State(Math.max(0.0F, accumulatedDamage), endGameTick));
    }

    public static void clear(int entityId) {
        STATES.remove(entityId);
        PENDING_IMPACTS.remove(entityId);
    }

    public static void clearAll() {
        STATES.clear();
        PENDING_IMPACTS.clear();
    }

    /**
     * Returns null for an unknown id, when no level is loaded, or once the game tick reaches the
     * end tick, removing the entry in the last two cases.
     */
    public static State getState(int entityId) {
        State state = STATES.get(entityId);
        if (state == null) {
            return null;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            STATES.remove(entityId);
            return null;
        }
        if (minecraft.f_91073_.m_46467_() >= state.endGameTick) {
            STATES.remove(entityId);
            return null;
        }
        return state;
    }

    public static Set<Integer> getActiveEntityIds() {
        // Iterates a copy because getState removes expired entries from STATES, which would break
        // iteration over its own key set.
        Set<Integer> ids = new HashSet<>(STATES.keySet());
        ids.removeIf(id -> getState(id) == null);
        return ids;
    }

    /**
     * Copies, then clears, so each queued impact is returned exactly once.
     */
    public static Map<Integer, Float> consumePendingImpacts() {
        java.util.Map<Integer, Float> result = new HashMap<>(PENDING_IMPACTS);
        PENDING_IMPACTS.clear();
        return result;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
    }

    /**
     * Immutable snapshot of one resonance; update replaces it rather than changing it.
     */
    public static final class State {
        private final float accumulatedDamage;
        private final long endGameTick;

        private State(float accumulatedDamage, long endGameTick) {
            this.accumulatedDamage = accumulatedDamage;
            this.endGameTick = endGameTick;
        }

        public float getAccumulatedDamage() {
            return accumulatedDamage;
        }

        /**
         * Counts down to the stored end tick: end 1020 at game tick 1015 with partialTick 0 gives
         * 5; never negative, and 0 when no level is loaded.
         */
        public float getRemainingTicks(float partialTick) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ == null) {
                return 0.0F;
            }
            return Math.max(0.0F, this.endGameTick - (minecraft.f_91073_.m_46467_() + partialTick));
        }
    }
}
