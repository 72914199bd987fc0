// Stand-in for Minecraft net.minecraft.locale.Language (not rebuilt here): only what the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * en_us language map. A key's namespace file (assets/<ns>/lang/en_us.json on the classpath) loads the
 * first time a key naming that namespace (any dot-separated part) is looked up.
 */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();
    private final Set<String> triedNamespaces = ConcurrentHashMap.newKeySet();

    /** getInstance */
    public static Language m_128107_() { return INSTANCE; }

    /** getOrDefault(key): the key itself when unknown */
    public String m_6834_(String key) { return m_118919_(key, key); }
    /** getOrDefault(key, fallback) */
    public String m_118919_(String key, String fallback) {
        String v = entries.get(key);
        if (v == null && loadFor(key)) v = entries.get(key);
        return v != null ? v : fallback;
    }

    private boolean loadFor(String key) {
        boolean loaded = false;
        Set<String> parts = new HashSet<>(java.util.List.of(key.split("\\.")));
        parts.add("minecraft");
        for (String ns : parts) if (ns.matches("[a-z0-9_.-]+") && triedNamespaces.add(ns)) loaded |= load(ns);
        return loaded;
    }

    /** loads assets/<namespace>/lang/en_us.json from the classpath; false when absent (stand-in helper) */
    public boolean load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : Language.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) return false;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) entries.put(e.getKey(), e.getValue().getAsString());
            }
            return true;
        } catch (Exception e) {
            throw new IllegalStateException("Bad language file " + path, e);
        }
    }
    /** adds one entry (stand-in helper) */
    public void put(String key, String value) { entries.put(key, value); }
}
