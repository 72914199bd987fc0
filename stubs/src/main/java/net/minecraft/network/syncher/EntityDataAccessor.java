// Stand-in for Minecraft net.minecraft.network.syncher.EntityDataAccessor (not rebuilt here): only what the mod calls.
package net.minecraft.network.syncher;

/** Key of one synced entity value: an id unique along the entity's class chain and its serializer. */
public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; this.serializer = serializer; }

    /** getId */
    public int m_135015_() { return id; }
    /** getSerializer */
    public EntityDataSerializer<T> m_135016_() { return serializer; }
    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }
    @Override public int hashCode() { return id; }
    @Override public String toString() { return "<entity data: " + id + ">"; }
}
