// Stand-in for Minecraft net.minecraft.world.level.block.state.properties.BlockStateProperties (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** Shared properties; SRG names where the mod names them, readable names for the stand-in's own blocks. */
public class BlockStateProperties {
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156018_("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    /** OPEN */
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty UP = BooleanProperty.m_61465_("up");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.m_61465_("waterlogged");
    /** brushing progress of suspicious blocks */
    public static final IntegerProperty DUSTED = IntegerProperty.m_61631_("dusted", 0, 3);
    public static final EnumProperty<WallSide> EAST_WALL = EnumProperty.m_61587_("east", WallSide.class);
    public static final EnumProperty<WallSide> NORTH_WALL = EnumProperty.m_61587_("north", WallSide.class);
    public static final EnumProperty<WallSide> SOUTH_WALL = EnumProperty.m_61587_("south", WallSide.class);
    public static final EnumProperty<WallSide> WEST_WALL = EnumProperty.m_61587_("west", WallSide.class);
}
