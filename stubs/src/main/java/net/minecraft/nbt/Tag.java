// Stand-in for Minecraft net.minecraft.nbt.Tag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

    /** getId */
    byte m_7060_();
    /** copy */
    Tag m_6426_();
    /** getAsString */
    String m_7916_();

    /** binary payload (stand-in helper used by FriendlyByteBuf) */
    void write(DataOutput out) throws IOException;

    /** reads a payload of the given tag id (stand-in helper) */
    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> ByteTag.m_128266_(in.readByte());
            case TAG_SHORT -> ShortTag.m_129258_(in.readShort());
            case TAG_INT -> IntTag.m_128679_(in.readInt());
            case TAG_LONG -> LongTag.m_128882_(in.readLong());
            case TAG_FLOAT -> FloatTag.m_128566_(in.readFloat());
            case TAG_DOUBLE -> DoubleTag.m_128500_(in.readDouble());
            case TAG_STRING -> StringTag.m_129297_(in.readUTF());
            case TAG_LIST -> ListTag.readPayload(in);
            case TAG_COMPOUND -> CompoundTag.readPayload(in);
            case TAG_INT_ARRAY -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); yield new IntArrayTag(a); }
            default -> throw new IOException("Unknown tag id " + id);
        };
    }
}
