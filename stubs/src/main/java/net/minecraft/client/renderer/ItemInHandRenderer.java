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

    /** renderHandsWithItems: per hand (main, then off) Forge's RenderHandEvent (cancel hides that hand), else its held item in first person */
    public void m_109314_(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers, net.minecraft.client.player.LocalPlayer player, int light) {
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            boolean main = hand == net.minecraft.world.InteractionHand.MAIN_HAND;
            ItemStack stack = main ? player.m_21205_() : player.m_21206_();
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderHandEvent(hand, pose, buffers, light, partialTick, stack))) continue;
            boolean right = main == (player.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT);
            pose.m_85836_();
            m_269530_(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !right, pose, buffers, light);
            pose.m_85849_();
        }
        buffers.m_109911_();
    }

    /** renderItem */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.m_41619_()) return;
        minecraft.m_91291_().m_269128_(stack, context, light, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
    }
}
