// Stand-in for Minecraft net.minecraft.world.level.block.Rotation (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A turn about the vertical axis in quarter steps. */
public enum Rotation {
    NONE(0), CLOCKWISE_90(1), CLOCKWISE_180(2), COUNTERCLOCKWISE_90(3);

    private final int quarters;

    Rotation(int quarters) { this.quarters = quarters; }

    /** rotate(direction): horizontal directions turn clockwise, up and down stay */
    public Direction m_55954_(Direction direction) {
        if (direction.m_122434_() == Direction.Axis.Y) return direction;
        Direction d = direction;
        for (int i = 0; i < quarters; i++) d = d.m_122427_();
        return d;
    }

}
