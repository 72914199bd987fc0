/*
 * The same flow as the other SP requests, but for skill power. An empty client-to-server message
 * whose server-side handler checks the sender, the held weapon and its WeaponData, then calls
 * WeaponManager.spendSkillPowerSP on that stack.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class UpgradeSkillPowerPacket {

    /**
     * Writes nothing, because the message has no fields; decode also reads nothing.
     */
    public static void encode(UpgradeSkillPowerPacket packet, FriendlyByteBuf buffer) {
    }

    public static UpgradeSkillPowerPacket decode(FriendlyByteBuf buffer) {
        return new UpgradeSkillPowerPacket();
    }

    public static void handle(UpgradeSkillPowerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            ItemStack weapon = player.m_21205_();
            if (!WeaponManager.isWeapon(weapon)) return;

            // A stack that is a weapon but has no WeaponData ends the handler here.
            WeaponData before = WeaponManager.getWeaponData(weapon);
            if (before == null) return;

            // The SP cost and the skill-power change are decided inside spendSkillPowerSP; this
            // handler only controls when it is reached.
            boolean success = WeaponManager.spendSkillPowerSP(weapon);
            if (!success) return;
        });
        context.setPacketHandled(true);
    }
}
