// Stand-in for Forge net.minecraftforge.client.event.ModelEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    /** Extra model ids to load; they go into the client's ModelManager. */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        public RegisterAdditional() {
        }

        public void register(ResourceLocation model) {
            Minecraft.m_91087_().m_91304_().registerAdditional(model);
        }
    }
}
