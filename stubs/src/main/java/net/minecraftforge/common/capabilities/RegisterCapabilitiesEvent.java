// Stand-in for Forge net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus by the loader. */
public class RegisterCapabilitiesEvent extends Event implements net.minecraftforge.fml.event.IModBusEvent {
    public <T> void register(Class<T> type) {
        CapabilityManager.get(type.getName(), true);
    }
}
