// Stand-in for Minecraft net.minecraft.server.network.ServerGamePacketListenerImpl (not rebuilt here): only what the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A server player's connection; no network here, so sent packets are recorded (readable list sent). */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** packets sent, oldest first */
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** send */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    /** teleport: moves the player there */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { player.m_7678_(x, y, z, yRot, xRot); }
}
