// Stand-in for Forge net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (not rebuilt here): only what the mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;

    /** Stand-in constructor used by standin.StandInLoader. */
    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
