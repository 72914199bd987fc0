/*
 * Shows or hides the reflective crystal visual on a player by sending a remaining tick count to
 * clients over its own one-message channel. sendState puts the player's own entity id in the
 * packet, so clients draw the visual on that player. clear is simply sendState with 0 ticks.
 */
package com.example.resonantedge.weapon.network.diamond;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ReflectiveCrystalNetwork {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "reflective_crystal_visual_network"),
            () -> "1",
            "1"::equals,
            "1"::equals
    );

    private static int packetId = 0;
    private static boolean registered = false;

    private ReflectiveCrystalNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ReflectiveCrystalNetwork::register);
    }

    private static void register() {
        if (registered) {
            return;
        }
        registered = true;
        CHANNEL.registerMessage(
                packetId++,
                SyncReflectiveCrystalVisualPacket.class,
                SyncReflectiveCrystalVisualPacket::encode,
                SyncReflectiveCrystalVisualPacket::decode,
                SyncReflectiveCrystalVisualPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendState(ServerPlayer player, int remainingTicks) {
        if (player == null) return;
        // Negative ticks are floored to 0, so -20 arrives as 0, the same value that clear sends.
        SyncReflectiveCrystalVisualPacket packet = new SyncReflectiveCrystalVisualPacket(player.m_19879_(), Math.max(0, remainingTicks));
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        // TRACKING_ENTITY reaches players watching this player but not the player itself, which is
        // why the player gets a separate PLAYER send first.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), packet);
    }

    public static void clear(ServerPlayer player) {
        sendState(player, 0);
    }
}
