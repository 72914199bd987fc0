// Stand-in for Minecraft net.minecraft.nbt.ShortTag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short v) { super(TAG_SHORT, v); }
    /** valueOf */
    public static ShortTag m_129258_(short v) { return new ShortTag(v); }
}
