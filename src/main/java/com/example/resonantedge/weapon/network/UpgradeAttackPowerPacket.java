/*
 * An empty client-to-server request that asks the server to trade SP for attack power on the
 * sender's held weapon. The packet has no fields, so encode writes nothing and decode just builds
 * a new instance. On the server thread, handle checks the sender, that the held stack is a weapon,
 * and that the stack has WeaponData. It then leaves the whole exchange to
 * WeaponManager.spendAttackPowerSP. A failure at any step ends the work without a reply.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端 → 服务端 置换请求
 * 用于提升攻击力
 */
public class UpgradeAttackPowerPacket {

    // ---------------------------------------------------------
    // 编码 / 解码
    // ---------------------------------------------------------
    public static void encode(UpgradeAttackPowerPacket packet, FriendlyByteBuf buffer) {
        // 不需要数据
    }

    /**
     * Reads nothing, to match encode; reading a field here would take bytes that encode never
     * wrote.
     */
    public static UpgradeAttackPowerPacket decode(FriendlyByteBuf buffer) {
        return new UpgradeAttackPowerPacket();
    }

    // ---------------------------------------------------------
    // 服务端处理逻辑
    // ---------------------------------------------------------
    public static void handle(UpgradeAttackPowerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued onto the server's main thread so that the item stack is only touched there.
        context.enqueueWork(() -> {
            // 获取发送请求的玩家（服务端）
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            // 获取玩家主手物品，必须是武器
            ItemStack weapon = player.m_21205_();
            if (!WeaponManager.isWeapon(weapon)) {
                return;
            }

            // 获取当前武器数据
            WeaponData before = WeaponManager.getWeaponData(weapon);
            if (before == null) {
                return;
            }

            // 尝试使用SP置换攻击力
            boolean success = WeaponManager.spendAttackPowerSP(weapon);

            if (!success) {
                return; // 失败
            }
        });
        // Set at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
