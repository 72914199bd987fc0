/*
 * Sets up the mod: static DeferredRegister fields declare blocks, their block items, rune items
 * and one creative tab, and the constructor attaches these and the other classes' registers to the
 * mod event bus so Forge fills them during its registry phase. Every RegistryObject here stays
 * empty until that phase, so each entry is built inside a supplier, and cross-references call
 * get() only from inside suppliers or later events. After registration, addCreative adds block
 * items to a built-in tab, and the nested ClientModEvents class wires the client-only parts: a
 * particle provider, an item model predicate, menu screens, block entity renderers and entity
 * render layers.
 */
package com.example.resonantedge;

import com.example.resonantedge.block.InheritanceAltarBlock;
import com.example.resonantedge.block.ModBlockEntities;
import com.example.resonantedge.block.SkillAltarBlock;
import com.example.resonantedge.block.SkillTuningAltarBlock;
import com.example.resonantedge.block.SuspiciousSoulSandBlock;
import com.example.resonantedge.block.cache.RuneCaches;
import com.example.resonantedge.block.trial.RuneTrials;
import com.example.resonantedge.block.trial.TrialParticles;
import com.example.resonantedge.client.renderer.InheritanceAltarBlockEntityRenderer;
import com.example.resonantedge.client.renderer.RuneCacheRenderer;
import com.example.resonantedge.client.renderer.RuneTrialSpawnerRenderer;
import com.example.resonantedge.client.renderer.RuneTrialVaultRenderer;
import com.example.resonantedge.client.renderer.TrialDetectionParticle;
import com.example.resonantedge.client.skill.ImmovableRockShieldRenderer;
import com.example.resonantedge.enchantment.ModEnchantments;
import com.example.resonantedge.entity.ModEntities;
import com.example.resonantedge.loot.ExplorationRuneLoot;
import com.example.resonantedge.menu.InheritanceAltarScreen;
import com.example.resonantedge.menu.ModMenus;
import com.example.resonantedge.menu.SkillAltarScreen;
import com.example.resonantedge.menu.SkillTuningAltarScreen;
import com.example.resonantedge.sound.ModSounds;
import com.example.resonantedge.weapon.inheritance.LostWeaponRemnant;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.AltarUnlockRecipe;
import com.example.resonantedge.weapon.skill.RuneItem;
import com.example.resonantedge.worldgen.RuinRewardProcessor;
import com.example.resonantedge.worldgen.UndergroundRuins;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Forge finds this class by the annotation's id, which must match the mod id in the mod metadata,
 * and constructs it once at load with the loading context.
 */
@Mod(ResonantEdge.MODID)
public class ResonantEdge {
    /**
     * Namespace for every registry name created below and for the remnant_material predicate in
     * ClientModEvents, so changing it renames all of them.
     */
    public static final String MODID = "resonantedge";

    /**
     * Each register only stores suppliers at class load; the objects are created when the
     * register, attached to the mod bus in the constructor, receives its registry event. A
     * supplier added to a register that is never attached is never run.
     */
    public static final DeferredRegister<net.minecraft.world.level.block.Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<net.minecraft.world.item.Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MODID);

    /**
     * The supplier runs during block registration, not here, so the block exists only from then
     * on.
     */
    public static final RegistryObject<net.minecraft.world.level.block.Block> EXAMPLE_BLOCK = BLOCKS.register("example_block", () -> new net.minecraft.world.level.block.Block(
            net.minecraft.world.level.block.state.BlockBehaviour.Properties.m_284310_()
                    .m_284180_(net.minecraft.world.level.material.MapColor.f_283947_)));

    public static final RegistryObject<net.minecraft.world.level.block.Block> SKILL_ALTAR = BLOCKS.register("skill_altar",
            () -> new SkillAltarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152589_)));
    public static final RegistryObject<net.minecraft.world.level.block.Block> INHERITANCE_ALTAR = BLOCKS.register("inheritance_altar",
            () -> new InheritanceAltarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50333_).m_60955_()));
    public static final RegistryObject<net.minecraft.world.level.block.Block> SKILL_TUNING_ALTAR = BLOCKS.register("skill_tuning_altar",
            () -> new SkillTuningAltarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50741_).m_60955_()));

    public static final RegistryObject<Block> SUSPICIOUS_SOUL_SAND = BLOCKS.register("suspicious_soul_sand",
            () -> new SuspiciousSoulSandBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50135_)));

    /**
     * Calling EXAMPLE_BLOCK.get() inside the supplier is what makes this work. Forge registers
     * blocks before items, so the block is present when this runs, while calling get() at field
     * initialisation would fail.
     */
    public static final RegistryObject<Item> EXAMPLE_BLOCK_ITEM = ITEMS.register("example_block", () -> new BlockItem(EXAMPLE_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> SKILL_ALTAR_ITEM = ITEMS.register("skill_altar", () -> new BlockItem(SKILL_ALTAR.get(), new Item.Properties()));
    public static final RegistryObject<Item> INHERITANCE_ALTAR_ITEM = ITEMS.register("inheritance_altar", () -> new BlockItem(INHERITANCE_ALTAR.get(), new Item.Properties()));
    public static final RegistryObject<Item> SKILL_TUNING_ALTAR_ITEM = ITEMS.register("skill_tuning_altar", () -> new BlockItem(SKILL_TUNING_ALTAR.get(), new Item.Properties()));
    public static final RegistryObject<Item> SUSPICIOUS_SOUL_SAND_ITEM = ITEMS.register("suspicious_soul_sand", () -> new BlockItem(SUSPICIOUS_SOUL_SAND.get(), new Item.Properties()));

    /**
     * Fragments and uncarved runes share RuneItem and differ only in the flag: every fragment
     * passes true and every uncarved rune passes false.
     */
    public static final RegistryObject<Item> RUNE_FRAGMENT = ITEMS.register("rune_fragment", () -> new RuneItem(true));
    public static final RegistryObject<Item> NETHER_RUNE_FRAGMENT = ITEMS.register("nether_rune_fragment", () -> new RuneItem(true));
    /**
     * The constructor reference is used directly as the supplier, so LostWeaponRemnant needs a
     * no-argument constructor.
     */
    public static final RegistryObject<Item> LOST_WEAPON_REMNANT = ITEMS.register("lost_weapon_remnant", LostWeaponRemnant::new);
    public static final RegistryObject<Item> REENGRAVING_CATALYST =
            ITEMS.register("reengraving_catalyst", () -> new Item(new Item.Properties()));

    /**
     * Blank runes use the two-argument RuneItem constructor, unlike the fragment and uncarved
     * variants above.
     */
    public static final RegistryObject<Item> BLANK_RUNE =
            ITEMS.register("blank_rune", () -> new RuneItem(false, true));
    public static final RegistryObject<Item> NETHER_BLANK_RUNE =
            ITEMS.register("nether_blank_rune", () -> new RuneItem(false, true));

    public static final RegistryObject<Item> WOODEN_RUNE_FRAGMENT = ITEMS.register("wooden_rune_fragment", () -> new RuneItem(true));
    public static final RegistryObject<Item> WOODEN_UNCARVED_RUNE = ITEMS.register("wooden_uncarved_rune", () -> new RuneItem(false));
    public static final RegistryObject<Item> STONE_RUNE_FRAGMENT = ITEMS.register("stone_rune_fragment", () -> new RuneItem(true));
    public static final RegistryObject<Item> STONE_UNCARVED_RUNE = ITEMS.register("stone_uncarved_rune", () -> new RuneItem(false));
    public static final RegistryObject<Item> IRON_RUNE_FRAGMENT = ITEMS.register("iron_rune_fragment", () -> new RuneItem(true));
    public static final RegistryObject<Item> IRON_UNCARVED_RUNE = ITEMS.register("iron_uncarved_rune", () -> new RuneItem(false));
    public static final RegistryObject<Item> GOLDEN_RUNE_FRAGMENT = ITEMS.register("golden_rune_fragment", () -> new RuneItem(true));
    public static final RegistryObject<Item> GOLDEN_UNCARVED_RUNE = ITEMS.register("golden_uncarved_rune", () -> new RuneItem(false));
    public static final RegistryObject<Item> DIAMOND_RUNE_FRAGMENT = ITEMS.register("diamond_rune_fragment", () -> new RuneItem(true));
    public static final RegistryObject<Item> DIAMOND_UNCARVED_RUNE = ITEMS.register("diamond_uncarved_rune", () -> new RuneItem(false));
    public static final RegistryObject<Item> NETHERITE_RUNE_FRAGMENT = ITEMS.register("netherite_rune_fragment", () -> new RuneItem(true));
    public static final RegistryObject<Item> NETHERITE_UNCARVED_RUNE = ITEMS.register("netherite_uncarved_rune", () -> new RuneItem(false));

    public static final RegistryObject<Item> LEAF_TORNADO_RUNE_FRAGMENT = ITEMS.register("leaf_tornado_rune_fragment", () -> new RuneItem(true));
    public static final RegistryObject<Item> LEAF_TORNADO_UNCARVED_RUNE = ITEMS.register("leaf_tornado_uncarved_rune", () -> new RuneItem(false));

    public static final RegistryObject<Item> EXAMPLE_ITEM = ITEMS.register("example_item", () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
            .m_38765_().m_38760_(1).m_38758_(2.0F).m_38767_())));

    /**
     * The tab is placed after CreativeModeTabs.f_256797_ via withTabsBefore. Its icon is a
     * supplier, so RUNE_FRAGMENT is only read once items are registered.
     */
    public static final RegistryObject<CreativeModeTab> EXAMPLE_TAB = CREATIVE_MODE_TABS.register("example_tab", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.resonantedge"))
            .withTabsBefore(CreativeModeTabs.f_256797_)
            .m_257737_(() -> RUNE_FRAGMENT.get().m_7968_())
            .m_257501_((parameters, output) -> {
                // The contents lambda runs only when tab contents are built, after registration,
                // so it can read items owned by RuneTrials and RuneCaches as well as this class's
                // own. Entries appear in the order accepted, and only listed items appear.
                output.m_246326_(RuneTrials.ITEM.get());
                output.m_246326_(RuneTrials.CHAIN_ITEM.get());
                output.m_246326_(RuneTrials.VAULT_ITEM.get());
                output.m_246326_(RuneTrials.VAULT_KEY.get());
                output.m_246326_(SUSPICIOUS_SOUL_SAND_ITEM.get());
                output.m_246326_(RuneCaches.ITEM.get());
                output.m_246326_(RuneCaches.KEY.get());
                output.m_246326_(RUNE_FRAGMENT.get());
                output.m_246326_(NETHER_RUNE_FRAGMENT.get());
                output.m_246326_(BLANK_RUNE.get());
                output.m_246326_(REENGRAVING_CATALYST.get());
                output.m_246326_(NETHER_BLANK_RUNE.get());
                output.m_246326_(WOODEN_UNCARVED_RUNE.get());
                output.m_246326_(STONE_UNCARVED_RUNE.get());
                output.m_246326_(IRON_UNCARVED_RUNE.get());
                output.m_246326_(GOLDEN_UNCARVED_RUNE.get());
                output.m_246326_(DIAMOND_UNCARVED_RUNE.get());
                output.m_246326_(NETHERITE_UNCARVED_RUNE.get());
                output.m_246326_(SKILL_ALTAR_ITEM.get());
                output.m_246326_(INHERITANCE_ALTAR_ITEM.get());
                output.m_246326_(SKILL_TUNING_ALTAR_ITEM.get());
            })
            .m_257652_());

    /**
     * Everything here must happen during construction, before Forge fires the registry events. A
     * register or helper attached later would miss its event, and its RegistryObjects would stay
     * empty.
     */
    public ResonantEdge(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // Unlike the helpers that follow, this one takes no event bus.
        WeaponNetwork.register();
        TrialParticles.register(modEventBus);
        RuinRewardProcessor.register(modEventBus);
        UndergroundRuins.register(modEventBus);
        RuneTrials.register(modEventBus);

        ExplorationRuneLoot.register(modEventBus);
        AltarUnlockRecipe.register(modEventBus);

        RuneCaches.register(modEventBus);
        // Attaching each DeferredRegister to the mod bus is what makes its suppliers run. The
        // order of these calls does not affect whether an item's supplier can see its block, since
        // Forge handles block registration before items.
        BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModEnchantments.ENCHANTMENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);

        // Subscribes this instance to the game-wide bus, which is separate from the mod bus used
        // for registration above.
        MinecraftForge.EVENT_BUS.register(this);

        // Building creative tab contents is a mod-bus event, so the listener goes on modEventBus
        // rather than the game bus.
        modEventBus.addListener(this::addCreative);
    }

    /**
     * Called once for each tab as its contents are built. Only the tab whose key matches
     * CreativeModeTabs.f_256788_ gets these five block items, and every other tab's event passes
     * through unchanged.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            event.accept(EXAMPLE_BLOCK_ITEM);
            event.accept(SKILL_ALTAR_ITEM);
            event.accept(INHERITANCE_ALTAR_ITEM);
            event.accept(SKILL_TUNING_ALTAR_ITEM);
            event.accept(SUSPICIOUS_SOUL_SAND_ITEM);
        }
    }

    /**
     * Forge subscribes the static methods here to the mod bus only on the physical client, so the
     * renderer and screen classes they reference are never loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void registerTrialParticles(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(TrialParticles.DETECTION.get(),
                    TrialDetectionParticle.Provider::new);
        }

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // enqueueWork defers this block to the main thread after parallel setup, because the
            // property, screen and renderer tables filled here are plain shared maps.
            event.enqueueWork(() -> {
                // The value returned by materialVariant is what item model overrides compare
                // against the "resonantedge:remnant_material" predicate. call is overridden because
                // its default clamps to 0..1, which would turn variants 2 to 5 into 1.
                ItemProperties.register(LOST_WEAPON_REMNANT.get(),
                        ResourceLocation.fromNamespaceAndPath(MODID, "remnant_material"),
                        new ClampedItemPropertyFunction() {
                            // Both overrides end in the same unclamped materialVariant value, so
                            // neither way the game reads the property can squash the variant
                            // numbers.
                            @Override
                            public float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                                return this.m_142187_(stack, level, entity, seed);
                            }

                            @Override
                            public float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                                return LostWeaponRemnant.materialVariant(stack);
                            }
                        });

                // Binds each menu type to a screen constructor, so when the server opens a menu of
                // that type the client builds the matching screen. SKILL_TUNING_ALTAR is bound in
                // the same way at the end of this block.
                MenuScreens.m_96206_(ModMenus.SKILL_ALTAR.get(), SkillAltarScreen::new);
                MenuScreens.m_96206_(ModMenus.INHERITANCE_ALTAR.get(), InheritanceAltarScreen::new);
                // Each block entity type gets a renderer factory. Without one, the block entity
                // still exists but nothing extra is drawn for it.
                BlockEntityRenderers.m_173590_(ModBlockEntities.INHERITANCE_ALTAR.get(),
                        InheritanceAltarBlockEntityRenderer::new);
                BlockEntityRenderers.m_173590_(RuneTrials.ENTITY.get(),
                    RuneTrialSpawnerRenderer::new);
                BlockEntityRenderers.m_173590_(RuneCaches.ENTITY.get(),
                    RuneCacheRenderer::new);
                BlockEntityRenderers.m_173590_(RuneTrials.VAULT_ENTITY.get(),
                    RuneTrialVaultRenderer::new);
                MenuScreens.m_96206_(ModMenus.SKILL_TUNING_ALTAR.get(), SkillTuningAltarScreen::new);
            });
        }

        /**
         * This event fires on the mod bus after entity renderers are built, so layers can be added
         * to existing renderers; all of the work is left to ImmovableRockShieldRenderer.addLayers.
         */
        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            ImmovableRockShieldRenderer.addLayers(event);
        }
    }
}
