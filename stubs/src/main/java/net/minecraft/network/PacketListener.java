// Stand-in for Minecraft net.minecraft.network.PacketListener (not rebuilt here): only what the mod calls.
package net.minecraft.network;

/** Receiver of packets on one side of a connection. */
public interface PacketListener {
}
