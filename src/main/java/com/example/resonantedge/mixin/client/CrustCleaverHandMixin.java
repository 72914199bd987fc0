/*
 * While CrustCleaverClientEffect reports charge progress above zero, the first-person main-hand
 * arm is drawn in a tilted pose. A HEAD hook on renderArmWithItem pushes the PoseStack and applies
 * one translation and three rotations, all scaled by that progress. A RETURN hook pops the stack
 * again. resonantedge$crustPosePushed links the two hooks within one call, so a pop happens only
 * after a matching push and the stack stays balanced for the rest of the render.
 */
package com.example.resonantedge.mixin.client;

import com.example.resonantedge.client.skill.stone.CrustCleaverClientEffect;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class CrustCleaverHandMixin {
    /**
     * True only between a push in the HEAD hook and the pop in the RETURN hook of the same call.
     */
    @Unique
    private boolean resonantedge$crustPosePushed = false;

    //蓄力时按进度把主手推入偏转姿势。
    @Inject(method = "renderArmWithItem", at = @At("HEAD"))
    private void resonantedge$beginCrustCleaverChargePose(AbstractClientPlayer player, float partialTick, float pitch,
                                                          InteractionHand hand, float swingProgress,
                                                          ItemStack stack, float equippedProgress,
                                                          PoseStack poseStack, MultiBufferSource buffer,
                                                          int combinedLight, CallbackInfo callback) {
        // Cleared first so that a flag left set by an earlier call cannot cause a pop without a
        // push.
        this.resonantedge$crustPosePushed = false;
        if (hand != InteractionHand.MAIN_HAND) {
            return;
        }
        float progress = CrustCleaverClientEffect.getSmoothedChargeProgress(partialTick);
        // No progress means no push, so the RETURN hook finds the flag false and leaves the stack
        // alone.
        if (progress <= 0.0f) {
            return;
        }
        poseStack.m_85836_();
        this.resonantedge$crustPosePushed = true;
        // Example: at progress 1.0 the shift is (-0.08, 0.10, -0.20). At 0.5 every offset and
        // angle is halved, so the pose grows with the charge.
        poseStack.m_85837_(-0.08 * progress, 0.10 * progress, -0.20 * progress);
        // The rotations apply in this order with values of -24, -10 and 18 times progress.
        // Changing the order gives a different pose, because each rotation acts in the frame left
        // by the one before it.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-24.0f * progress));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-10.0f * progress));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(18.0f * progress));
    }

    //只有开头压过栈时才弹出。
    @Inject(method = "renderArmWithItem", at = @At("RETURN"))
    private void resonantedge$endCrustCleaverChargePose(AbstractClientPlayer player, float partialTick, float pitch,
                                                        InteractionHand hand, float swingProgress,
                                                        ItemStack stack, float equippedProgress,
                                                        PoseStack poseStack, MultiBufferSource buffer,
                                                        int combinedLight, CallbackInfo callback) {
        if (!this.resonantedge$crustPosePushed) {
            return;
        }
        // The pop runs after the original method has drawn the arm with the pushed pose. Clearing
        // the flag lets the next call start clean.
        poseStack.m_85849_();
        this.resonantedge$crustPosePushed = false;
    }
}
