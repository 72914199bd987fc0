/*
 * Registers the rune cache block, its block item, the key item and the block entity type under the
 * resonantedge namespace. Three deferred registers hold them until register(bus) attaches those
 * registers to an event bus.
 */
package com.example.resonantedge.block.cache;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * RuneCaches — Rune Cache registration: the cache block and its item, the key item, and the
 * block entity type.
 */
public final class RuneCaches {

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "resonantedge");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "resonantedge");
    private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "resonantedge");

    /**
     * Copies another block's properties, then sets strength -1 so it cannot be mined, 3,600,000
     * blast resistance, and no occlusion to suit its smaller shape.
     */
    public static final RegistryObject<RuneCacheBlock> BLOCK = BLOCKS.register("rune_cache",
            () -> new RuneCacheBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_).m_60913_(-1.0f, 3_600_000.0f).m_60955_()));

    public static final RegistryObject<Item> ITEM = ITEMS.register("rune_cache",
            () -> new BlockItem(BLOCK.get(), new Item.Properties()));

    /**
     * A plain item with no behaviour of its own; RuneCacheBlockEntity.unlock checks for it and
     * consumes one.
     */
    public static final RegistryObject<Item> KEY = ITEMS.register("rune_cache_key",
            () -> new Item(new Item.Properties()));

    /**
     * Binds the entity factory to the cache block only; null means no data fixer type.
     */
    public static final RegistryObject<BlockEntityType<RuneCacheBlockEntity>> ENTITY = ENTITIES.register("rune_cache",
            () -> BlockEntityType.Builder.m_155273_(RuneCacheBlockEntity::new, BLOCK.get()).m_58966_(null));

    /**
     * Attaches all three registers to the given bus; the suppliers calling BLOCK.get() rely on the
     * block existing before the item and block entity type are built.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
    }

    private RuneCaches() {
    }
}
