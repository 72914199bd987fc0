// Stand-in for Minecraft net.minecraft.world.level.ClipContext (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another, and which block / fluid shapes stop it (see BlockGetter.m_45547_). */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid;
        this.collisionContext = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    }

    /** getFrom */
    public Vec3 m_45702_() { return from; }
    /** getTo */
    public Vec3 m_45693_() { return to; }
    /** getBlockShape */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) { return block.shape(state, level, pos, collisionContext); }
    /** getFluidShape: a fluid the context stops at fills its cell */
    public VoxelShape m_45698_(FluidState state, BlockGetter level, BlockPos pos) { return fluid.stopsAt(state) ? Shapes.m_83144_() : Shapes.m_83040_(); }

    /** Which shape of a block stops the ray. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;

        VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return this == OUTLINE || this == VISUAL ? state.m_60651_(level, pos, context) : state.m_60742_(level, pos, context);
        }
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        boolean stopsAt(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> !state.m_76178_();
                case WATER -> state == FluidState.WATER;
            };
        }
    }
}
