/*
 * Renders the floating parts of a rune trial spawner. A chain spawner gets progress rails on its
 * sides. A mob spins above the block: the next wave's entity during the local player's chain
 * preview, otherwise the spawner's own display entity when it should show. In preview only, a
 * reward item cycles through the player's preview rewards above that. Crosshair and sneaking state
 * decide whether the mob or the reward is drawn at fixed light through white outline buffers.
 * Every value is read from the block entity each frame.
 */
package com.example.resonantedge.client.renderer;

import com.example.resonantedge.block.trial.RuneTrialSpawnerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

public final class RuneTrialSpawnerRenderer implements BlockEntityRenderer<RuneTrialSpawnerBlockEntity> {
    public RuneTrialSpawnerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            RuneTrialSpawnerBlockEntity block,
            float partialTick,
            PoseStack poses,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        // Without a level there is no game time to animate from.
        if (block.m_58904_() == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Game time plus partialTick gives a smooth clock for bobbing and spinning.
        double time = block.m_58904_().m_46467_() + partialTick;
        if (block.chainSpawner()) {
            renderProgress(block, poses, buffers, light, overlay);
        }

        // preview needs a local player; crosshairTarget is true only when the looked-at block is
        // this spawner.
        boolean preview = minecraft.f_91074_ != null && block.showChainPreview(minecraft.f_91074_);
        boolean crosshairTarget = minecraft.f_91077_ instanceof BlockHitResult hit
                && hit.m_82425_().equals(block.m_58899_());
        // vaultTarget holds in preview when chainStage is 5, or when the player sneaks while
        // aiming at the block. It moves the highlight from the mob to the reward.
        boolean vaultTarget = preview && (block.chainStage() == 5 || crosshairTarget && minecraft.f_91074_.m_6144_());
        // Preview shows the next wave's entity; otherwise the display entity is shown only when
        // showDisplayEntity allows it, else nothing.
        Entity mob = preview
                ? block.nextWaveDisplayEntity()
                : block.showDisplayEntity()
                ? block.displayEntity()
                : null;
        if (mob != null) {
            // The highlighted mob uses 0.56, otherwise 0.48, divided by its larger dimension when
            // that is over 1: a mob 2 tall at 0.48 gets 0.24, and small mobs are never enlarged.
            float spawnerScale = preview && crosshairTarget && !vaultTarget ? 0.56F : 0.48F;
            float scale = spawnerScale / Math.max(1.0F, Math.max(mob.m_20205_(), mob.m_20206_()));
            poses.m_85836_();
            // Bobs ±0.015 around height 0.23 and spins 8 degrees per tick while activeDisplay
            // holds, otherwise 1.5; the modulo keeps the angle below 360.
            poses.m_85837_(0.5D, 0.23D + Math.sin(time * 0.05D) * 0.015D, 0.5D);
            poses.m_252781_(Axis.f_252436_.m_252977_((float) ((time * (block.activeDisplay() ? 8.0D : 1.5D)) % 360.0D)));
            poses.m_85841_(scale, scale, scale);
            // The highlighted mob gets the fixed light 15728880 (equal to 0x00F000F0) and outline
            // buffers; otherwise it uses the block's light and the normal buffers.
            minecraft.m_91290_().m_114384_(
                    mob,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0F,
                    partialTick,
                    poses,
                    selectionBuffers(buffers, preview && crosshairTarget && !vaultTarget),
                    preview && crosshairTarget && !vaultTarget ? 15728880 : light
            );
            poses.m_85849_();
        }

        if (!preview) {
            return;
        }

        List<ItemStack> rewards = block.previewRewards(minecraft.f_91074_);
        if (rewards.isEmpty()) {
            return;
        }
        // The reward advances every 40 game ticks and wraps around the list: with 3 rewards at
        // game time 250, 250/40=6 and 6%3=0. The index also seeds the item render below.
        int reward = (int) ((block.m_58904_().m_46467_() / 40L) % rewards.size());
        poses.m_85836_();
        // Hovers at 1.20 with a ±0.025 bob, raised 0.05 while it is the target, turning 2 degrees
        // per tick at scale 0.62.
        poses.m_85837_(0.5D, 1.20D + Math.sin(time * 0.055D) * 0.025D + (vaultTarget ? 0.05D : 0.0D), 0.5D);
        poses.m_252781_(Axis.f_252436_.m_252977_((float) ((time * 2.0D) % 360.0D)));
        poses.m_85841_(0.62F, 0.62F, 0.62F);
        minecraft.m_91291_().m_269128_(
                rewards.get(reward),
                ItemDisplayContext.GROUND,
                vaultTarget ? 15728880 : light,
                OverlayTexture.f_118083_,
                poses,
                selectionBuffers(buffers, vaultTarget),
                block.m_58904_(),
                reward
        );
        poses.m_85849_();
    }

    /**
     * Returns the outline buffers set to opaque white only when selected and
     * minecraft.f_91060_.m_109817_() holds; otherwise it returns the caller's buffers and the
     * highlight is not drawn.
     */
    private MultiBufferSource selectionBuffers(MultiBufferSource fallback, boolean selected) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (selected && minecraft.f_91060_.m_109817_()) {
            OutlineBufferSource outlines = minecraft.m_91269_().m_110109_();
            outlines.m_109929_(255, 255, 255, 255);
            return outlines;
        }
        return fallback;
    }

    /**
     * Draws 5 small block models on each of 4 sides, placed 90 degrees apart around the centre.
     * Rails below completedChainStages use the first block and fixed light, and the rest use the
     * other block and world light. With 2 completed, rails 0 and 1 light on every side; with 5 or
     * more, all light.
     */
    private void renderProgress(
            RuneTrialSpawnerBlockEntity block,
            PoseStack poses,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        int completed = block.completedChainStages();
        for (int side = 0; side < 4; side++) {
            poses.m_85836_();
            poses.m_85837_(0.5D, 0.0D, 0.5D);
            poses.m_252781_(Axis.f_252436_.m_252977_(side * 90));
            poses.m_85837_(-0.5D, 0.0D, -0.5D);
            for (int rail = 0; rail < 5; rail++) {
                poses.m_85836_();
                // Rails run from x 0.235 to 0.695 in 0.115 steps at z -0.008, just outside the
                // face, each shrunk to a thin 0.07 by 0.055 by 0.02 slab.
                poses.m_85837_(0.235D + rail * 0.115D, 0.055D, -0.008D);
                poses.m_85841_(0.07F, 0.055F, 0.02F);
                Minecraft.m_91087_().m_91289_().m_110912_(
                        (rail < completed ? Blocks.f_50701_ : Blocks.f_152555_).m_49966_(),
                        poses,
                        buffers,
                        rail < completed ? 15728880 : light,
                        overlay
                );
                poses.m_85849_();
            }
            poses.m_85849_();
        }
    }
}
