// Stand-in for Minecraft net.minecraft.world.item.crafting.RecipeManager (not rebuilt here): only what the mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recipes loaded from data/<ns>/recipes/<path>.json on the classpath, each read by the serializer
 * registered under its "type". Loads on first query (registries must be filled by then) or on reload().
 */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static final Pattern RECIPE_PATH = Pattern.compile("data/([a-z0-9_.-]+)/recipes/(.+)\\.json");
    private Map<ResourceLocation, Recipe<?>> recipes;

    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> found = new ArrayList<>();
        for (Recipe<?> recipe : all().values()) if (recipe.m_6671_() == type) found.add((T) recipe);
        return found;
    }

    /** Readable stand-in helper: every loaded recipe by id (loads on first use). */
    public synchronized Map<ResourceLocation, Recipe<?>> all() {
        if (recipes == null) reload();
        return recipes;
    }

    /** Readable stand-in helper: (re)reads every recipe JSON on the classpath. */
    public synchronized void reload() {
        Map<ResourceLocation, Recipe<?>> loaded = new LinkedHashMap<>();
        Map<String, JsonObject> files = new LinkedHashMap<>();
        try {
            // Roots come in class-loader order and collect keeps the first copy of each path, so
            // an earlier jar or folder wins; in the game a higher-priority data pack overrides the
            // same recipe id instead.
            Enumeration<URL> roots = RecipeManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) collect(roots.nextElement(), files);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonObject> file : files.entrySet()) {
            Matcher m = RECIPE_PATH.matcher(file.getKey());
            if (!m.matches()) continue;
            ResourceLocation id = new ResourceLocation(m.group(1), m.group(2));
            JsonObject json = file.getValue();
            RecipeSerializer<?> serializer = json.has("type")
                    ? BuiltInRegistries.f_256769_.m_7745_(new ResourceLocation(json.get("type").getAsString())) : null;
            if (serializer == null) {
                LOGGER.warn("Skipping recipe {}: unknown type {}", id, json.get("type"));
                continue;
            }
            try {
                loaded.put(id, serializer.m_6729_(id, json));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        }
        recipes = Collections.unmodifiableMap(loaded);
    }

    private static void collect(URL root, Map<String, JsonObject> out) throws IOException {
        if ("jar".equals(root.getProtocol())) {
            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (RECIPE_PATH.matcher(entry.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(entry)) { out.putIfAbsent(entry.getName(), parse(in)); }
                }
            }
        } else if ("file".equals(root.getProtocol())) {
            Path dir;
            try { dir = Paths.get(root.toURI()); } catch (URISyntaxException e) { throw new IOException(e); }
            Path base = dir.getParent();
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) walk::iterator) {
                    String name = base.relativize(file).toString().replace('\\', '/');
                    if (Files.isRegularFile(file) && RECIPE_PATH.matcher(name).matches()) {
                        try (InputStream in = Files.newInputStream(file)) { out.putIfAbsent(name, parse(in)); }
                    }
                }
            }
        }
    }

    private static JsonObject parse(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
