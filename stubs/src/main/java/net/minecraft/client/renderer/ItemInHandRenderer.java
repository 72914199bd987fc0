// Stand-in for Minecraft net.minecraft.client.renderer.ItemInHandRenderer (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Hands the item to the item renderer (which counts what it is given). */
public class ItemInHandRenderer {
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** renderItem */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.m_41619_()) return;
        minecraft.m_91291_().m_269128_(stack, context, light, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
    }
}
