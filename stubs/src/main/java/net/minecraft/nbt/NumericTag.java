// Stand-in for Minecraft net.minecraft.nbt.NumericTag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable number tag; the subclasses only fix the id. */
public abstract class NumericTag implements Tag {
    private final Number value;
    private final byte id;

    NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    /** getAsLong, getAsInt, getAsByte, getAsDouble, getAsFloat */
    public long m_7046_() { return value.longValue(); }
    /**
     * Floats and doubles truncate here (-1.5 gives -1); Minecraft's floor them (-2).
     */
    public int m_7047_() { return value.intValue(); }
    public byte m_7063_() { return value.byteValue(); }
    public double m_7061_() { return value.doubleValue(); }
    public float m_7057_() { return value.floatValue(); }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }
    /**
     * Gives "1" for a byte 1, where Minecraft's adds the SNBT suffix ("1b").
     */
    @Override public String m_7916_() { return value.toString(); }
    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return m_7916_(); }
}
