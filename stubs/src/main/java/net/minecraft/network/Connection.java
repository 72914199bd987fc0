// Stand-in for Minecraft net.minecraft.network.Connection (not rebuilt here): only what the mod calls.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import java.util.ArrayList;
import java.util.List;

/** One end of a network connection; here it only keeps the packets sent through it. */
public class Connection {
    private final List<Packet<?>> sent = new ArrayList<>();

    /** packets sent so far (stand-in helper) */
    public List<Packet<?>> sentPackets() { return sent; }
}
