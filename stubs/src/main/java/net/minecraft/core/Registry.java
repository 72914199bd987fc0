// Stand-in for Minecraft net.minecraft.core.Registry (not rebuilt here): only what the mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import java.util.*;

/** Map-backed registry (id <-> value); a registry with a default id answers unknown lookups with it. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key; this.defaultId = defaultId;
    }

    /** the registry with this key; made empty and kept when none exists (stand-in helper, same as BuiltInRegistries.byKey) */
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) { return BuiltInRegistries.byKey(key); }
    /** every registry in creation order (stand-in helper) */
    public static Collection<Registry<?>> all() { return BuiltInRegistries.all(); }

    public static <V, T extends V> T register(Registry<V> reg, ResourceLocation id, T value) {
        Objects.requireNonNull(value, "value");
        V old = reg.byId.put(id, value);
        if (old != null && old != value) reg.byValue.remove(old);
        reg.byValue.put(value, id);
        return value;
    }
    public static <V, T extends V> T register(Registry<V> reg, String id, T value) { return register(reg, new ResourceLocation(id), value); }

    /** key */
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    /** get(id): the default value (or null) when unknown */
    public T m_7745_(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }
    /** getKey(value): the default id (or null) when unknown */
    public ResourceLocation m_7981_(T value) { ResourceLocation id = byValue.get(value); return id != null ? id : defaultId; }
    /** getResourceKey */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Optional<ResourceKey<T>> m_7854_(T value) { ResourceLocation id = byValue.get(value); return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_((ResourceKey) key, id)); }
    /** containsKey */
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    /** entrySet by id (readable stand-in helper) */
    public Set<Map.Entry<ResourceLocation, T>> entries() { return Collections.unmodifiableMap(byId).entrySet(); }
    public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
