/*
 * Holds a client-side stack count kept within 0 to 5; setStacks(7) stores 5, and isMaxed then
 * reports true.
 */
package com.example.resonantedge.weapon.client;

public final class TrainingClientState {
    private static final int MAX_STACKS = 5;
    private static int stacks = 0;

    private TrainingClientState() {
    }

    public static void setStacks(final int value) {
        stacks = Math.max(0, Math.min(MAX_STACKS, value));
    }

    public static int getStacks() {
        return stacks;
    }

    public static boolean isMaxed() {
        return stacks >= MAX_STACKS;
    }

    public static void reset() {
        stacks = 0;
    }
}
