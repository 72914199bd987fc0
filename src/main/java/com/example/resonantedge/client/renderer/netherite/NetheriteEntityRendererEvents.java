/*
 * Registers, on the client side only, the renderers for the two ruin entities when the mod event
 * bus fires the renderer registration event. Each entity type from ModEntities is paired with a
 * constructor reference that builds its renderer from the supplied context.
 */
package com.example.resonantedge.client.renderer.netherite;

import com.example.resonantedge.entity.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NetheriteEntityRendererEvents {
    private NetheriteEntityRendererEvents() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.RUIN_BLOOD_DAGGER.get(), RuinBloodDaggerRenderer::new);
        event.registerEntityRenderer(ModEntities.RUIN_MARK.get(), RuinMarkRenderer::new);
    }
}
