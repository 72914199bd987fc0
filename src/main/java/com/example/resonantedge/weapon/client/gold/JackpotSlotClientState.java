/*
 * Holds the current slot spin in static fields read by the render code: start() stamps the
 * wall-clock start and marks the spin active, and clear() ends it.
 */
package com.example.resonantedge.weapon.client.gold;

public final class JackpotSlotClientState {
    private static boolean active = false;
    private static long startMillis = 0L;
    private static boolean jackpot = false;
    private static int seed = 0;

    private JackpotSlotClientState() {
    }

    public static void start(boolean jackpot, int seed) {
        JackpotSlotClientState.jackpot = jackpot;
        JackpotSlotClientState.seed = seed;
        startMillis = System.currentTimeMillis();
        active = true;
    }

    /**
     * The jackpot flag and seed keep their values; only active and the start time are reset.
     */
    public static void clear() {
        active = false;
        startMillis = 0L;
    }

    public static boolean isActive() {
        return active;
    }

    public static long getStartMillis() {
        return startMillis;
    }

    public static boolean isJackpot() {
        return jackpot;
    }

    public static int getSeed() {
        return seed;
    }
}
