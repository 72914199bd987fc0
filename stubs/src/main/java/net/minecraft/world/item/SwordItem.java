// Stand-in for Minecraft net.minecraft.world.item.SwordItem (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    private final float attackDamage;
    private final float attackSpeed;

    /** attackDamage is added to the tier's bonus; attackSpeed is the modifier on the base speed of 4. */
    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, properties);
        this.attackDamage = attackDamage + tier.m_6631_();
        this.attackSpeed = attackSpeed;
    }

    /** getDamage: the attack damage this sword adds */
    public float m_43299_() { return attackDamage; }

    /** Readable stand-in helper: the attack speed modifier (e.g. -2.4). */
    public float attackSpeedModifier() { return attackSpeed; }
}
