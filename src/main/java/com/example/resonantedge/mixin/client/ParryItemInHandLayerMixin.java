/*
 * When ParryThirdPersonSwordRenderer.shouldUseParrySwordRenderer accepts the entity, stack and
 * arm, the whole draw of ItemInHandLayer.renderArmWithItem goes to
 * ParryThirdPersonSwordRenderer.render and the original method is cancelled. The layer's
 * m_117386_() model, taken as ArmedModel, is passed along with the ItemInHandRenderer reached from
 * the Minecraft instance and every original argument. Otherwise the layer draws the item as usual.
 */
package com.example.resonantedge.mixin.client;

import com.example.resonantedge.parry.client.ParryThirdPersonSwordRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class ParryItemInHandLayerMixin {
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void resonantedge$renderParrySwordFromHandAnchor(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
                                                             HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer,
                                                             int packedLight, CallbackInfo callbackInfo) {
        if (!ParryThirdPersonSwordRenderer.shouldUseParrySwordRenderer(entity, stack, arm)) {
            return;
        }

        ItemInHandLayer<?, ?> layer = (ItemInHandLayer<?, ?>) (Object) this;
        // The model from m_117386_() must implement ArmedModel for this cast to succeed.
        ArmedModel armedModel = (ArmedModel) (Object) layer.m_117386_();
        Minecraft minecraft = Minecraft.m_91087_();
        ItemInHandRenderer itemInHandRenderer = minecraft.m_91290_().m_234586_();
        ParryThirdPersonSwordRenderer.render(armedModel, itemInHandRenderer, entity, stack, displayContext, arm, poseStack, buffer, packedLight);
        // The cancel happens only after render returns and only on this path, so the layer keeps
        // its own drawing for every other arm and stack.
        callbackInfo.cancel();
    }
}
