// Stand-in for Minecraft net.minecraft.world.level.material.FluidState (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block: none, or a source of water or lava (readable name). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty");
    public static final FluidState WATER = new FluidState("water");
    public static final FluidState LAVA = new FluidState("lava");

    private final String name;

    private FluidState(String name) { this.name = name; }

    /** isEmpty */
    public boolean m_76178_() { return this == EMPTY; }
    /** isSource */
    public boolean m_76170_() { return this != EMPTY; }

    @Override public String toString() { return "FluidState{" + name + "}"; }
}
