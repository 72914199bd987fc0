/*
 * Server-to-client sync of one player's weapon slot state: entity id, an optional designated UUID,
 * the weapon stack, whether it is held, and a parry time in milliseconds. encode and decode share
 * one field order, with a presence flag before the UUID. handle passes every field to
 * WeaponSlotClientSync.apply on the client.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.slot.client.WeaponSlotClientSync;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncWeaponSlotPacket {
    private final int playerEntityId;
    private final UUID designatedId;
    private final ItemStack weapon;
    private final boolean held;
    private final long parryMillis;

    public SyncWeaponSlotPacket(int playerEntityId, UUID designatedId, ItemStack weapon, boolean held, long parryMillis) {
        this.playerEntityId = playerEntityId;
        this.designatedId = designatedId;
        this.weapon = weapon.m_41777_();
        this.held = held;
        // Negative parry times are clamped to zero, for example -250 becomes 0. The same clamp
        // applies after decoding, because decode builds the packet through this constructor.
        this.parryMillis = Math.max(0L, parryMillis);
    }

    public static void encode(SyncWeaponSlotPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.playerEntityId);
        // A boolean flag precedes the UUID so that a null designatedId can be sent: false means no
        // UUID follows, true means one does.
        buf.writeBoolean(packet.designatedId != null);
        if (packet.designatedId != null) {
            buf.m_130077_(packet.designatedId);
        }
        buf.m_130055_(packet.weapon);
        buf.writeBoolean(packet.held);
        buf.m_130103_(packet.parryMillis);
    }

    public static SyncWeaponSlotPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        // The flag must be read before the UUID, and the remaining reads must follow encode's
        // order: stack, held, then parry time. Java evaluates constructor arguments left to right,
        // which keeps that order.
        UUID uuid = buf.readBoolean() ? buf.m_130259_() : null;
        return new SyncWeaponSlotPacket(entityId, uuid, buf.m_130267_(), buf.readBoolean(), buf.m_130258_());
    }

    public static void handle(SyncWeaponSlotPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> WeaponSlotClientSync.apply(packet.playerEntityId, packet.designatedId,
                        packet.weapon, packet.held, packet.parryMillis)));
        context.setPacketHandled(true);
    }
}
