// Stand-in for Minecraft net.minecraft.world.item.Items (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla items the mod names, each registered as minecraft:<name>. */
public class Items {
    public static final Item f_41852_ = plain("air");
    public static final Item f_42420_ = sword("wooden_sword", Tiers.WOOD, false);
    public static final Item f_42425_ = sword("stone_sword", Tiers.STONE, false);
    public static final Item f_42383_ = sword("iron_sword", Tiers.IRON, false);
    public static final Item f_42430_ = sword("golden_sword", Tiers.GOLD, false);
    public static final Item f_42388_ = sword("diamond_sword", Tiers.DIAMOND, false);
    public static final Item f_42393_ = sword("netherite_sword", Tiers.NETHERITE, true);
    /** iron_axe */
    public static final Item f_42386_ = register("iron_axe", new TieredItem(Tiers.IRON, new Item.Properties()));
    /** bow */
    public static final Item f_42411_ = register("bow", new Item(new Item.Properties().m_41503_(384)));
    /** shield */
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    /** brush */
    public static final Item f_271356_ = register("brush", new BrushItem(new Item.Properties().m_41503_(64)));
    /** diamond, gold_ingot, netherite_scrap, emerald, golden_apple, echo_shard */
    public static final Item f_42415_ = plain("diamond");
    public static final Item f_42417_ = plain("gold_ingot");
    public static final Item f_42419_ = plain("netherite_scrap");
    public static final Item f_42616_ = plain("emerald");
    public static final Item f_42436_ = plain("golden_apple");
    public static final Item f_220224_ = plain("echo_shard");
    /** leather, chainmail, iron and golden helmet / chestplate / leggings / boots */
    public static final Item f_42464_ = armor("leather_helmet", 11, 5), f_42465_ = armor("leather_chestplate", 16, 5),
            f_42466_ = armor("leather_leggings", 15, 5), f_42467_ = armor("leather_boots", 13, 5);
    public static final Item f_42468_ = armor("chainmail_helmet", 11, 15), f_42469_ = armor("chainmail_chestplate", 16, 15),
            f_42470_ = armor("chainmail_leggings", 15, 15), f_42471_ = armor("chainmail_boots", 13, 15);
    public static final Item f_42472_ = armor("iron_helmet", 11, 15), f_42473_ = armor("iron_chestplate", 16, 15),
            f_42474_ = armor("iron_leggings", 15, 15), f_42475_ = armor("iron_boots", 13, 15);
    public static final Item f_42476_ = armor("golden_helmet", 11, 7), f_42477_ = armor("golden_chestplate", 16, 7),
            f_42478_ = armor("golden_leggings", 15, 7), f_42479_ = armor("golden_boots", 13, 7);

    static {
        // Catalysts the mod's altar_unlock recipes name by id (data JSON only; no field in the mod's code).
        for (String name : new String[] {"vine", "sweet_berries", "spore_blossom", "anvil", "magma_block", "grindstone", "iron_block",
                "rabbit_foot", "gilded_blackstone", "gold_block", "spectral_arrow", "enchanted_golden_apple", "diamond_block",
                "wither_skeleton_skull", "nether_star", "totem_of_undying"}) plain(name);
    }

    /** Readable stand-in helper: makes sure the vanilla items above are registered (id lookups call it). */
    public static void bootstrap() {}

    private static Item plain(String name) { return register(name, new Item(new Item.Properties())); }

    /** Every vanilla sword adds 3 to its tier's bonus and has an attack speed modifier of -2.4. */
    private static Item sword(String name, Tier tier, boolean fireResistant) {
        Item.Properties properties = new Item.Properties();
        if (fireResistant) properties.m_41486_();
        return register(name, new SwordItem(tier, 3, -2.4F, properties));
    }

    private static Item armor(String name, int baseDurability, int multiplier) {
        return register(name, new Item(new Item.Properties().m_41503_(baseDurability * multiplier)));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
}
