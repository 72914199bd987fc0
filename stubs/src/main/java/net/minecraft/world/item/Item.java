// Stand-in for Minecraft net.minecraft.world.item.Item (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean fireResistant;
    @Nullable private final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.fireResistant = properties.fireResistant;
        this.food = properties.food;
    }

    /** asItem */
    @Override public Item m_5456_() { return this; }
    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }
    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }
    /** getMaxDamage */
    public int m_41462_() { return maxDamage; }
    /** getFoodProperties */
    @Nullable public FoodProperties m_41473_() { return food; }
    /** getUseDuration in ticks: 32 for food, 0 when the item is not used over time */
    public int m_8105_(ItemStack stack) { return food != null ? 32 : 0; }
    /** useOn: using the item on a block; nothing happens by default */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /** inventoryTick: called each tick for a stack held in an entity's inventory */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}
    /** Forge: runs each tick of an ItemEntity holding this item; true skips the normal update. */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) { return false; }

    /** getDescriptionId: "item.<ns>.<path>" from the registry name */
    public String m_5524_() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getName(stack) */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5524_()); }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        boolean fireResistant;
        @Nullable FoodProperties food;

        /** stacksTo */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new IllegalStateException("Unable to have damage AND stack.");
            maxStackSize = size; return this;
        }
        /** durability: sets max damage and a stack size of 1 */
        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        /** fireResistant */
        public Properties m_41486_() { fireResistant = true; return this; }
        /** food */
        public Properties m_41489_(FoodProperties food) { this.food = food; return this; }
    }
}
