/*
 * Owns the netherite heat channel, registers its two sync packets once during common setup, and
 * gives server code helpers that push a clamped heat value or rebirth ash count to a single
 * player. Packet ids come from registration order, so both sides must run this same register code
 * for the ids to line up.
 */
package com.example.resonantedge.weapon.network.netherite;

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
public final class NetheriteHeatNetwork {
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The client and server predicates both accept only the exact string "1", so a peer reporting
     * any other protocol version fails the check.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_heat_network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Next message id: heat sync gets 0 and rebirth ash gets 1.
     */
    private static int packetId = 0;
    private static boolean registered = false;

    private NetheriteHeatNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Deferred with enqueueWork so that registration runs on the main thread rather than on
        // the parallel setup thread.
        event.enqueueWork(NetheriteHeatNetwork::register);
    }

    private static void register() {
        // A second call returns here, so the two messages keep ids 0 and 1.
        if (registered) {
            return;
        }

        registered = true;

        CHANNEL.registerMessage(
                packetId++,
                SyncNetheriteHeatPacket.class,
                SyncNetheriteHeatPacket::encode,
                SyncNetheriteHeatPacket::decode,
                SyncNetheriteHeatPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(
                packetId++,
                SyncRebirthAshPacket.class,
                SyncRebirthAshPacket::encode,
                SyncRebirthAshPacket::decode,
                SyncRebirthAshPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendHeat(ServerPlayer player, int heat) {
        if (player == null) {
            return;
        }

        // A null player is ignored. Heat is clamped to 0..100 before sending, so 130 becomes 100
        // and -5 becomes 0; the packet constructor applies the same clamp again.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncNetheriteHeatPacket(Math.max(0, Math.min(100, heat))));
    }

    public static void sendRebirthAsh(ServerPlayer player, int stack) {
        if (player == null) {
            return;
        }

        // The stack count is clamped to 0..5, so 7 is sent as 5.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncRebirthAshPacket(Math.max(0, Math.min(5, stack))));
    }
}
