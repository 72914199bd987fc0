// Stand-in for Minecraft net.minecraft.network.syncher.SynchedEntityData (not rebuilt here): only what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/** Per-entity store of synced values, keyed by EntityDataAccessor. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNT = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: next id after those of the class and its superclasses */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> type, EntityDataSerializer<T> serializer) {
        int id = nextId(type);
        ID_COUNT.put(type, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }
    private static int nextId(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) if (ID_COUNT.containsKey(c)) return ID_COUNT.get(c);
        return 0;
    }

    /** define: initial value; defining an id twice is an error */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + " on " + entity);
        values.put(key.m_135015_(), value);
    }
    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown key " + key + " for " + entity);
        return (T) values.get(key.m_135015_());
    }
    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Object old = m_135370_(key);
        if (!java.util.Objects.equals(old, value)) values.put(key.m_135015_(), key.m_135016_().m_7020_(value));
    }
}
