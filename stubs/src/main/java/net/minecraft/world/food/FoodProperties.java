// Stand-in for Minecraft net.minecraft.world.food.FoodProperties (not rebuilt here): only what the mod calls.
package net.minecraft.world.food;

/** What eating an item gives (LivingEntity feeds it to a player's FoodData when the use finishes). */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;

    FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
    }

    /** getNutrition */
    public int m_38744_() { return nutrition; }
    /** getSaturationModifier */
    public float m_38745_() { return saturationModifier; }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;

        /** nutrition */
        public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; }
        /** saturationMod */
        public Builder m_38758_(float mod) { this.saturationModifier = mod; return this; }
        /** alwaysEat */
        public Builder m_38765_() { this.canAlwaysEat = true; return this; }
        /** build */
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier, canAlwaysEat); }
    }
}
