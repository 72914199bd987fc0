/*
 * Tracks a timed multiplier on the client using wall-clock time. start converts ticks at 50 ms
 * each, and isActive clears the state once that time passes, after which getMultiplier returns
 * 1.0. A non-positive duration or multiplier clears the state at once.
 */
package com.example.resonantedge.weapon.client.gold;

import java.util.Locale;

public final class GoldenLawClientState {
    private static double multiplier = 1.0D;
    private static long endMillis = 0L;

    private GoldenLawClientState() {
    }

    public static void start(double fixedMultiplier, long durationTicks) {
        if (durationTicks <= 0L || fixedMultiplier <= 0.0D) {
            clear();
            return;
        }

        multiplier = fixedMultiplier;
        // For example, 100 ticks sets the end 5000 ms from now.
        endMillis = System.currentTimeMillis() + durationTicks * 50L;
    }

    public static boolean isActive() {
        if (endMillis <= 0L || System.currentTimeMillis() >= endMillis) {
            clear();
            return false;
        }

        return true;
    }

    public static double getMultiplier() {
        if (!isActive()) {
            return 1.0D;
        }

        return multiplier;
    }

    public static String getMultiplierText() {
        // Formats with a multiplication sign and two decimals under Locale.ROOT, so 1.5 becomes
        // ×1.50 in any user locale.
        return String.format(Locale.ROOT, "\u00d7%.2f", getMultiplier());
    }

    public static void clear() {
        multiplier = 1.0D;
        endMillis = 0L;
    }
}
