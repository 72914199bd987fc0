// Stand-in for Minecraft net.minecraft.client.renderer.entity.EntityRendererProvider (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    /** What an entity renderer is built with (the client's services). */
    class Context {
        private final Minecraft minecraft;

        public Context(Minecraft minecraft) {
            this.minecraft = minecraft;
        }

        /** Readable: a context over the client. */
        public Context() {
            this(Minecraft.m_91087_());
        }

        /** getEntityRenderDispatcher */
        public EntityRenderDispatcher m_174022_() { return minecraft.m_91290_(); }
    }
}
