package com.example.resonantedge.weapon.client;

/**
 * Client-side cache of the local player's leyline charge ticks, clamped to
 * the range 0 to {@code MAX_CHARGE_TICKS}.
 */
public final class LeylineChargeClient {
    private static final int MAX_CHARGE_TICKS = 100;
    private static int chargeTicks = 0;

    private LeylineChargeClient() {
    }

    public static void setChargeTicks(final int value) {
        chargeTicks = Math.max(0, Math.min(MAX_CHARGE_TICKS, value));
    }

    public static int getChargeTicks() {
        return chargeTicks;
    }

    /**
     * Fraction of the 100-tick maximum, e.g. 25 ticks gives 0.25. The setter already keeps the
     * ticks in range, so this always lands in 0 to 1.
     */
    public static float getChargeRatio() {
        return Math.max(0.0F, Math.min(1.0F, chargeTicks / (float) MAX_CHARGE_TICKS));
    }

    public static boolean isFullyCharged() {
        return chargeTicks >= MAX_CHARGE_TICKS;
    }

    /** Clears the cached charge. */
    public static void reset() {
        chargeTicks = 0;
    }
}
