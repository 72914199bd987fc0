// Stand-in for Minecraft net.minecraft.world.phys.shapes.VoxelShape (not rebuilt here): only what the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A shape made of a single box, or empty (box null). */
public class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) { this.box = box; }

    /** isEmpty */
    public boolean m_83281_() { return box == null; }
    /** min along an axis */
    public double m_83288_(Direction.Axis axis) { return box == null ? Double.POSITIVE_INFINITY : axis.choose(box.f_82288_, box.f_82289_, box.f_82290_); }
    /** max along an axis */
    public double m_83297_(Direction.Axis axis) { return box == null ? Double.NEGATIVE_INFINITY : axis.choose(box.f_82291_, box.f_82292_, box.f_82293_); }
    /** bounds */
    public AABB m_83215_() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }
}
