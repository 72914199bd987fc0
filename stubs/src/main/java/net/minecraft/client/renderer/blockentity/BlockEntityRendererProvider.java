// Stand-in for Minecraft net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** create */
    BlockEntityRenderer<T> m_173570_(Context context);

    /** What a block-entity renderer is built with (the client's services). */
    class Context {
        private final Minecraft minecraft;

        public Context(Minecraft minecraft) {
            this.minecraft = minecraft;
        }

        /** Readable: a context over the client. */
        public Context() {
            this(Minecraft.m_91087_());
        }

        /** getItemRenderer */
        public ItemRenderer m_234447_() { return minecraft.m_91291_(); }
        /** getFont */
        public Font m_173586_() { return minecraft.f_91062_; }
    }
}
