/*
 * Carries a target's entity id, accumulated resonance damage and remaining ticks from
 * ResonanceNetwork to the client, where handle forwards them to ResonanceClientState.update. A
 * tick count of -1 marks an impact, and 0 ticks with 0 damage clears the visual. Positive tick
 * counts are a live countdown.
 */
package com.example.resonantedge.weapon.network.diamond;

import com.example.resonantedge.client.skill.diamond.ResonanceClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncResonanceVisualPacket {
    private final int targetEntityId;
    private final float accumulatedDamage;
    private final int remainingTicks;

    public SyncResonanceVisualPacket(
            int targetEntityId,
            float accumulatedDamage,
            int remainingTicks
    ) {
        this.targetEntityId = targetEntityId;
        this.accumulatedDamage = accumulatedDamage;
        this.remainingTicks = remainingTicks;
    }

    public static void encode(SyncResonanceVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.targetEntityId);
        buffer.writeFloat(packet.accumulatedDamage);
        buffer.m_130130_(packet.remainingTicks);
    }

    public static SyncResonanceVisualPacket decode(FriendlyByteBuf buffer) {
        // Arguments are read in order: int, float, int, exactly as encode writes them. A float
        // read out of place would consume the wrong bytes and corrupt every field after it.
        return new SyncResonanceVisualPacket(
                buffer.m_130242_(),
                buffer.readFloat(),
                buffer.m_130242_()
        );
    }

    public static void handle(
            SyncResonanceVisualPacket packet,
            Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context context = contextSupplier.get();

        // The update is queued onto the client's main thread and runs only on the client dist, so
        // ResonanceClientState is not reached from the network thread or on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ResonanceClientState.update(
                        packet.targetEntityId,
                        packet.accumulatedDamage,
                        packet.remainingTicks
                )
        ));

        context.setPacketHandled(true);
    }
}
