// Stand-in for Forge net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
