/*
 * Records when a timed jackpot state ends, converting the tick duration at 50 ms per tick.
 * isActive clears the stored end once it passes, and a non-positive duration clears it
 * immediately.
 */
package com.example.resonantedge.weapon.client.gold;

public final class JackpotClientState {
    private static long endMillis = 0L;

    private JackpotClientState() {
    }

    public static void start(long durationTicks) {
        if (durationTicks <= 0L) {
            clear();
            return;
        }

        endMillis = System.currentTimeMillis() + durationTicks * 50L;
    }

    public static boolean isActive() {
        if (endMillis <= 0L || System.currentTimeMillis() >= endMillis) {
            clear();
            return false;
        }

        return true;
    }

    public static void clear() {
        endMillis = 0L;
    }
}
