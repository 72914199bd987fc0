// Stand-in for Forge net.minecraftforge.eventbus.api.EventPriority (not rebuilt here): only what the mod calls.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST;

    /** The same phase on neoforged bus. */
    public net.neoforged.bus.api.EventPriority toBus() {
        return net.neoforged.bus.api.EventPriority.valueOf(name());
    }
}
