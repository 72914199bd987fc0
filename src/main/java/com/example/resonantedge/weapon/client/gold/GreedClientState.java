/*
 * Stores a stack count clamped to 0..5 and an accumulating flag for client display, and drives a
 * brief blink when the stack first reaches the maximum. A zero stack always forces accumulating to
 * false.
 */
package com.example.resonantedge.weapon.client.gold;

public final class GreedClientState {
    private static final int MAX_STACK = 5;
    private static final long MAX_STACK_FLASH_DURATION_MS = 600L;

    private static int stack = 0;
    private static boolean accumulating = false;
    private static long maxStackFlashUntilMillis = 0L;

    private GreedClientState() {
    }

    public static void setState(int stackValue, boolean accumulatingValue) {
        int previousStack = stack;
        stack = Math.max(0, Math.min(MAX_STACK, stackValue));
        accumulating = accumulatingValue && stack > 0;

        // The 600 ms flash starts only on the transition to 5 while accumulating. Further updates
        // at 5 do not extend it, and leaving the accumulating state cancels it.
        if (accumulating && stack == MAX_STACK && previousStack < MAX_STACK) {
            maxStackFlashUntilMillis = System.currentTimeMillis() + MAX_STACK_FLASH_DURATION_MS;
        }

        if (!accumulating) {
            maxStackFlashUntilMillis = 0L;
        }
    }

    public static int getStack() {
        return stack;
    }

    public static boolean isAccumulating() {
        return accumulating;
    }

    public static boolean isMaxStackFlashing() {
        long now = System.currentTimeMillis();

        if (now >= maxStackFlashUntilMillis) {
            return false;
        }

        // Blinks in 100 ms slots, lit during even slots, so the 600 ms flash shows about three lit
        // phases.
        return (now / 100L) % 2L == 0L;
    }

    public static void clear() {
        stack = 0;
        accumulating = false;
        maxStackFlashUntilMillis = 0L;
    }
}
