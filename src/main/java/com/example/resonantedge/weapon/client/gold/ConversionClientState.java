/*
 * Caches a damage total and a charged flag for client display. The total is clamped to 0..20, and
 * the charge ratio is that total divided by the cap of 20.
 */
package com.example.resonantedge.weapon.client.gold;

public final class ConversionClientState {
    private static final float MAX_ACCUMULATED_DAMAGE = 20.0F;

    private static float accumulatedDamage = 0.0F;
    private static boolean charged = false;

    private ConversionClientState() {
    }

    public static void setState(float accumulatedDamageValue, boolean chargedValue) {
        accumulatedDamage = Math.max(0.0F, Math.min(MAX_ACCUMULATED_DAMAGE, accumulatedDamageValue));
        // Charged counts only once the clamped total has reached the cap: setState(15, true)
        // stores false, while setState(25, true) clamps to 20 and stores true.
        charged = chargedValue && accumulatedDamage >= MAX_ACCUMULATED_DAMAGE;
    }

    public static float getAccumulatedDamage() {
        return accumulatedDamage;
    }

    public static float getChargeRatio() {
        return Math.max(0.0F, Math.min(1.0F, accumulatedDamage / MAX_ACCUMULATED_DAMAGE));
    }

    public static boolean isFullyCharged() {
        return charged;
    }

    public static void clear() {
        accumulatedDamage = 0.0F;
        charged = false;
    }
}
