/*
 * Server-to-client notice of a mastery level change, carrying the weapon stack and the levels
 * before and after. encode writes stack, before and after in that order, and decode reads them
 * back the same way. On the client, handle shows a MasteryLevelUpToast built from the whole
 * packet.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.client.MasteryLevelUpToast;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MasteryLevelUpPacket(ItemStack weapon, int before, int after) {
    /**
     * The compact constructor replaces weapon with the m_41777_ result. Decoded packets pass
     * through it too, because decode calls the canonical constructor.
     */
    public MasteryLevelUpPacket {
        weapon = weapon.m_41777_();
    }

    public static void encode(MasteryLevelUpPacket packet, FriendlyByteBuf buf) {
        buf.m_130055_(packet.weapon);
        buf.m_130130_(packet.before);
        buf.m_130130_(packet.after);
    }

    public static MasteryLevelUpPacket decode(FriendlyByteBuf buf) {
        return new MasteryLevelUpPacket(buf.m_130267_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(MasteryLevelUpPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> MasteryLevelUpToast.show(packet)));
        context.setPacketHandled(true);
    }
}
