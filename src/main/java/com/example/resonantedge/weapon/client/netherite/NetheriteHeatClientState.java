/*
 * Holds one heat value shared by all client code, clamped to 0–100, and derives a display ratio
 * and threshold flags from it.
 */
package com.example.resonantedge.weapon.client.netherite;

public final class NetheriteHeatClientState {
    private static final int MAX_HEAT = 100;

    private static int heat = 0;

    private NetheriteHeatClientState() {}

    public static void update(int newHeat) {
        // Out-of-range input is clamped, so 120 stores 100 and -5 stores 0.
        heat = Math.max(0, Math.min(MAX_HEAT, newHeat));
    }

    public static int getHeat() {
        return heat;
    }

    public static float getRatio() {
        return heat / 100.0F;
    }

    public static boolean isBurningZone() {
        return heat >= 90;
    }

    /**
     * Anything at 95 or above is also in the burning zone (90+).
     */
    public static boolean isOverheatZone() {
        return heat >= 95;
    }

    public static boolean isFull() {
        return heat >= MAX_HEAT;
    }

    public static void clear() {
        heat = 0;
    }
}
