// Stand-in for Minecraft net.minecraft.core.Direction (not rebuilt here): only what the mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, "down"), UP(0, 1, 0, "up"), NORTH(0, 0, -1, "north"), SOUTH(0, 0, 1, "south"), WEST(-1, 0, 0, "west"), EAST(1, 0, 0, "east");

    private final int dx, dy, dz;
    private final String name;

    Direction(int dx, int dy, int dz, String name) { this.dx = dx; this.dy = dy; this.dz = dz; this.name = name; }

    /** getStepX, getStepY, getStepZ */
    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    /** getAxis */
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }
    /** getOpposite */
    public Direction m_122424_() { return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; }; }
    /** getClockWise (seen from above) */
    public Direction m_122427_() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("No clockwise for " + this); }; }
    /** get2DDataValue: S=0, W=1, N=2, E=3, vertical -1 */
    public int m_122416_() { return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; }; }
    /** toYRot */
    public float m_122435_() { return (m_122416_() & 3) * 90.0F; }

    public enum Axis {
        X, Y, Z;
        /** pick the value for this axis */
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    }
}
