/*
 * Shows a vault's display item floating inside its block. Nothing is drawn when the stack is empty
 * or the block entity has no level. Otherwise the item bobs with game time and turns by the
 * vault's spin, interpolated between its previous and current values.
 */
package com.example.resonantedge.client.renderer;

import com.example.resonantedge.block.trial.RuneTrialVaultBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class RuneTrialVaultRenderer implements BlockEntityRenderer<RuneTrialVaultBlockEntity> {
    public RuneTrialVaultRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            RuneTrialVaultBlockEntity vault,
            float partialTick,
            PoseStack poses,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        ItemStack displayItem = vault.getDisplayItem();
        // An empty stack means nothing to show; the level check also guards the game time read
        // below.
        if (displayItem.m_41619_() || vault.m_58904_() == null) {
            return;
        }

        poses.m_85836_();
        // Bobs ±0.035 around height 0.47; the 0.12 rate gives a period of about 52 ticks.
        poses.m_85837_(0.5D, 0.47D + Math.sin((vault.m_58904_().m_46467_() + partialTick) * 0.12D) * 0.035D, 0.5D);
        // Interpolating from previous to current spin by partialTick smooths the turn between
        // ticks, so it depends on the block entity keeping both values current.
        poses.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14189_(
                partialTick,
                vault.getPreviousSpin(),
                vault.getCurrentSpin()
        )));
        poses.m_85841_(0.65F, 0.65F, 0.65F);
        // Drawn at the fixed light 15728880 whatever the block's light, with seed 0 so the
        // rendering does not vary.
        Minecraft.m_91087_().m_91291_().m_269128_(
                displayItem,
                ItemDisplayContext.GROUND,
                15728880,
                OverlayTexture.f_118083_,
                poses,
                buffers,
                vault.m_58904_(),
                0
        );
        poses.m_85849_();
    }
}
