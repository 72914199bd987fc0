// Stand-in for Minecraft net.minecraft.nbt.ListTag (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** List of tags that all share one element type (fixed by the first element added). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    private boolean accepts(Tag t) {
        if (t.m_7060_() == TAG_END) return false;
        if (type == TAG_END) { type = t.m_7060_(); return true; }
        return type == t.m_7060_();
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        return list.set(i, t);
    }
    @Override public void add(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        list.add(i, t);
    }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = TAG_END; return t; }

    /** getElementType */
    public byte m_7264_() { return type; }
    /** getCompound(i): empty when not a compound */
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getString(i) */
    public String m_128778_(int i) { return i >= 0 && i < size() ? list.get(i).m_7916_() : ""; }
    /** getInt(i), getDouble(i): 0 when the element is of another type */
    public int m_128763_(int i) { return i >= 0 && i < size() && list.get(i) instanceof IntTag n ? n.m_7047_() : 0; }
    public double m_128772_(int i) { return i >= 0 && i < size() && list.get(i) instanceof DoubleTag n ? n.m_7061_() : 0; }

    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.m_6426_());
        return l;
    }
    @Override public String m_7916_() { return toString(); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    static ListTag readPayload(DataInput in) throws IOException {
        byte t = in.readByte();
        int n = in.readInt();
        // An empty list read here gets element type 0 whatever type byte was read, unlike
        // Minecraft's, which keeps that byte.
        ListTag l = new ListTag();
        for (int i = 0; i < n; i++) l.add(Tag.read(t, in));
        return l;
    }
}
