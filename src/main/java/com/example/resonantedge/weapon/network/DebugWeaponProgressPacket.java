/*
 * A debug request with no payload that sets the held weapon's saved progress to fixed numbers on
 * the server and logs the result. canUse allows it only outside production and only when the
 * player passes the m_7500_ and m_20310_(2) checks. handle repeats that gate on the server thread
 * before it touches the weapon. The weapon data is then read, rewritten through loadSavedData and
 * saved back onto the stack with WeaponManager.saveWeaponData.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.network.NetworkEvent;

public class DebugWeaponProgressPacket {
    public DebugWeaponProgressPacket() {
    }

    /**
     * A null player yields false before any player method is called, because && short-circuits. In
     * a production environment the result is false for every player.
     */
    public static boolean canUse(Player player) {
        return !FMLLoader.isProduction() && player != null && player.m_7500_() && player.m_20310_(2);
    }

    /**
     * encode writes nothing and decode reads nothing, so the packet is a bare signal; the two must
     * stay empty together.
     */
    public static void encode(DebugWeaponProgressPacket msg, FriendlyByteBuf buf) {
    }

    public static DebugWeaponProgressPacket decode(FriendlyByteBuf buf) {
        return new DebugWeaponProgressPacket();
    }

    public static void handle(DebugWeaponProgressPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (!canUse(player)) {
                return;
            }
            ItemStack weaponStack = player.m_21205_();
            if (!WeaponManager.isWeapon(weaponStack)) {
                LogUtils.getLogger().debug("[Weapon System] DEBUG: No supported weapon.");
                return;
            }
            WeaponData data = WeaponManager.getWeaponData(weaponStack);
            if (data == null) {
                return;
            }
            // The current attack power, durability and skill power levels are read first and
            // passed back unchanged, so only the other three arguments (20, 0 and 20) change
            // anything.
            int attackPowerLevel = data.getAttackPowerLevel();
            int durabilityLevel = data.getDurabilityLevel();
            data.loadSavedData(20, 0, 20, attackPowerLevel, durabilityLevel, data.getSkillPowerLevel());
            // The changed data is written back onto the stack here. The log lines after it read
            // from data, so they report the values just loaded.
            WeaponManager.saveWeaponData(weaponStack, data);
            LogUtils.getLogger().debug("[Weapon System] =============================");
            LogUtils.getLogger().debug("[Weapon System] DEBUG PROGRESS APPLIED");
            LogUtils.getLogger().debug("[Weapon System] Weapon: " + data.getWeaponType());
            LogUtils.getLogger().debug("[Weapon System] Mastery Level: " + data.getMasteryLevel());
            LogUtils.getLogger().debug("[Weapon System] Skill Points: " + data.getSkillPoints());
            LogUtils.getLogger().debug("[Weapon System] =============================");
        });
        context.setPacketHandled(true);
    }
}
