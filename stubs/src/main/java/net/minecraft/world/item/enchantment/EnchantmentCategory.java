// Stand-in for Minecraft net.minecraft.world.item.enchantment.EnchantmentCategory (not rebuilt here): only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

/**
 * Which items an enchantment fits. The host's is an enum that Forge extends at run time through
 * create(name, predicate); without that patching the stand-in is a plain class with the same members.
 */
public final class EnchantmentCategory {
    public static final EnchantmentCategory WEAPON = new EnchantmentCategory("WEAPON", item -> item instanceof SwordItem);
    /** Armour pieces; the stand-in's vanilla armour items are recognised by their registry names. */
    public static final EnchantmentCategory ARMOR = new EnchantmentCategory("ARMOR", item -> {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        String path = id == null ? "" : id.m_135815_();
        return path.endsWith("_helmet") || path.endsWith("_chestplate") || path.endsWith("_leggings") || path.endsWith("_boots");
    });

    private final String name;
    private final Predicate<Item> predicate;

    private EnchantmentCategory(String name, Predicate<Item> predicate) {
        this.name = name;
        this.predicate = predicate;
    }

    /** Forge: a new category matching the given items */
    public static EnchantmentCategory create(String name, Predicate<Item> predicate) { return new EnchantmentCategory(name, predicate); }

    public String name() { return name; }

    @Override public String toString() { return name; }
}
