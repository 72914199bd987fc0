// Stand-in for Minecraft net.minecraft.world.level.block.Mirror (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A flip: LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** mirror(direction) */
    public Direction m_54848_(Direction direction) {
        if (this == LEFT_RIGHT && direction.m_122434_() == Direction.Axis.Z) return direction.m_122424_();
        if (this == FRONT_BACK && direction.m_122434_() == Direction.Axis.X) return direction.m_122424_();
        return direction;
    }

    /** getRotation(direction): the rotation that turns the direction into its mirror image */
    public Rotation m_54846_(Direction direction) {
        Direction mirrored = m_54848_(direction);
        if (mirrored == direction) return Rotation.NONE;
        return Rotation.CLOCKWISE_180;
    }
}
