/*
 * Registers, under the "resonantedge" namespace, two spawner block variants that differ only in
 * their boolean constructor flag, the vault block, a block item for each block, a vault key item,
 * and two block entity types. The holders are deferred, so each supplier runs only after
 * register(bus) has attached the three registers and the mod event bus fires. Blocks are created
 * before items and block entity types, which is why the item and type suppliers can call a block
 * holder's get().
 */
package com.example.resonantedge.block.trial;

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
 * Registration point for the blocks, block items and block entity types used by the
 * trial spawners and the trial vault.
 */
public final class RuneTrials {
    /**
     * One register per registry kind. Each holder declared below belongs to exactly one of them.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "resonantedge");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "resonantedge");
    private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "resonantedge");

    // ── Spawner blocks ───────────────────────────────────────────────────────
    public static final RegistryObject<RuneTrialSpawnerBlock> BLOCK = BLOCKS.register(
            "rune_trial_spawner",
            () -> new RuneTrialSpawnerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50085_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(RuneTrialSpawnerBlock.LIT) ? 12 : 3),
                    false));

    /**
     * The block item reads BLOCK inside its supplier, so the block must already exist when the
     * item supplier runs.
     */
    public static final RegistryObject<Item> ITEM = ITEMS.register(
            "rune_trial_spawner",
            () -> new BlockItem(BLOCK.get(), new Item.Properties()));

    /**
     * Same properties as BLOCK, including the light value of 12 when LIT and 3 otherwise. Only the
     * true flag differs.
     */
    public static final RegistryObject<RuneTrialSpawnerBlock> CHAIN_BLOCK = BLOCKS.register(
            "trial_challenge_spawner",
            () -> new RuneTrialSpawnerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50085_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(RuneTrialSpawnerBlock.LIT) ? 12 : 3),
                    true));

    public static final RegistryObject<Item> CHAIN_ITEM = ITEMS.register(
            "trial_challenge_spawner",
            () -> new BlockItem(CHAIN_BLOCK.get(), new Item.Properties()));

    /**
     * A single entity type serves both spawner blocks, so either block gets a
     * RuneTrialSpawnerBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<RuneTrialSpawnerBlockEntity>> ENTITY = ENTITIES.register(
            "rune_trial_spawner",
            () -> BlockEntityType.Builder.m_155273_(
                    RuneTrialSpawnerBlockEntity::new,
                    BLOCK.get(), CHAIN_BLOCK.get()
            ).m_58966_(null));

    // ── Vault block + key ────────────────────────────────────────────────────
    public static final RegistryObject<Block> VAULT_BLOCK = BLOCKS.register(
            "trial_treasure_vault",
            () -> new RuneTrialVaultBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152589_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_60955_()
                    .m_60953_(state -> state.m_61143_(RuneTrialVaultBlock.OPEN)
                            || state.m_61143_(RuneTrialVaultBlock.ACTIVE) ? 12 : 0)));

    /**
     * Block item for the vault, built the same way as the spawner items.
     */
    public static final RegistryObject<Item> VAULT_ITEM = ITEMS.register(
            "trial_treasure_vault",
            () -> new BlockItem(VAULT_BLOCK.get(), new Item.Properties()));

    /**
     * A plain item with no behaviour of its own in this class. The only property setting is 16.
     */
    public static final RegistryObject<Item> VAULT_KEY = ITEMS.register(
            "trial_vault_key",
            () -> new Item(new Item.Properties().m_41487_(16)));

    /**
     * Only VAULT_BLOCK is valid for this type. RuneTrialVaultBlockEntity's constructor reads this
     * holder.
     */
    public static final RegistryObject<BlockEntityType<RuneTrialVaultBlockEntity>> VAULT_ENTITY = ENTITIES.register(
            "trial_treasure_vault",
            () -> BlockEntityType.Builder.m_155273_(
                    RuneTrialVaultBlockEntity::new,
                    VAULT_BLOCK.get()
            ).m_58966_(null));

    /**
     * Has to be called with the mod event bus before registration happens. Without it, every
     * holder's get() fails.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
    }

    /**
     * No instances. Everything here is static registration state.
     */
    private RuneTrials() {}
}
