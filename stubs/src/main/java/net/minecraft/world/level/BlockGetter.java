// Stand-in for Minecraft net.minecraft.world.level.BlockGetter (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Read access to blocks; clip walks a ray through the cells it crosses. */
public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockEntity */
    @Nullable BlockEntity m_7702_(BlockPos pos);
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);
    /** getFluidState */
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /** getLightEmission */
    default int m_7146_(BlockPos pos) { return m_8055_(pos).m_60791_(); }

    /** clip: the first block (or fluid) shape the ray enters, or a miss at its end */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int endX = (int) Math.floor(to.f_82479_), endY = (int) Math.floor(to.f_82480_), endZ = (int) Math.floor(to.f_82481_);
        int sx = Double.compare(dx, 0), sy = Double.compare(dy, 0), sz = Double.compare(dz, 0);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1 - frac(from.f_82479_) : frac(from.f_82479_));
        double ty = tdy * (sy > 0 ? 1 - frac(from.f_82480_) : frac(from.f_82480_));
        double tz = tdz * (sz > 0 ? 1 - frac(from.f_82481_) : frac(from.f_82481_));
        // The walk stops after 4096 cells and then reports a miss at the ray's end; vanilla has no
        // such cap and walks the whole segment.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipCell(pos, context.m_45694_(m_8055_(pos), this, pos), from, to);
            // A fluid is tested only when the block shape is missed; vanilla clips both and keeps
            // whichever hit is nearer to the start.
            if (hit == null) hit = clipCell(pos, context.m_45698_(m_6425_(pos), this, pos), from, to);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; }
            else if (ty < tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        Direction away = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.m_82426_(to, away, BlockPos.m_274446_(to));
    }

    private static double frac(double v) { return v - Math.floor(v); }

    /** where the segment enters the shape placed at pos, or null (a start inside the shape does not count) */
    @Nullable private static BlockHitResult clipCell(BlockPos pos, VoxelShape shape, Vec3 from, Vec3 to) {
        if (shape.m_83281_()) return null;
        // Only the shape's bounding box is tested, so for a shape made of several boxes, such as
        // stairs, a ray can hit empty space inside that box; vanilla tests each box of the shape.
        AABB box = shape.m_83215_().m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_}, hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        double enter = -Double.MAX_VALUE, exit = Double.MAX_VALUE;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > enter) { enter = near; axis = i; }
            exit = Math.min(exit, far);
        }
        // A start inside the box gives enter below 0 and so no hit here; vanilla instead reports a
        // hit at the start point marked as inside.
        if (axis < 0 || enter > exit || enter < 0 || enter > 1) return null;
        Vec3 at = new Vec3(o[0] + d[0] * enter, o[1] + d[1] * enter, o[2] + d[2] * enter);
        Direction face = switch (axis) {
            case 0 -> d[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> d[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        return new BlockHitResult(at, face, pos, false);
    }
}
