// Stand-in for Forge net.minecraftforge.common.MinecraftForge (not rebuilt here): only what the mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game (FORGE) bus: gameplay events are posted here. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
