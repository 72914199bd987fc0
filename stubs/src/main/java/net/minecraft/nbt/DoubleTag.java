// Stand-in for Minecraft net.minecraft.nbt.DoubleTag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(TAG_DOUBLE, v); }
    /** valueOf */
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
}
