/*
 * Keeps client-side crystal stack state per entity id and queues visual events for
 * CrystalStackClientEffects to drain. update reads its remainingTicks argument as a command. A
 * value of -1 queues a burst, -2 queues an expiry, any other non-positive value clears the entity,
 * and a positive value stores a stack with an absolute end tick. A positive update also queues a
 * formation pulse when the stack is new or higher. getState and getActiveEntityIds drop entries
 * whose end tick has passed, and the consume methods hand over and empty the queues.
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

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CrystalStackClientState {
    /**
     * Maps entity id to its current stack and end tick. Entries are removed lazily when read after
     * expiry, not on a timer.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();
    /**
     * Each pending map holds at most one event per entity, so a later put for the same id
     * overwrites an unconsumed earlier value.
     */
    private static final Map<Integer, Integer> PENDING_STACK_PULSES = new HashMap<>();
    private static final Map<Integer, Integer> PENDING_BURSTS = new HashMap<>();
    private static final Map<Integer, Integer> PENDING_EXPIRES = new HashMap<>();

    private CrystalStackClientState() {
    }

    public static void update(int entityId, int stack, int remainingTicks) {
        Minecraft minecraft = Minecraft.m_91087_();

        // Updates that arrive with no level loaded, or with a negative id, are dropped.
        if (minecraft.f_91073_ == null || entityId < 0) {
            return;
        }

        // For a burst, the state and any unplayed formation pulse are discarded, and a burst is
        // queued with a stack of at least 1.
        if (remainingTicks == -1) {
            STATES.remove(entityId);
            PENDING_STACK_PULSES.remove(entityId);
            PENDING_BURSTS.put(entityId, Math.max(1, stack));
            return;
        }

        if (remainingTicks == -2) {
            STATES.remove(entityId);
            PENDING_STACK_PULSES.remove(entityId);
            PENDING_EXPIRES.put(entityId, Math.max(1, stack));
            return;
        }

        // Zero and any negative value other than -1 and -2 remove the id from every map, including
        // queued bursts and expiries.
        if (remainingTicks <= 0) {
            clear(entityId);
            return;
        }

        int safeStack = Math.max(1, Math.min(5, stack));
        State previousState = STATES.get(entityId);

        // A pulse is queued only on first sight of the entity or when its stack rises; an update
        // at the same or a lower stack just resets the timer. Example: stored stack 2 and an
        // update of 3 queues a pulse of 3, and a second update of 3 queues nothing.
        if (previousState == null || safeStack > previousState.stack) {
            PENDING_STACK_PULSES.put(entityId, safeStack);
        }

        // The end is stored as an absolute level tick, so the remaining time can be recomputed at
        // any moment.
        long endGameTick = minecraft.f_91073_.m_46467_() + remainingTicks;

        STATES.put(entityId, new State(safeStack, endGameTick));
    }

    public static void clear(int entityId) {
        STATES.remove(entityId);
        PENDING_STACK_PULSES.remove(entityId);
        PENDING_BURSTS.remove(entityId);
        PENDING_EXPIRES.remove(entityId);
    }

    public static void clearAll() {
        STATES.clear();
        PENDING_STACK_PULSES.clear();
        PENDING_BURSTS.clear();
        PENDING_EXPIRES.clear();
    }

    public static State getState(int entityId) {
        State state = STATES.get(entityId);

        if (state == null) {
            return null;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        // Without a level the state cannot be timed, so it is discarded.
        if (minecraft.f_91073_ == null) {
            STATES.remove(entityId);
            return null;
        }

        // Expiry is inclusive: on the end tick itself the state is already treated as gone.
        if (minecraft.f_91073_.m_46467_() >= state.endGameTick) {
            STATES.remove(entityId);
            return null;
        }

        return state;
    }

    public static Set<Integer> getActiveEntityIds() {
        // The keys are copied first because getState may remove entries from STATES during the
        // check.
        Set<Integer> ids = new HashSet<>(STATES.keySet());

        ids.removeIf(id -> getState(id) == null);

        return ids;
    }

    public static Map<Integer, Integer> consumeStackPulses() {
        // Copy and then clear, so the caller gets a snapshot and events added later wait for the
        // next call.
        Map<Integer, Integer> result = new HashMap<>(PENDING_STACK_PULSES);
        PENDING_STACK_PULSES.clear();
        return result;
    }

    public static Map<Integer, Integer> consumeBursts() {
        Map<Integer, Integer> result = new HashMap<>(PENDING_BURSTS);
        PENDING_BURSTS.clear();
        return result;
    }

    public static Map<Integer, Integer> consumeExpires() {
        Map<Integer, Integer> result = new HashMap<>(PENDING_EXPIRES);
        PENDING_EXPIRES.clear();
        return result;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
    }

    public static final class State {
        private final int stack;
        private final long endGameTick;

        private State(int stack, long endGameTick) {
            this.stack = stack;
            this.endGameTick = endGameTick;
        }

        public int getStack() {
            return stack;
        }

        /**
         * Remaining time with the sub-tick fraction subtracted, floored at 0. Example: end tick
         * 100, level tick 95 and partial 0.5 give 4.5.
         */
        public float getRemainingTicks(float partialTicks) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ == null) {
                return 0.0F;
            }

            return Math.max(0.0F, endGameTick - (minecraft.f_91073_.m_46467_() + partialTicks));
        }
    }
}
