/*
 * Draws the animated lid of a rune cache block. On the client mod bus it registers two extra lid
 * models. Each frame it picks one of them by whether the cache is unlocked, turns it to match the
 * block's FACING, and swings it about a hinge by the cache's lid openness. The pose stack is
 * pushed and popped around the whole transform.
 */
package com.example.resonantedge.client.renderer;

import com.example.resonantedge.block.cache.RuneCacheBlock;
import com.example.resonantedge.block.cache.RuneCacheBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RuneCacheRenderer implements BlockEntityRenderer<RuneCacheBlockEntity> {
    /**
     * Both lid models must be registered in registerModels so that the model lookup in m_6922_ can
     * resolve them.
     */
    private static final ResourceLocation LOCKED_LID = ResourceLocation.fromNamespaceAndPath(
            "resonantedge", "block/rune_cache_lid"
    );
    private static final ResourceLocation UNLOCKED_LID = ResourceLocation.fromNamespaceAndPath(
            "resonantedge", "block/rune_cache_lid_unlocked"
    );

    /**
     * Keeps no state; the context is unused.
     */
    public RuneCacheRenderer(BlockEntityRendererProvider.Context context) {
    }

    @SubscribeEvent
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        event.register(LOCKED_LID);
        event.register(UNLOCKED_LID);
    }

    @Override
    public void m_6922_(
            RuneCacheBlockEntity cache,
            float partialTick,
            PoseStack poses,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        // getLid gives openness, and the inverted cube eases it: 0.5 becomes 1-(1-0.5)^3=0.875, so
        // the lid moves fast at first and slows near fully open.
        float lid = 1.0F - cache.getLid(partialTick);
        lid = 1.0F - lid * lid * lid;

        poses.m_85836_();
        // Turns about the block centre by 180 minus the facing's rotation angle. Translating to
        // the centre and back keeps the turn from shifting the block.
        poses.m_85837_(0.5D, 0.0D, 0.5D);
        poses.m_252781_(Axis.f_252436_.m_252977_(180.0F - cache.m_58900_().m_61143_(RuneCacheBlock.FACING).m_122435_()));
        poses.m_85837_(-0.5D, 0.0D, -0.5D);
        // The second pivot at (0.5, 0.75, 0.9375) is the hinge, and openness 1 swings the lid 90
        // degrees. It comes after the facing turn, so the hinge follows the block's facing.
        poses.m_85837_(0.5D, 0.75D, 0.9375D);
        poses.m_252781_(Axis.f_252529_.m_252977_(lid * 90.0F));
        poses.m_85837_(-0.5D, -0.75D, -0.9375D);

        Minecraft minecraft = Minecraft.m_91087_();
        // The unlocked flag is read every frame, so the lid model switches as soon as the block
        // entity reports a change.
        BakedModel model = minecraft.m_91304_().getModel(cache.isUnlocked() ? UNLOCKED_LID : LOCKED_LID);
        minecraft.m_91289_().m_110937_().m_111067_(
                poses.m_85850_(),
                buffers.m_6299_(RenderType.m_110451_()),
                cache.m_58900_(),
                model,
                1.0F,
                1.0F,
                1.0F,
                light,
                overlay
        );
        // This pop matches the push above, so later renderers get the pose stack back unchanged.
        poses.m_85849_();
    }
}
