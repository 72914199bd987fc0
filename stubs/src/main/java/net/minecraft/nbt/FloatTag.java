// Stand-in for Minecraft net.minecraft.nbt.FloatTag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float v) { super(TAG_FLOAT, v); }
    /** valueOf */
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
}
