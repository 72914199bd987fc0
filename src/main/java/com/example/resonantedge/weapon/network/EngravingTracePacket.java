/*
 * Client-to-server message carrying a traced engraving: container id, session UUID and a byte
 * array of visits. The server checks that the sender's open menu is a SkillAltarMenu with the same
 * container id. It then passes session and visits to submitEngraving, which decides the outcome.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.menu.SkillAltarMenu;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client sends its engraving trace. The server passes it on only if the sender
 * has the matching skill altar menu open.
 */
public record EngravingTracePacket(int containerId, UUID session, byte[] visits) {

    public static void encode(EngravingTracePacket p, FriendlyByteBuf b) {
        b.m_130130_(p.containerId);
        b.m_130077_(p.session);
        b.m_130087_(p.visits);
    }

    /**
     * Fields are read back in the order encode wrote them (container id, UUID, bytes), so changing
     * only one side corrupts every field after the change.
     */
    public static EngravingTracePacket decode(FriendlyByteBuf b) {
        // Trace array length is capped at 13456 bytes
        return new EngravingTracePacket(
                b.m_130242_(),
                b.m_130259_(),
                b.m_130101_(13456));
    }

    public static void handle(EngravingTracePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            if (sender == null) return;
            AbstractContainerMenu openMenu = sender.f_36096_;
            // A late packet aimed at a closed or different menu fails the type check or the
            // f_38840_ comparison and is dropped without effect or reply.
            if (openMenu instanceof SkillAltarMenu menu
                    && menu.f_38840_ == p.containerId) {
                menu.submitEngraving(sender, p.session, p.visits);
            }
        });
        c.setPacketHandled(true);
    }
}
