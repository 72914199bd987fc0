// Stand-in for Minecraft net.minecraft.world.item.crafting.Ingredient (not rebuilt here): only what the mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Accepts stacks whose item is one of the listed items or in one of the listed item tags. */
public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY */
    public static final Ingredient f_43901_ = new Ingredient(List.of(), List.of());

    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // An empty stack never matches here, not even for the empty ingredient; in vanilla the
        // empty ingredient matches an empty stack.
        if (stack == null || stack.m_41619_()) return false;
        if (items.contains(stack.m_41720_())) return true;
        for (TagKey<Item> tag : tags) if (stack.m_204117_(tag)) return true;
        return false;
    }

    /** getItems: one stack per matching item (tags resolved against the item registry) */
    public ItemStack[] m_43908_() {
        Set<Item> all = new LinkedHashSet<>(items);
        if (!tags.isEmpty()) {
            for (Item item : BuiltInRegistries.f_257033_) {
                ItemStack probe = new ItemStack(item);
                for (TagKey<Item> tag : tags) if (probe.m_204117_(tag)) all.add(item);
            }
        }
        return all.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    /** toNetwork: the matching items as a counted list of stacks */
    public void m_43923_(FriendlyByteBuf buffer) {
        ItemStack[] stacks = m_43908_();
        buffer.m_130130_(stacks.length);
        for (ItemStack stack : stacks) buffer.m_130055_(stack);
    }

    /** fromNetwork */
    public static Ingredient m_43940_(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        List<Item> read = new ArrayList<>();
        // Only each stack's item is kept, so count and tag data read from the buffer are dropped,
        // whereas vanilla builds the ingredient from the full stacks it reads.
        for (int i = 0; i < size; i++) read.add(buffer.m_130267_().m_41720_());
        return new Ingredient(List.copyOf(read), List.of());
    }

    /** fromJson: {"item": id}, {"tag": id} or an array of those */
    public static Ingredient m_43917_(@Nullable JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonParseException("Item cannot be null");
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        if (json.isJsonArray()) {
            if (json.getAsJsonArray().isEmpty()) throw new JsonParseException("Item array cannot be empty, at least one item must be defined");
            for (JsonElement entry : json.getAsJsonArray()) readEntry(entry.getAsJsonObject(), items, tags);
        } else {
            readEntry(json.getAsJsonObject(), items, tags);
        }
        return new Ingredient(List.copyOf(items), List.copyOf(tags));
    }

    private static void readEntry(JsonObject entry, List<Item> items, List<TagKey<Item>> tags) {
        Items.bootstrap();
        if (entry.has("item") && entry.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (entry.has("item")) {
            ResourceLocation id = new ResourceLocation(entry.get("item").getAsString());
            Item item = BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id) : null;
            if (item == null) throw new JsonParseException("Unknown item '" + id + "'");
            items.add(item);
        } else if (entry.has("tag")) {
            tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(entry.get("tag").getAsString())));
        } else {
            throw new JsonParseException("An ingredient entry needs either a tag or an item");
        }
    }
}
