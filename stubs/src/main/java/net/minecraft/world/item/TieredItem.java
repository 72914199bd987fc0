// Stand-in for Minecraft net.minecraft.world.item.TieredItem (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

/** An item made of a tool material; its durability defaults to the material's uses. */
public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.maxDamage == 0 ? properties.m_41503_(tier.m_6609_()) : properties);
        this.tier = tier;
    }
}
