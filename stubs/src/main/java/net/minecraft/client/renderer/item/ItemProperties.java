// Stand-in for Minecraft net.minecraft.client.renderer.item.ItemProperties (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Item model property functions per item. */
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    /** register (Forge-public) */
    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
        return function;
    }

    /** Readable: every property registered for an item. */
    public static Map<ResourceLocation, ClampedItemPropertyFunction> propertiesOf(Item item) {
        return PROPERTIES.getOrDefault(item, Map.of());
    }
}
