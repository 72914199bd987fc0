// Stand-in for Minecraft net.minecraft.world.item.context.BlockPlaceContext (not rebuilt here): only what the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

/** Placing a block: the new block goes next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        super(player.m_9236_(), player, hand, stack, hitResult);
    }

    /** getClickedPos: the position the block will be placed at */
    @Override public BlockPos m_8083_() { return super.m_8083_().m_121945_(m_43719_()); }
}
