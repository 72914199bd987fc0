// Stand-in for Minecraft net.minecraft.world.level.LevelReader (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Read access to a level: light, collision and fluid checks over its blocks. */
public interface LevelReader extends BlockGetter {
    /** getBrightness: sky light 15 under open sky else 0; block light from the emission at the position */
    default int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return m_7146_(pos);
        for (int y = pos.m_123342_() + 1; y < m_151558_(); y++) {
            BlockState above = m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()));
            if (!above.m_60795_() && above.m_60815_()) return 0;
        }
        return 15;
    }

    /** noCollision(entity, box): no block collision shape overlaps the box */
    default boolean m_45756_(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_) - 1, y1 = (int) Math.floor(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
            if (!shape.m_83281_() && shape.m_83215_().m_82386_(x, y, z).m_82381_(box)) return false;
        }
        return true;
    }

    /** noCollision(entity) */
    default boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }

    /** containsAnyLiquid */
    default boolean m_46855_(AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.ceil(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.ceil(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.ceil(box.f_82293_);
        for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) for (int z = z0; z < z1; z++)
            if (!m_6425_(new BlockPos(x, y, z)).m_76178_()) return true;
        return false;
    }
}
