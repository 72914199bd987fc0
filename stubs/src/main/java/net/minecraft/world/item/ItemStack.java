// Stand-in for Minecraft net.minecraft.world.item.ItemStack (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

/** A stack: item, count and an optional tag; damage lives in the tag under "Damage" as in the host. */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    /** getItem (AIR when empty) */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** is(Item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    /** is(TagKey): membership read from data/<ns>/tags/items/<path>.json on the classpath */
    public boolean m_204117_(TagKey<Item> key) { return !m_41619_() && ItemTags.contains(key.f_203868_(), item); }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { this.count = count; }
    /** grow */
    public void m_41769_(int amount) { m_41764_(count + amount); }
    /** shrink */
    public void m_41774_(int amount) { m_41769_(-amount); }
    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().m_41459_(); }
    /** isStackable */
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }
    /** copyWithCount */
    public ItemStack m_255036_(int count) {
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) copy.m_41764_(count);
        return copy;
    }
    /** split: takes up to amount off this stack into a new one */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    /** getTag */
    @Nullable public CompoundTag m_41783_() { return tag; }
    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** isDamageableItem */
    public boolean m_41763_() {
        return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }
    /** isDamaged */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    /** getMaxDamage */
    public int m_41776_() { return m_41720_().m_41462_(); }

    /** getEnchantmentTags: list of {id, lvl} compounds */
    public ListTag m_41785_() { return tag != null ? tag.m_128437_("Enchantments", 10) : new ListTag(); }
    /** enchant: appends {id, lvl} to the Enchantments list */
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag root = m_41784_();
        if (!root.m_128425_("Enchantments", 9)) root.m_128365_("Enchantments", new ListTag());
        ListTag list = root.m_128437_("Enchantments", 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(BuiltInRegistries.f_256876_.m_7981_(enchantment)));
        entry.m_128376_("lvl", (short) level);
        list.add(entry);
    }

    /** getUseDuration */
    public int m_41779_() { return m_41720_().m_8105_(this); }

    /** getHoverName */
    public Component m_41786_() { return m_41720_().m_7626_(this); }

    /** getTooltipLines: name, the item's hover text, (advanced) durability and id; then Forge's ItemTooltipEvent. Enchantment and attribute lines are not modelled. */
    public java.util.List<Component> m_41651_(@Nullable net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
        java.util.List<Component> list = new java.util.ArrayList<>();
        // The name line is plain text here. The game's ItemStack colours it by rarity and makes a
        // custom name italic.
        list.add(m_41786_());
        if (!m_41619_()) m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), list, flag);
        if (flag.m_7050_() && !m_41619_()) {
            if (m_41768_()) list.add(Component.m_237110_("item.durability", m_41776_() - m_41773_(), m_41776_()));
            // The advanced view here ends with the item id. The game also adds a line giving the
            // number of NBT tag keys when the stack has a tag.
            list.add(Component.m_237113_(String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_()))).m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.ItemTooltipEvent(this, player, list, flag));
        return list;
    }

    /** save: writes id, Count and tag */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is taken from getCount, so an empty stack writes 0. The game writes the stored
        // count as it is.
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }
    /** of: reads what save wrote; unknown ids give EMPTY */
    public static ItemStack m_41712_(CompoundTag in) {
        Items.bootstrap();
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null || !BuiltInRegistries.f_257033_.m_7804_(id) ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }
    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return m_41656_(a, b) && Objects.equals(a.tagOrNull(), b.tagOrNull());
    }
    /** matches: same item, count and tag */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }
    /**
     * Here an empty tag counts the same as no tag. The game compares the stored tags directly, so
     * in the game a stack with an empty tag and one with no tag are not the same item with the
     * same tags.
     */
    @Nullable private CompoundTag tagOrNull() { return tag == null || tag.m_128456_() ? null : tag; }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }

    /** Item tags read lazily from the classpath, following nested "#tag" entries; re-read when items are added. */
    static final class ItemTags {
        private static final Map<ResourceLocation, Set<Item>> CACHE = new HashMap<>();
        private static int registrySize = -1;

        static synchronized boolean contains(ResourceLocation tagId, Item item) {
            if (registrySize != BuiltInRegistries.f_257033_.size()) {
                CACHE.clear();
                registrySize = BuiltInRegistries.f_257033_.size();
            }
            return resolve(tagId, new HashSet<>()).contains(item);
        }

        private static Set<Item> resolve(ResourceLocation tagId, Set<ResourceLocation> visiting) {
            Items.bootstrap();
            Set<Item> cached = CACHE.get(tagId);
            if (cached != null) return cached;
            Set<Item> items = new HashSet<>();
            if (!visiting.add(tagId)) return items;
            String path = "data/" + tagId.m_135827_() + "/tags/items/" + tagId.m_135815_() + ".json";
            // Only the first classpath file at this path is read, and the "replace" and "required"
            // fields are ignored. The game merges the tag files of all data packs and does not
            // load a tag when one of its required entries is missing.
            try (InputStream in = ItemStack.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    for (JsonElement value : values) {
                        String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (name.startsWith("#")) items.addAll(resolve(new ResourceLocation(name.substring(1)), visiting));
                        else {
                            ResourceLocation itemId = new ResourceLocation(name);
                            if (BuiltInRegistries.f_257033_.m_7804_(itemId)) items.add(BuiltInRegistries.f_257033_.m_7745_(itemId));
                        }
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot read item tag " + path, e);
            }
            CACHE.put(tagId, items);
            return items;
        }
    }
}
