// Stand-in for Forge net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
