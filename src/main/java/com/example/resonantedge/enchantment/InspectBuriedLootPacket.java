/*
 * A client request that reveals the item inside a brushable block. The server sends the item back
 * to that sender alone as a SyncBuriedLootPacket. Encode and decode carry only the block position.
 * handle runs a chain of checks on the server thread through enqueueWork. It stops silently at the
 * first check that fails.
 */
package com.example.resonantedge.enchantment;

import com.example.resonantedge.weapon.network.WeaponNetwork;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record InspectBuriedLootPacket(BlockPos pos) {
    public static void encode(InspectBuriedLootPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos);
    }

    public static InspectBuriedLootPacket decode(FriendlyByteBuf buffer) {
        return new InspectBuriedLootPacket(buffer.m_130135_());
    }

    public static void handle(InspectBuriedLootPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // The main-hand stack must be a BrushItem carrying DIVINATION at level 1 or higher.
            if (!(player.m_21205_().m_41720_() instanceof BrushItem)
                    || EnchantmentHelper.m_44843_(ModEnchantments.DIVINATION.get(), player.m_21205_()) <= 0) {
                return;
            }
            // The +0.5 offsets measure to the block's centre, and any result above 36.0 ends the
            // request.
            if (player.m_20275_(packet.pos.m_123341_() + 0.5, packet.pos.m_123342_() + 0.5, packet.pos.m_123343_() + 0.5) > 36.0) {
                return;
            }
            // The position sent by the client must equal the block of this server-side hit result,
            // and that block must be a BrushableBlock.
            HitResult hitResult = player.m_19907_(6.0, 0.0F, false);
            if (!(hitResult instanceof BlockHitResult hit)
                    || !hit.m_82425_().equals(packet.pos)
                    || !(player.m_284548_().m_8055_(packet.pos).m_60734_() instanceof BrushableBlock)) {
                return;
            }
            BlockEntity blockEntity = player.m_284548_().m_7702_(packet.pos);
            // A BrushableBlock position without a BrushableBlockEntity is ignored.
            if (!(blockEntity instanceof BrushableBlockEntity brushable)) {
                return;
            }
            // The item sent is read from the block entity only after these two calls on it.
            brushable.m_276797_(player);
            brushable.m_6596_();
            WeaponNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncBuriedLootPacket(packet.pos, brushable.m_277047_().m_41777_()));
        });
        // The packet is marked handled at once, before the queued work runs.
        context.setPacketHandled(true);
    }
}
