// Stand-in for Minecraft net.minecraft.world.item.Tiers (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

/** The vanilla tool materials with their durability and attack bonus. */
public enum Tiers implements Tier {
    WOOD(59, 0.0F), STONE(131, 1.0F), IRON(250, 2.0F), DIAMOND(1561, 3.0F), GOLD(32, 0.0F), NETHERITE(2031, 4.0F);

    private final int uses;
    private final float damageBonus;

    Tiers(int uses, float damageBonus) { this.uses = uses; this.damageBonus = damageBonus; }

    @Override public int m_6609_() { return uses; }
    @Override public float m_6631_() { return damageBonus; }
}
