/*
 * Carries a skill slot index from client to server, where the checks run on the server thread
 * before WeaponActiveSkillHandler is asked to activate that slot's skill for the sender's weapon.
 * The index travels as a plain int. handle rejects a missing sender, an index outside the slot
 * range, a weapon that is not the designated one held, and missing weapon data, and only then
 * dispatches.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.skill.WeaponActiveSkillHandler;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ActivateWeaponSkillPacket {
    private final int slotIndex;

    public ActivateWeaponSkillPacket(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public static void encode(ActivateWeaponSkillPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.slotIndex);
    }

    public static ActivateWeaponSkillPacket decode(FriendlyByteBuf buf) {
        return new ActivateWeaponSkillPacket(buf.readInt());
    }

    /**
     * Work is queued so the checks and the skill call run on the main game thread rather than the
     * network thread. The packet is marked handled straight away, whatever the checks later
     * decide.
     */
    public static void handle(ActivateWeaponSkillPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();

        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();

            if (player == null) {
                return;
            }

            // Only skill slots 0..9 are valid
            if (packet.slotIndex < 0 || packet.slotIndex >= 10) {
                return;
            }

            // Each failed check returns silently, so a rejected request leaves no log and this
            // handler sends the client no reply.
            if (!WeaponSlotManager.isDesignatedWeaponHeld(player)) {
                return;
            }

            ItemStack weapon = WeaponSlotManager.getWeapon(player);

            if (weapon.m_41619_()) {
                return;
            }

            WeaponData data = WeaponSlotManager.getWeaponData(player);

            if (data == null) {
                return;
            }

            WeaponActiveSkillHandler.tryActivateSkill(player, weapon, data, packet.slotIndex);
        });

        context.setPacketHandled(true);
    }
}
