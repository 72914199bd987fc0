// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.BoundingBox (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

public class BoundingBox {
    private int minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Inverted corners are swapped silently here; Minecraft logs an error before swapping them.
     */
    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX); this.minY = Math.min(minY, maxY); this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX); this.maxY = Math.max(minY, maxY); this.maxZ = Math.max(minZ, maxZ);
    }

    /** fromCorners */
    public static BoundingBox m_162375_(Vec3i a, Vec3i b) {
        return new BoundingBox(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    /** isInside */
    public boolean m_71051_(Vec3i p) {
        return p.m_123341_() >= minX && p.m_123341_() <= maxX && p.m_123342_() >= minY && p.m_123342_() <= maxY
                && p.m_123343_() >= minZ && p.m_123343_() <= maxZ;
    }

    /** encapsulate: grows this box to hold the position */
    public BoundingBox m_162371_(Vec3i p) {
        minX = Math.min(minX, p.m_123341_()); minY = Math.min(minY, p.m_123342_()); minZ = Math.min(minZ, p.m_123343_());
        maxX = Math.max(maxX, p.m_123341_()); maxY = Math.max(maxY, p.m_123342_()); maxZ = Math.max(maxZ, p.m_123343_());
        return this;
    }

    /** minX */ public int m_162395_() { return minX; }
    /** minZ */ public int m_162398_() { return minZ; }

    /**
     * Minecraft prints the box as named fields in braces, not in this arrow form.
     */
    @Override public String toString() { return "BoundingBox[" + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + "]"; }
}
