// Stand-in for Minecraft net.minecraft.world.level.storage.loot.LootDataManager (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The server's loot tables, read on first use from data/<ns>/loot_tables/<path>.json on the classpath. */
public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    /**
     * getLootTable. A table with no file (vanilla data is not shipped here) rolls nothing but keeps its id, so
     * global loot modifiers still see e.g. minecraft:chests/* ids.
     */
    public synchronized LootTable m_278676_(ResourceLocation id) {
        return tables.computeIfAbsent(id, LootDataManager::read);
    }

    private static LootTable read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
        try (InputStream in = LootDataManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return new LootTable(id, List.of());
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return LootTable.fromJson(id, json);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read loot table " + path, e);
        }
    }
}
