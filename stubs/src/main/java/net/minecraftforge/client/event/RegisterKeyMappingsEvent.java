// Stand-in for Forge net.minecraftforge.client.event.RegisterKeyMappingsEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Adds key mappings to the client's options. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        options.keyMappings.add(key);
    }
}
