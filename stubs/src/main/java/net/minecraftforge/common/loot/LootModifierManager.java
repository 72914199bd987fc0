// Stand-in for Forge net.minecraftforge.common.loot.LootModifierManager (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The global loot modifiers: data/forge/loot_modifiers/global_loot_modifiers.json lists ids, each decoded from
 * data/<ns>/loot_modifiers/<path>.json by the codec registered for its "type". Read on first use after the codecs
 * are registered; LootTable rolls pass their loot through apply.
 */
public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {}

    public static ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : getAllLootMods()) loot = modifier.apply(loot, context);
        return loot;
    }

    /** The decoded modifiers in list order; empty (and read again later) while a "type" has no registered codec. */
    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        if (modifiers != null) return modifiers;
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (ResourceLocation id : listedIds()) {
            JsonObject json = read("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json").getAsJsonObject();
            Codec<? extends IGlobalLootModifier> codec =
                    ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().getValue(new ResourceLocation(json.get("type").getAsString()));
            if (codec == null) return List.of();
            loaded.add(codec.parse(json).getOrThrow(false, error -> { throw new IllegalStateException("Loot modifier " + id + ": " + error); }));
        }
        modifiers = Collections.unmodifiableList(loaded);
        return modifiers;
    }

    /** Forgets the loaded modifiers, so the next roll reads them again. */
    public static synchronized void reload() { modifiers = null; }

    private static List<ResourceLocation> listedIds() {
        List<ResourceLocation> ids = new ArrayList<>();
        try {
            Enumeration<URL> files = LootModifierManager.class.getClassLoader().getResources("data/forge/loot_modifiers/global_loot_modifiers.json");
            for (URL file : Collections.list(files)) {
                JsonObject list;
                try (InputStream in = file.openStream()) { list = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(); }
                if (list.has("replace") && list.get("replace").getAsBoolean()) ids.clear();
                for (JsonElement entry : list.getAsJsonArray("entries")) {
                    ResourceLocation id = new ResourceLocation(entry.getAsString());
                    if (!ids.contains(id)) ids.add(id);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read global_loot_modifiers.json", e);
        }
        return ids;
    }

    private static JsonElement read(String path) {
        try (InputStream in = LootModifierManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
