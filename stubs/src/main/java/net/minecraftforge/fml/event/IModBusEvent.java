// Stand-in for Forge net.minecraftforge.fml.event.IModBusEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.fml.event;

/** Marks events posted on a mod's own bus. */
public interface IModBusEvent {
}
