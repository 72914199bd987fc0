// Stand-in for Minecraft net.minecraft.tags.TagKey (not rebuilt here): only what the mod calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named tag of one registry. Membership is read from data/<ns>/tags/<kind>/<path>.json on the classpath
 * (every file with that name is merged; "replace" drops earlier ones; "#ns:tag" includes another tag).
 */
public final class TagKey<T> {
    /**
     * Resolved tags stay cached for the life of the JVM and are never reloaded, unlike Minecraft,
     * where tags are bound again on each data-pack reload.
     */
    private static final Map<String, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    /** create */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    /** location */
    public ResourceLocation f_203868_() { return location; }

    /** ids in this tag (stand-in helper) */
    public Set<ResourceLocation> ids() { return resolve(folder(registry.m_135782_()), location, new HashSet<>()); }
    /** is this id in the tag (stand-in helper) */
    public boolean contains(ResourceLocation id) { return id != null && ids().contains(id); }

    private static String folder(ResourceLocation registryId) {
        String p = registryId.m_135815_();
        return switch (p) {
            case "item", "block", "entity_type", "fluid", "game_event" -> p + "s";
            default -> p;
        };
    }

    private static Set<ResourceLocation> resolve(String folder, ResourceLocation tag, Set<ResourceLocation> visiting) {
        String cacheKey = folder + "|" + tag;
        Set<ResourceLocation> cached = CACHE.get(cacheKey);
        if (cached != null) return cached;
        // A tag that includes itself yields an empty set here, with no error reported.
        if (!visiting.add(tag)) return Set.of();
        Set<ResourceLocation> out = new LinkedHashSet<>();
        String path = "data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : TagKey.class.getClassLoader();
            for (java.net.URL url : Collections.list(cl.getResources(path))) {
                try (InputStream in = url.openStream()) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (o.has("replace") && o.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : o.getAsJsonArray("values")) {
                        // Object entries are always added, with no check of "required" and no
                        // check that the id exists in the registry.
                        String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (v.startsWith("#")) out.addAll(resolve(folder, new ResourceLocation(v.substring(1)), visiting));
                        else out.add(new ResourceLocation(v));
                    }
                }
            }
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("Cannot read tag " + path, ex);
        }
        visiting.remove(tag);
        Set<ResourceLocation> result = Collections.unmodifiableSet(out);
        CACHE.put(cacheKey, result);
        return result;
    }

    @Override public boolean equals(Object o) { return o instanceof TagKey<?> k && k.registry.equals(registry) && k.location.equals(location); }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
