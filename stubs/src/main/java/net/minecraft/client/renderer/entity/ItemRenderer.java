// Stand-in for Minecraft net.minecraft.client.renderer.entity.ItemRenderer (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws nothing; records the stacks it was asked to render. */
public class ItemRenderer {
    private final List<ItemStack> rendered = new ArrayList<>();

    /** renderStatic */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, @Nullable Level level, int seed) {
        if (!stack.m_41619_()) rendered.add(stack);
    }

    /** Readable: stacks rendered so far. */
    public List<ItemStack> rendered() {
        return rendered;
    }
}
