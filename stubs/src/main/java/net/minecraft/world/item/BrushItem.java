// Stand-in for Minecraft net.minecraft.world.item.BrushItem (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;

public class BrushItem extends Item {
    public BrushItem(Properties properties) { super(properties); }

    /**
     * useOn: one brush stroke on a brushable block (the host strokes repeatedly while the use key is
     * held; here each use is one stroke, still limited by the block entity's own pacing).
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (player == null || !(level.m_7702_(context.m_8083_()) instanceof BrushableBlockEntity brushable)) return InteractionResult.PASS;
        if (!level.f_46443_) brushable.m_276923_(level.m_46467_(), player, context.m_43719_());
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
