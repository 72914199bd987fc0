/*
 * Client-to-server request to act on an inventory slot, carrying the slot index and the stack the
 * client expects to be there. handle passes the sender, index and expected stack to
 * WeaponSlotManager.handleInventorySlotClick on the server thread.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public final class InteractWeaponSlotPacket {
    private final int inventoryIndex;
    private final ItemStack expected;

    public InteractWeaponSlotPacket(int inventoryIndex, ItemStack expected) {
        this.inventoryIndex = inventoryIndex;
        this.expected = expected.m_41777_();
    }

    public static void encode(InteractWeaponSlotPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.inventoryIndex);
        buf.m_130055_(packet.expected);
    }

    public static InteractWeaponSlotPacket decode(FriendlyByteBuf buf) {
        return new InteractWeaponSlotPacket(buf.m_130242_(), buf.m_130267_());
    }

    public static void handle(InteractWeaponSlotPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Index and expected stack are passed through unchanged; any validation of them is left to
        // handleInventorySlotClick.
        context.enqueueWork(() -> WeaponSlotManager.handleInventorySlotClick(context.getSender(),
                packet.inventoryIndex, packet.expected));
        context.setPacketHandled(true);
    }
}
