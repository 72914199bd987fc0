/*
 * Server-to-client message that hands an engraving challenge to an open SkillAltarScreen. encode
 * writes the container id, the session UUID and the pattern, and decode reads them in that same
 * order, so the two must change together. On arrival, handle queues client-side work that starts
 * the engraving only if the current screen is a SkillAltarScreen.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.menu.SkillAltarScreen;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server sends the client a skill-engraving challenge: the altar container,
 * the session id and the pattern to trace.
 */
public record EngravingChallengePacket(int containerId, UUID session, int pattern) {

    public static void encode(EngravingChallengePacket p, FriendlyByteBuf b) {
        b.m_130130_(p.containerId);
        b.m_130077_(p.session);
        b.m_130130_(p.pattern);
    }

    public static EngravingChallengePacket decode(FriendlyByteBuf b) {
        return new EngravingChallengePacket(b.m_130242_(), b.m_130259_(), b.m_130242_());
    }

    public static void handle(EngravingChallengePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // ClientHandler is reached only through DistExecutor on the client dist, which keeps the
        // Minecraft and screen references out of server-side execution.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandler.accept(p)));
        c.setPacketHandled(true);
    }

    /** Client-side handling; starts the engraving on an open altar screen. */
    private static final class ClientHandler {
        private static void accept(EngravingChallengePacket p) {
            // If another screen is open, or none, the challenge is dropped without error; the
            // container id is passed on for the screen to use.
            if (Minecraft.m_91087_().f_91080_ instanceof SkillAltarScreen screen) {
                screen.beginServerEngraving(p.containerId, p.session, p.pattern);
            }
        }
    }
}
