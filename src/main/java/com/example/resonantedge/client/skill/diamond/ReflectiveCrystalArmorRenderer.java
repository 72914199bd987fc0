/*
 * Accepts an entity id and a remaining tick count, and update does nothing with them.
 */
package com.example.resonantedge.client.skill.diamond;

/**
 * 反光水晶護甲渲染器目前不執行任何動作。
 */
public final class ReflectiveCrystalArmorRenderer {
    private ReflectiveCrystalArmorRenderer() {
    }

    public static void update(int entityId, int remainingTicks) {
        // no-op
    }
}
