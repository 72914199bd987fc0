// Stand-in for Minecraft net.minecraft.world.level.block.entity.ContainerOpenersCounter (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Counts the players viewing a container; calls onOpen for the first and onClose after the last. */
public abstract class ContainerOpenersCounter {
    private static final int RECHECK_DELAY = 5;
    private int openCount;

    /** onOpen */
    protected abstract void m_142292_(Level level, BlockPos pos, BlockState state);
    /** onClose */
    protected abstract void m_142289_(Level level, BlockPos pos, BlockState state);
    /** openerCountChanged */
    protected abstract void m_142148_(Level level, BlockPos pos, BlockState state, int before, int after);
    /** isOwnContainer: the player's open menu is this container */
    protected abstract boolean m_142718_(Player player);

    /** incrementOpeners */
    public void m_155452_(Player player, Level level, BlockPos pos, BlockState state) {
        int before = openCount++;
        if (before == 0) {
            m_142292_(level, pos, state);
            level.m_186460_(pos, state.m_60734_(), RECHECK_DELAY);
        }
        m_142148_(level, pos, state, before, openCount);
    }

    /** decrementOpeners */
    public void m_155468_(Player player, Level level, BlockPos pos, BlockState state) {
        int before = openCount--;
        if (openCount == 0) m_142289_(level, pos, state);
        m_142148_(level, pos, state, before, openCount);
    }

    /** recheckOpeners: recounts players nearby whose open menu is this container */
    public void m_155476_(Level level, BlockPos pos, BlockState state) {
        AABB area = new AABB(pos).m_82400_(5.0);
        int count = level.m_6443_(Player.class, area, this::m_142718_).size();
        int before = openCount;
        if (before != count) {
            boolean nowOpen = count != 0, wasOpen = before != 0;
            if (nowOpen && !wasOpen) m_142292_(level, pos, state);
            else if (!nowOpen && wasOpen) m_142289_(level, pos, state);
            openCount = count;
            m_142148_(level, pos, state, before, count);
        }
        if (count > 0) level.m_186460_(pos, state.m_60734_(), RECHECK_DELAY);
    }

    /** getOpenerCount */
    public int m_155450_() { return openCount; }
}
