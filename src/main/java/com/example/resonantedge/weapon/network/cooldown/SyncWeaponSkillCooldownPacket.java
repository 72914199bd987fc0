/*
 * Carries a skill id and a tick count to the client, where handle passes them to
 * WeaponSkillCooldownClient.startCooldown on the client's main thread.
 */
package com.example.resonantedge.weapon.network.cooldown;

import com.example.resonantedge.weapon.client.WeaponSkillCooldownClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncWeaponSkillCooldownPacket {
    private final String skillId;
    private final long totalTicks;

    public SyncWeaponSkillCooldownPacket(String skillId, long totalTicks) {
        this.skillId = skillId;
        this.totalTicks = totalTicks;
    }

    public static void encode(SyncWeaponSkillCooldownPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.skillId);
        buffer.writeLong(packet.totalTicks);
    }

    public static SyncWeaponSkillCooldownPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the string is read before the long, which
        // matches the order encode writes them in. Reordering either side breaks the wire format.
        return new SyncWeaponSkillCooldownPacket(buffer.m_130277_(), buffer.readLong());
    }

    public static void handle(SyncWeaponSkillCooldownPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> WeaponSkillCooldownClient.startCooldown(packet.skillId, packet.totalTicks));
        // The packet is marked handled at once, and the queued cooldown start runs later on the
        // main thread.
        context.setPacketHandled(true);
    }
}
