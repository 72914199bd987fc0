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
    /** getNormal */
    public Vec3i m_122436_() { return new Vec3i(dx, dy, dz); }
    /** getName */
    public String m_122433_() { return name; }
    /** getSerializedName */
    public String m_7912_() { return name; }
    /** getAxis */
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }
    /** getOpposite */
    public Direction m_122424_() { return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; }; }
    /** getClockWise (seen from above) */
    public Direction m_122427_() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("No clockwise for " + this); }; }
    /** getCounterClockWise */
    public Direction m_122428_() { return m_122427_().m_122424_(); }
    /** get2DDataValue: S=0, W=1, N=2, E=3, vertical -1 */
    public int m_122416_() { return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; }; }
    /** from2DDataValue */
    public static Direction m_122407_(int i) { return new Direction[]{SOUTH, WEST, NORTH, EAST}[Math.floorMod(i, 4)]; }
    /** toYRot */
    public float m_122435_() { return (m_122416_() & 3) * 90.0F; }
    /** fromYRot */
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }

    public enum Axis {
        X, Y, Z;
        /** pick the value for this axis */
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        /** isHorizontal */
        public boolean m_122479_() { return this != Y; }
    }
}
