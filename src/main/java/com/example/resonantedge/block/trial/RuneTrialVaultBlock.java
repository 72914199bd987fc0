/*
 * Block for a trial vault opened with RuneTrials.VAULT_KEY, with NETHER_STYLE, OPEN, USED and
 * ACTIVE states that all start false. Its RuneTrialVaultBlockEntity gets a client ticker and a
 * server ticker. Clicking a USED vault plays a reject sound, and clicking while holding anything
 * but the key plays a fail sound. A key click on the server rolls the entity's loot table, takes a
 * key, marks the block USED and ACTIVE, hands the rewards to beginOpening and awards the
 * treasure_vault advancement.
 */
package com.example.resonantedge.block.trial;

import com.example.resonantedge.advancement.ResonantAdvancements;
import com.example.resonantedge.sound.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class RuneTrialVaultBlock extends BaseEntityBlock {
    public static final BooleanProperty NETHER_STYLE = BooleanProperty.m_61465_("nether_style");
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
    public static final BooleanProperty USED = BooleanProperty.m_61465_("used");
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public RuneTrialVaultBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(NETHER_STYLE, false)
                .m_61124_(OPEN, false)
                .m_61124_(USED, false)
                .m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(OPEN, USED, ACTIVE, NETHER_STYLE);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL replaces the default render shape of BaseEntityBlock so the block model is drawn.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RuneTrialVaultBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Other block entity types get no ticker, and each lambda still checks the instance before
        // calling clientTick or serverTick.
        if (type != RuneTrials.VAULT_ENTITY.get()) return null;

        return level.f_46443_
                ? (world, pos, blockState, block) -> {
                    if (block instanceof RuneTrialVaultBlockEntity vault) vault.clientTick();
                }
                : (world, pos, blockState, block) -> {
                    if (block instanceof RuneTrialVaultBlockEntity vault) vault.serverTick();
                };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // This method never clears USED, so once it is set every later click ends here, with the
        // reject sound played on the server.
        if (state.m_61143_(USED)) {
            if (!level.f_46443_) {
                level.m_5594_(null, pos, ModSounds.VAULT_REJECT.get(), SoundSource.BLOCKS, 0.6F, 1.0F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        ItemStack keyStack = player.m_21120_(hand);
        if (!keyStack.m_150930_(RuneTrials.VAULT_KEY.get())) {
            // An empty hand gets no sound; only a non-empty wrong item does.
            if (!level.f_46443_ && !keyStack.m_41619_()) {
                level.m_5594_(null, pos, ModSounds.VAULT_INSERT_FAIL.get(), SoundSource.BLOCKS, 0.6F, 1.0F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The client stops here, and loot is rolled only on a ServerLevel.
        if (level.f_46443_ || !(level instanceof ServerLevel server)) return InteractionResult.m_19078_(level.f_46443_);
        // FAIL is returned if the position holds no vault entity.
        if (!(server.m_7702_(pos) instanceof RuneTrialVaultBlockEntity vault)) return InteractionResult.FAIL;
        // The table id comes from the vault entity, and the loot is rolled with a position built
        // from pos and this player as context.
        LootTable table = server.m_7654_().m_278653_().m_278676_(vault.lootTable());
        LootParams params = new LootParams.Builder(server)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81455_, player)
                .m_287235_(LootContextParamSets.f_81411_);
        List<ItemStack> rewards = table.m_287195_(params);

        // The key is kept when the player's f_35937_ ability is set; otherwise one is removed from
        // the held stack.
        if (!player.m_150110_().f_35937_) keyStack.m_41774_(1);
        // Flag 3 both notifies neighbors and sends the change to clients. USED is set before
        // beginOpening, so any click after this one already sees the vault as used.
        server.m_7731_(pos, state.m_61124_(USED, true).m_61124_(ACTIVE, true), 3);
        vault.beginOpening(rewards);
        // Users that are not a ServerPlayer still open the vault but get no advancement.
        if (player instanceof ServerPlayer serverPlayer) ResonantAdvancements.award(serverPlayer, "treasure_vault");

        return InteractionResult.m_19078_(level.f_46443_);
    }
}
