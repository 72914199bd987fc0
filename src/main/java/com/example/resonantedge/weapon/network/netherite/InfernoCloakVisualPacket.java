/*
 * Tells clients to start, pulse or stop the inferno cloak cape for one player, identified by UUID.
 * The static factories build each action, encode and decode move the three fields across the
 * network, and handle dispatches on the action code to the matching InfernoCloakCapeRenderer call,
 * on the main thread and only on the client distribution.
 */
package com.example.resonantedge.weapon.network.netherite;

import com.example.resonantedge.client.skill.netherite.InfernoCloakCapeRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class InfernoCloakVisualPacket {
    /**
     * These action codes travel on the wire, so sender and receiver must agree on them; handle
     * ignores any other value.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PULSE = 1;
    public static final int ACTION_STOP = 2;

    private final UUID playerId;
    private final int action;
    private final int durationTicks;

    public InfernoCloakVisualPacket(UUID playerId, int action, int durationTicks) {
        this.playerId = playerId;
        this.action = action;
        this.durationTicks = durationTicks;
    }

    public static InfernoCloakVisualPacket start(UUID playerId, int durationTicks) {
        return new InfernoCloakVisualPacket(playerId, ACTION_START, durationTicks);
    }

    /**
     * Pulse and stop send a duration of 0, which handle never reads for those actions.
     */
    public static InfernoCloakVisualPacket pulse(UUID playerId) {
        return new InfernoCloakVisualPacket(playerId, ACTION_PULSE, 0);
    }

    public static InfernoCloakVisualPacket stop(UUID playerId) {
        return new InfernoCloakVisualPacket(playerId, ACTION_STOP, 0);
    }

    /**
     * The field order here must match decode, which passes its three reads to the constructor as
     * player, action and duration.
     */
    public static void encode(InfernoCloakVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.m_130130_(packet.action);
        buffer.m_130130_(packet.durationTicks);
    }

    public static InfernoCloakVisualPacket decode(FriendlyByteBuf buffer) {
        return new InfernoCloakVisualPacket(buffer.m_130259_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(InfernoCloakVisualPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // An action value outside 0 to 2 matches no branch, so the packet is consumed with no
        // visible effect.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
        {
            if (packet.action == ACTION_START) {
                InfernoCloakCapeRenderer.start(packet.playerId, packet.durationTicks);
            } else if (packet.action == ACTION_PULSE) {
                InfernoCloakCapeRenderer.pulse(packet.playerId);
            } else if (packet.action == ACTION_STOP) {
                InfernoCloakCapeRenderer.stop(packet.playerId);
            }
        }));
        context.setPacketHandled(true);
    }
}
