// Stand-in for Minecraft net.minecraft.world.level.block.WallBlock (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;

/** A wall post with a connection height per side. */
public class WallBlock extends Block {
    public static final BooleanProperty UP = BlockStateProperties.UP;
    /** EAST_WALL */
    public static final EnumProperty<WallSide> f_57950_ = BlockStateProperties.EAST_WALL;
    /** NORTH_WALL */
    public static final EnumProperty<WallSide> f_57951_ = BlockStateProperties.NORTH_WALL;
    /** SOUTH_WALL */
    public static final EnumProperty<WallSide> f_57952_ = BlockStateProperties.SOUTH_WALL;
    /** WEST_WALL */
    public static final EnumProperty<WallSide> f_57953_ = BlockStateProperties.WEST_WALL;

    /**
     * Unlike Minecraft, this stub has no placement or neighbour-update logic, so the sides stay
     * NONE and UP stays true unless set elsewhere, and the shape is the inherited full cube.
     */
    public WallBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(UP, true).m_61124_(f_57950_, WallSide.NONE).m_61124_(f_57951_, WallSide.NONE)
                .m_61124_(f_57952_, WallSide.NONE).m_61124_(f_57953_, WallSide.NONE).m_61124_(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(UP, f_57951_, f_57950_, f_57953_, f_57952_, BlockStateProperties.WATERLOGGED);
    }
}
