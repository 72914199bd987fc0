// Stand-in for Minecraft net.minecraft.nbt.ByteTag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(TAG_BYTE, v); }
    /** valueOf */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
}
