// Stand-in for Minecraft net.minecraft.world.food.FoodData (not rebuilt here): only what the mod calls.
package net.minecraft.world.food;

/** Food level (0-20) and saturation. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }
    /** setFoodLevel */
    public void m_38705_(int level) { foodLevel = level; }
    /** getSaturationLevel */
    public float m_38722_() { return saturationLevel; }
    /** setSaturation */
    public void m_38717_(float saturation) { saturationLevel = saturation; }
    /** eat(nutrition, saturationModifier) */
    public void m_38707_(int nutrition, float saturationMod) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationMod * 2.0F, foodLevel);
    }
    /** needsFood */
    public boolean m_38721_() { return foodLevel < 20; }
}
