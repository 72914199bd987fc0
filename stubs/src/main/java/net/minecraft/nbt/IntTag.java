// Stand-in for Minecraft net.minecraft.nbt.IntTag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int v) { super(TAG_INT, v); }
    /** valueOf */
    public static IntTag m_128679_(int v) { return new IntTag(v); }
}
