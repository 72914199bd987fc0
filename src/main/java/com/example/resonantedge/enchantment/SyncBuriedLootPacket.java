/*
 * A server reply carrying a block position and an item stack. encode writes them in the same order
 * decode reads them. handle passes both to BuriedLootPreviewClient.receive on the client's main
 * thread through enqueueWork.
 */
package com.example.resonantedge.enchantment;

import com.example.resonantedge.client.BuriedLootPreviewClient;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record SyncBuriedLootPacket(BlockPos pos, ItemStack item) {
    public static void encode(SyncBuriedLootPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos);
        buffer.m_130055_(packet.item);
    }

    public static SyncBuriedLootPacket decode(FriendlyByteBuf buffer) {
        return new SyncBuriedLootPacket(buffer.m_130135_(), buffer.m_130267_());
    }

    public static void handle(SyncBuriedLootPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> BuriedLootPreviewClient.receive(packet.pos, packet.item));
        // Set before the queued work runs.
        context.setPacketHandled(true);
    }
}
