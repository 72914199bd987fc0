// Stand-in for Minecraft net.minecraft.world.level.material.MapColor (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.material;

/** A map colour: id and RGB. */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    /** STONE */
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    /** COLOR_GREEN */
    public static final MapColor f_283784_ = new MapColor(27, 0x667F33);

    public final int id;
    public final int col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
