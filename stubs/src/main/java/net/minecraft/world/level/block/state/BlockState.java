// Stand-in for Minecraft net.minecraft.world.level.block.state.BlockState (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with real property values; asks its block for behaviour. */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        super(owner, values, definition);
    }

    /** getBlock */
    public Block m_60734_() { return owner; }
    /** is(block) */
    public boolean m_60713_(Block block) { return owner == block; }
    /** isAir */
    public boolean m_60795_() { return owner.properties().isAir(); }
    /** hasBlockEntity */
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    /** isSolid: has collision and is neither air nor a fluid */
    public boolean m_280296_() { return owner.properties().hasCollision() && !m_60795_() && m_60819_().m_76178_(); }
    /** canOcclude */
    public boolean m_60815_() { return owner.properties().canOcclude(); }
    /** getFluidState */
    public FluidState m_60819_() { return owner.m_5888_(this); }
    /** getLightEmission */
    public int m_60791_() { return owner.properties().lightEmission(this); }

    /** getShape(context) */
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5940_(this, level, pos, context); }
    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    /** getCollisionShape(context) */
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5939_(this, level, pos, context); }

    /** isFaceSturdy: the collision shape covers that whole face of the cell */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Only the bounds of the collision shape are compared here, so a shape with gaps whose
        // extent still reaches every edge of the face counts as sturdy; Minecraft instead checks
        // that the face itself is fully covered.
        VoxelShape shape = m_60812_(level, pos);
        if (shape.m_83281_()) return false;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == face.m_122434_()) continue;
            if (shape.m_83288_(axis) > 1.0E-7 || shape.m_83297_(axis) < 1.0 - 1.0E-7) return false;
        }
        Direction.Axis axis = face.m_122434_();
        int step = face.m_122429_() + face.m_122430_() + face.m_122431_();
        return step > 0 ? shape.m_83297_(axis) >= 1.0 - 1.0E-7 : shape.m_83288_(axis) <= 1.0E-7;
    }

    /** use: a player right-clicks the block (the host's entry point for block use) */
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** rotate */
    public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(this, rotation); }
}
