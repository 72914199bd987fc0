// Stand-in for Minecraft net.minecraft.network.FriendlyByteBuf (not rebuilt here): only what the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Packet buffer over a netty ByteBuf (not a ByteBuf itself here): plain numbers, VarInts, strings, UUIDs, NBT, items. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }
    /** new buffer over a fresh heap ByteBuf (stand-in helper) */
    public FriendlyByteBuf() { this(Unpooled.buffer()); }

    /** the wrapped netty buffer (stand-in helper) */
    public ByteBuf unwrap() { return source; }
    public int readableBytes() { return source.readableBytes(); }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeShort(int v) { source.writeShort(v); return this; }
    public short readShort() { return source.readShort(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeBytes(byte[] b) { source.writeBytes(b); return this; }
    public FriendlyByteBuf readBytes(byte[] b) { source.readBytes(b); return this; }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v);
        return this;
    }
    /** readVarInt */
    public int m_130242_() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = source.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long v) {
        while ((v & ~0x7FL) != 0) { source.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        source.writeByte((int) v);
        return this;
    }
    /** readVarLong */
    public long m_130258_() {
        long v = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            b = source.readByte();
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
    /** writeByteArray: VarInt length then bytes */
    public FriendlyByteBuf m_130087_(byte[] b) { m_130130_(b.length); source.writeBytes(b); return this; }
    /** readByteArray(maxLength) */
    public byte[] m_130101_(int max) {
        int n = m_130242_();
        // Minecraft's throws netty's DecoderException here and also rejects a negative length;
        // this stub throws a plain RuntimeException, and a negative length fails only at the array
        // allocation.
        if (n > max) throw new RuntimeException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] b = new byte[n];
        source.readBytes(b);
        return b;
    }
    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) { return m_130087_(s.getBytes(StandardCharsets.UTF_8)); }
    /** readUtf */
    public String m_130277_() { return m_130136_(32767); }
    /** readUtf(maxLength) */
    public String m_130136_(int max) {
        String s = new String(m_130101_(max * 3), StandardCharsets.UTF_8);
        if (s.length() > max) throw new RuntimeException("String too long: " + s.length() + " > " + max);
        return s;
    }
    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) { source.writeLong(id.getMostSignificantBits()); source.writeLong(id.getLeastSignificantBits()); return this; }
    /** readUUID */
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }
    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos p) { source.writeLong(p.m_121878_()); return this; }
    /** readBlockPos */
    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }
    /** writeNbt: null allowed */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) { source.writeByte(Tag.TAG_END); return this; }
        source.writeByte(Tag.TAG_COMPOUND);
        try (DataOutputStream out = new DataOutputStream(new ByteBufOutputStream(source))) { tag.write(out); }
        catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }
    /** readNbt: null when none was written */
    public CompoundTag m_130260_() {
        byte id = source.readByte();
        if (id == Tag.TAG_END) return null;
        // No size limit applies here, unlike Minecraft's readNbt, which caps a tag at 2097152
        // bytes and fails when it is exceeded.
        try (DataInputStream in = new DataInputStream(new ByteBufInputStream(source))) { return (CompoundTag) Tag.read(id, in); }
        catch (IOException e) { throw new RuntimeException(e); }
    }
    /** writeItem: empty flag, then the stack saved as NBT */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        source.writeBoolean(!stack.m_41619_());
        // Sends the whole saved stack as one compound, unlike Minecraft's, which writes the item's
        // numeric id as a VarInt, the count as a byte and then only the stack's tag.
        if (!stack.m_41619_()) m_130079_(stack.m_41739_(new CompoundTag()));
        return this;
    }
    /** readItem */
    public ItemStack m_130267_() { return source.readBoolean() ? ItemStack.m_41712_(m_130260_()) : ItemStack.f_41583_; }
}
