// Stand-in for Minecraft net.minecraft.world.item.context.UseOnContext (not rebuilt here): only what the mod calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** An item used on a block: who, with which hand and stack, where. */
public class UseOnContext {
    @Nullable private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), hitResult);
    }

    protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
        this.itemStack = itemStack;
        this.level = level;
    }

    /** getClickedPos */
    public BlockPos m_8083_() { return hitResult.m_82425_(); }
    /** getClickedFace */
    public Direction m_43719_() { return hitResult.m_82434_(); }
    /** getPlayer */
    @Nullable public Player m_43723_() { return player; }
    /** getLevel */
    public Level m_43725_() { return level; }
    /** getHorizontalDirection: the way the player faces, NORTH without a player */
    public Direction m_8125_() { return player == null ? Direction.NORTH : player.m_6350_(); }
}
