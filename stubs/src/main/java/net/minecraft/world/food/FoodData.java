// Stand-in for Minecraft net.minecraft.world.food.FoodData (not rebuilt here): only what the mod calls.
package net.minecraft.world.food;

/** Food level (0-20). */
public class FoodData {
    private int foodLevel = 20;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }
}
