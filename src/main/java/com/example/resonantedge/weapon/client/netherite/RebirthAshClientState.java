/*
 * Holds one client-wide ash stack count clamped to 0–5.
 */
package com.example.resonantedge.weapon.client.netherite;

public final class RebirthAshClientState {
    private static int stack = 0;

    private RebirthAshClientState() {}

    public static void update(int value) {
        stack = Math.max(0, Math.min(5, value));
    }

    public static int getStack() {
        return stack;
    }
}
