// Stand-in for Minecraft net.minecraft.nbt.LongTag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long v) { super(TAG_LONG, v); }
    /** valueOf */
    public static LongTag m_128882_(long v) { return new LongTag(v); }
}
