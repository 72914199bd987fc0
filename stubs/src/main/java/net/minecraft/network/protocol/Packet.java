// Stand-in for Minecraft net.minecraft.network.protocol.Packet (not rebuilt here): only what the mod calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A vanilla packet; here a plain data holder handed from server to client objects in the same JVM. */
public interface Packet<T extends PacketListener> {
}
