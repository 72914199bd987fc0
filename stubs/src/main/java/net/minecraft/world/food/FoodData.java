// Stand-in for Minecraft net.minecraft.world.food.FoodData (not rebuilt here): only what the mod calls.
package net.minecraft.world.food;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;

/** Food level (0-20), saturation and exhaustion: exhaustion past 4 eats saturation, then food; eating refills both. No natural regeneration or starving here. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }
    /** setFoodLevel */
    public void m_38705_(int level) { foodLevel = level; }
    /** addExhaustion (capped at 40) */
    public void m_38703_(float amount) { exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F); }
    /** eat(nutrition, saturationModifier) */
    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }
    /** tick(player): spends exhaustion in steps of 4 */
    public void m_38710_(Player player) {
        if (exhaustionLevel <= 4.0F) return;
        exhaustionLevel -= 4.0F;
        if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
        else if (player.m_9236_().m_46791_() != Difficulty.PEACEFUL) foodLevel = Math.max(foodLevel - 1, 0);
    }
}
