// Stand-in for Forge net.minecraftforge.network.StandInConnection (not rebuilt here): only what the mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in helper (not a Forge class): the one client in this JVM is connected as a server player;
 * messages for that player reach the client, and every delivered message is logged for tests.
 */
public final class StandInConnection {
    public record Sent(ResourceLocation channel, NetworkDirection direction, Object message, ServerPlayer player) {
    }

    private static ServerPlayer connected;
    private static final List<Sent> LOG = new ArrayList<>();

    private StandInConnection() {
    }

    /** Called by the loader: the server player standing for the local client. */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    public static ServerPlayer connectedPlayer() {
        return connected;
    }

    /** True when messages to this server player reach the local client (same UUID). */
    public static boolean isLocalClient(ServerPlayer player) {
        return connected != null && player != null && connected.m_20148_().equals(player.m_20148_());
    }

    /** Records a delivered message. */
    public static void record(Sent sent) {
        LOG.add(sent);
    }

    public static List<Sent> log() {
        return Collections.unmodifiableList(LOG);
    }

    public static void clearLog() {
        LOG.clear();
    }
}
