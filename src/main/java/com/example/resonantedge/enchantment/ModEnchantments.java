/*
 * Declares four enchantments in a DeferredRegister under the "resonantedge" namespace. Each is an
 * anonymous Enchantment subclass with fixed formulas for m_6183_ and m_6175_. Two target a custom
 * BRUSH category; the other two use the weapon and armour categories. ENCHANTMENTS has to be
 * registered on the mod event bus before the RegistryObject fields can resolve. MIND_STEAL and
 * DIVINATION are the ones read by the handlers in this package.
 */
package com.example.resonantedge.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEnchantments {
    /**
     * Only items that are BrushItem instances pass this category test.
     */
    private static final EnchantmentCategory BRUSH =
            EnchantmentCategory.create("resonantedge_brush", item -> item instanceof BrushItem);

    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "resonantedge");

    public static final RegistryObject<Enchantment> MIND_STEAL = ENCHANTMENTS.register("mind_steal",
            () -> new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, EquipmentSlot.MAINHAND) {
                @Override
                public int m_6586_() {
                    return 3;
                }

                @Override
                public int m_6183_(int level) {
                    // Level 1 gives 5, level 2 gives 14, level 3 gives 23.
                    return 5 + (level - 1) * 9;
                }

                @Override
                public int m_6175_(int level) {
                    // Always 15 above m_6183_: 20, 29 and 38 for levels 1 to 3.
                    return this.m_6183_(level) + 15;
                }
            });

    public static final RegistryObject<Enchantment> BRUSH_EFFICIENCY = ENCHANTMENTS.register("brush_efficiency",
            () -> new Enchantment(Enchantment.Rarity.UNCOMMON, BRUSH, EquipmentSlot.MAINHAND) {
                @Override
                public int m_6586_() {
                    return 5;
                }

                @Override
                public int m_6183_(int level) {
                    // Levels 1 to 5 give 1, 11, 21, 31 and 41.
                    return 1 + (level - 1) * 10;
                }

                @Override
                public int m_6175_(int level) {
                    // Adds 15 to each: 16 up to 56.
                    return this.m_6183_(level) + 15;
                }
            });

    /**
     * m_6586_ is not overridden, so the base Enchantment value applies. Both values below ignore
     * the level.
     */
    public static final RegistryObject<Enchantment> DIVINATION = ENCHANTMENTS.register("divination",
            () -> new Enchantment(Enchantment.Rarity.RARE, BRUSH, EquipmentSlot.MAINHAND) {
                @Override
                public int m_6183_(int level) {
                    return 15;
                }

                @Override
                public int m_6175_(int level) {
                    return 35;
                }
            });

    /**
     * Applies to all four armour slots, with an m_6586_ of 1 and fixed values of 10 and 20.
     */
    public static final RegistryObject<Enchantment> CLEAR_MIND = ENCHANTMENTS.register("clear_mind",
            () -> new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR,
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET) {
                @Override
                public int m_6586_() {
                    return 1;
                }

                @Override
                public int m_6183_(int level) {
                    return 10;
                }

                @Override
                public int m_6175_(int level) {
                    return 20;
                }
            });

    private ModEnchantments() {
    }
}
