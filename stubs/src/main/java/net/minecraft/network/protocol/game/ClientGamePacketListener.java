// Stand-in for Minecraft net.minecraft.network.protocol.game.ClientGamePacketListener (not rebuilt here): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
