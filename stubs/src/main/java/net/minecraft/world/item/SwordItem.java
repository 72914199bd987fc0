// Stand-in for Minecraft net.minecraft.world.item.SwordItem (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    private final float attackDamage;

    /** attackDamage is added to the tier's bonus; the attack speed modifier is not modelled. */
    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, properties);
        this.attackDamage = attackDamage + tier.m_6631_();
    }

    /** getDamage: the attack damage this sword adds */
    public float m_43299_() { return attackDamage; }
}
