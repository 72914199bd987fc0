/*
 * Registers, during client setup, a factory that gives each player an empty ModifierLayer stored
 * under PARRY_LAYER_ID, and later plays the parry keyframe animation on the local player's copy of
 * that layer. playParry finds the layer through getParryLayer, fetches the "parry" keyframe
 * animation from PlayerAnimationRegistry and installs it wrapped in ParryCrouchAnimation. Setup
 * has to register the factory before playParry can find the layer; when the lookup comes back
 * empty, playParry logs a warning.
 */
package com.example.resonantedge.parry.client;

import com.mojang.logging.LogUtils;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribed on the mod event bus, which is where FMLClientSetupEvent is posted, and only on the
 * client dist.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ParryAnimationController {
    private ParryAnimationController() {
    }

    private static final ResourceLocation PARRY_LAYER_ID =
            ResourceLocation.fromNamespaceAndPath("resonantedge", "parry_animation");
    private static final ResourceLocation PARRY_ANIMATION_ID =
            ResourceLocation.fromNamespaceAndPath("resonantedge", "parry");
    /**
     * Priority handed to the library along with the layer factory, ordering this layer against
     * other registered player animation layers.
     */
    private static final int PARRY_LAYER_PRIORITY = 1000;

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                PARRY_LAYER_ID,
                PARRY_LAYER_PRIORITY,
                player -> new ModifierLayer<IAnimation>()
        );
    }

    public static void playParry() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // When f_91074_ is null there is no player to animate, so nothing happens.
        if (player == null) {
            return;
        }
        ModifierLayer<IAnimation> layer = getParryLayer(player);
        if (layer == null) {
            LogUtils.getLogger().warn("PARRY ANIMATION LAYER NOT FOUND!");
            return;
        }
        // A null result means nothing is registered under resonantedge:parry; this case returns
        // silently, unlike the missing-layer case above.
        KeyframeAnimation animation = PlayerAnimationRegistry.getAnimation(PARRY_ANIMATION_ID);
        if (animation == null) {
            return;
        }
        // Replaces whatever animation this layer held, so a second parry swaps in a fresh
        // ParryCrouchAnimation instance.
        layer.setAnimation(new ParryCrouchAnimation(animation, player));
    }

    private static ModifierLayer<IAnimation> getParryLayer(AbstractClientPlayer player) {
        IAnimation animation = PlayerAnimationAccess.getPlayerAssociatedData(player).get(PARRY_LAYER_ID);
        // The pattern test also fails on null, so both a missing entry and any other IAnimation
        // type come back as null.
        if (!(animation instanceof ModifierLayer<?> modifierLayer)) {
            return null;
        }
        // The cast cannot be checked because the generic parameter is erased at run time; the
        // factory above only stores ModifierLayer<IAnimation> under this id.
        @SuppressWarnings("unchecked")
        ModifierLayer<IAnimation> typed = (ModifierLayer<IAnimation>) modifierLayer;
        return typed;
    }
}
