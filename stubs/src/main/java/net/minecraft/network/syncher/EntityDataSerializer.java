// Stand-in for Minecraft net.minecraft.network.syncher.EntityDataSerializer (not rebuilt here): only what the mod calls.
package net.minecraft.network.syncher;

/** How a synced value is copied (values here are handed over in memory). */
public interface EntityDataSerializer<T> {
    /** copy */
    default T m_7020_(T value) { return value; }
}
