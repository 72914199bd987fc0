/*
 * Carries one skill id from the client to the server, where the sender's held weapon gets that
 * skill unlocked. decode reads back only the single string that encode wrote, so the two must
 * change together. On the server thread, handle checks in turn the sender, the id, the weapon
 * stack, its WeaponData and the skill entry, and stops silently at the first check that fails. The
 * data is written back to the stack only when unlockSkill reports success.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.skill.SkillData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端管理密令 - 解锁技能
 */
public class UnlockSkillPacket {

    /**
     * Id of the skill to unlock, exactly as the client sent it; the handler looks it up in the
     * weapon's WeaponData.
     */
    private final String skillId;

    public UnlockSkillPacket(String skillId) {
        this.skillId = skillId;
    }

    public String getSkillId() {
        return skillId;
    }

    // ---------------------------------------------------------
    // 编码 / 解码
    // ---------------------------------------------------------
    public static void encode(UnlockSkillPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.skillId);
    }

    public static UnlockSkillPacket decode(FriendlyByteBuf buffer) {
        return new UnlockSkillPacket(buffer.m_130277_());
    }

    // ---------------------------------------------------------
    // 服务端处理
    // ---------------------------------------------------------
    public static void handle(UnlockSkillPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The checks and the change are queued onto the server's main thread rather than run where
        // the packet arrived.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            // A null or whitespace-only id, such as "  ", is dropped before any item lookup.
            if (packet.skillId == null || packet.skillId.isBlank()) {
                return;
            }

            // 获取手持武器
            ItemStack weapon = player.m_21205_();

            if (!WeaponManager.isWeapon(weapon)) return;

            WeaponData data = WeaponManager.getWeaponData(weapon);
            if (data == null) return;

            // An id the weapon does not define returns null here and ends the handler, so
            // unlockSkill is only called for skills the weapon has.
            SkillData skill = data.getSkill(packet.skillId);
            if (skill == null) return;

            boolean success = data.unlockSkill(packet.skillId);
            if (!success) return;

            // This write-back runs only when unlockSkill returned true.
            WeaponManager.saveWeaponData(weapon, data);
        });

        // This runs straight away, before the queued work, so the sender gets no result back from
        // it.
        context.setPacketHandled(true);
    }
}
