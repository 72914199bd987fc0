// Stand-in for Minecraft net.minecraft.world.level.storage.loot.LootTable (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.LootModifierManager;

/**
 * A table read from JSON: pools with rolls (number or uniform), conditions, weighted entries of type item / empty /
 * loot_table, and the set_count function. Rolling applies Forge's global loot modifiers to the result.
 */
public class LootTable {
    private final ResourceLocation id;
    private final List<Pool> pools;

    public LootTable(ResourceLocation id, List<Pool> pools) { this.id = id; this.pools = List.copyOf(pools); }

    /** Forge: the id this table was loaded under */
    public ResourceLocation getLootTableId() { return id; }

    /** getRandomItems: rolls every pool, then runs the global loot modifiers */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        LootContext context = new LootContext(params, params.m_287258_().f_46441_, id);
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        rollRaw(context, loot);
        return LootModifierManager.apply(loot, context);
    }

    /** getRandomItemsRaw: the pools only (nested tables use this) */
    public void rollRaw(LootContext context, List<ItemStack> out) {
        for (Pool pool : pools) pool.roll(context, out);
    }

    /** fill: puts the rolled stacks into random empty slots (a non-zero seed fixes the roll) */
    public void m_287188_(Container container, LootParams params, long seed) {
        RandomSource random = seed == 0L ? params.m_287258_().f_46441_ : RandomSource.m_216335_(seed);
        LootContext context = new LootContext(params, random, id);
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        rollRaw(context, loot);
        loot = LootModifierManager.apply(loot, context);
        List<Integer> empty = new ArrayList<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) if (container.m_8020_(slot).m_41619_()) empty.add(slot);
        Collections.shuffle(empty, new java.util.Random(random.m_188505_()));
        // Each stack goes whole into one empty slot, and stacks beyond the number of empty slots
        // are dropped without notice, whereas Minecraft also splits stacks over spare slots and
        // warns when a container is over-filled.
        for (int i = 0; i < loot.size() && i < empty.size(); i++) container.m_6836_(empty.get(i), loot.get(i));
    }

    public static LootTable fromJson(ResourceLocation id, JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) for (JsonElement pool : json.getAsJsonArray("pools")) pools.add(Pool.fromJson(pool.getAsJsonObject()));
        return new LootTable(id, pools);
    }

    record Pool(ToIntFunction<RandomSource> rolls, List<LootItemCondition> conditions, List<Entry> entries) {
        static Pool fromJson(JsonObject json) {
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entry : json.getAsJsonArray("entries")) entries.add(Entry.fromJson(entry.getAsJsonObject()));
            return new Pool(number(json.get("rolls")), readConditions(json), entries);
        }

        void roll(LootContext context, List<ItemStack> out) {
            if (!conditions.stream().allMatch(condition -> condition.test(context))) return;
            // The pool's bonus_rolls field is never read, so luck adds no rolls as it does in
            // Minecraft.
            int rolls = this.rolls.applyAsInt(context.m_230907_());
            for (int roll = 0; roll < rolls; roll++) {
                List<Entry> usable = entries.stream().filter(entry -> entry.conditions().stream().allMatch(c -> c.test(context))).toList();
                int total = usable.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) continue;
                int pick = context.m_230907_().m_188503_(total);
                for (Entry entry : usable) {
                    pick -= entry.weight();
                    if (pick < 0) { entry.create(context, out); break; }
                }
            }
        }
    }

    /** kind: "item" (name = item id), "empty", "loot_table" (name = table id); count is the set_count provider or null */
    record Entry(String kind, ResourceLocation name, int weight, List<LootItemCondition> conditions, ToIntFunction<RandomSource> count) {
        static Entry fromJson(JsonObject json) {
            // Only item, empty and loot_table entries are accepted, and other kinds that Minecraft
            // supports, such as tag or alternatives, throw here.
            String kind = new ResourceLocation(json.get("type").getAsString()).m_135815_();
            if (!kind.equals("item") && !kind.equals("empty") && !kind.equals("loot_table"))
                throw new IllegalArgumentException("Unknown loot entry type " + kind);
            ResourceLocation name = json.has("name") ? new ResourceLocation(json.get("name").getAsString()) : null;
            if (kind.equals("item") && !BuiltInRegistries.f_257033_.m_7804_(name))
                throw new IllegalArgumentException("Unknown item " + name);
            ToIntFunction<RandomSource> count = null;
            if (json.has("functions")) for (JsonElement element : json.getAsJsonArray("functions")) {
                JsonObject function = element.getAsJsonObject();
                String type = new ResourceLocation(function.get("function").getAsString()).m_135815_();
                // Any function other than set_count throws, where Minecraft knows many more.
                if (!type.equals("set_count")) throw new IllegalArgumentException("Unknown loot function " + type);
                count = number(function.get("count"));
            }
            // The quality field is ignored, so luck never changes an entry's weight as it does in
            // Minecraft.
            int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
            return new Entry(kind, name, weight, readConditions(json), count);
        }

        void create(LootContext context, List<ItemStack> out) {
            switch (kind) {
                case "item" -> {
                    Item item = BuiltInRegistries.f_257033_.m_7745_(name);
                    out.add(new ItemStack(item, count == null ? 1 : count.applyAsInt(context.m_230907_())));
                }
                case "loot_table" -> context.m_78952_().m_7654_().m_278653_().m_278676_(name).rollRaw(context, out);
                default -> { }
            }
        }
    }

    static List<LootItemCondition> readConditions(JsonObject json) {
        List<LootItemCondition> list = new ArrayList<>();
        if (json.has("conditions")) for (JsonElement c : json.getAsJsonArray("conditions")) list.add(LootItemCondition.fromJson(c.getAsJsonObject()));
        return list;
    }

    /** A number provider: a constant, or {"type": "minecraft:uniform", "min", "max"} (inclusive, floored). */
    static ToIntFunction<RandomSource> number(JsonElement json) {
        if (json.isJsonPrimitive()) { int value = (int) Math.floor(json.getAsFloat()); return random -> value; }
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") ? new ResourceLocation(object.get("type").getAsString()).m_135815_() : "uniform";
        if (type.equals("constant")) { int value = (int) Math.floor(object.get("value").getAsFloat()); return random -> value; }
        if (!type.equals("uniform")) throw new IllegalArgumentException("Unknown number provider " + type);
        int min = (int) Math.floor(object.get("min").getAsFloat()), max = (int) Math.floor(object.get("max").getAsFloat());
        return random -> max <= min ? min : min + random.m_188503_(max - min + 1);
    }
}
