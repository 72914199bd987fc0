// Stand-in for Minecraft net.minecraft.world.phys.shapes.Shapes (not rebuilt here): only what the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private Shapes() {}

    /** empty */
    public static VoxelShape m_83040_() { return EMPTY; }
    /** block (full cube) */
    public static VoxelShape m_83144_() { return BLOCK; }
    /** box, coordinates in block units (0..1) */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 < x2 && y1 < y2 && z1 < z2 ? new VoxelShape(new AABB(x1, y1, z1, x2, y2, z2)) : EMPTY;
    }
}
