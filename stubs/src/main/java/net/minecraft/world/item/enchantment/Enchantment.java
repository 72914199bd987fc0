// Stand-in for Minecraft net.minecraft.world.item.enchantment.Enchantment (not rebuilt here): only what the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public abstract class Enchantment {
    private final Rarity rarity;
    /** category */
    public final EnchantmentCategory f_44672_;
    private final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot... slots) {
        this.rarity = rarity;
        this.f_44672_ = category;
        this.slots = slots;
    }

    /** getMaxLevel */
    public int m_6586_() { return 1; }
    /** getMinCost */
    public int m_6183_(int level) { return 1 + level * 10; }
    /** getMaxCost */
    public int m_6175_(int level) { return m_6183_(level) + 5; }

    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        /**
         * Nothing in this stub reads the weight, unlike Minecraft, where Rarity returns it from a
         * getter.
         */
        private final int weight;

        Rarity(int weight) { this.weight = weight; }
    }
}
