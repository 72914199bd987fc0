// Stand-in for Minecraft net.minecraft.world.item.Tier (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

/** A tool material. */
public interface Tier {
    /** getUses (durability) */
    int m_6609_();
    /** getAttackDamageBonus */
    float m_6631_();
}
