// Stand-in for Minecraft net.minecraft.world.item.ItemCooldowns (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns, counted in ticks of this object (its owner calls tick once per player tick). */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    /** isOnCooldown */
    public boolean m_41519_(Item item) { return endTicks.getOrDefault(item, tickCount) > tickCount; }
    /** addCooldown */
    public void m_41524_(Item item, int ticks) { endTicks.put(item, tickCount + ticks); }
    /** tick */
    public void m_41518_() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
