// Stand-in for Minecraft net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket (not rebuilt here): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Tells the client which hotbar slot is selected. */
public class ClientboundSetCarriedItemPacket implements Packet<ClientGamePacketListener> {
    private final int slot;

    public ClientboundSetCarriedItemPacket(int slot) { this.slot = slot; }
}
