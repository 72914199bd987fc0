/*
 * Tells clients to start the steel shield effect on a given player for a number of ticks.
 * WeaponNetwork registers it as client-bound. decode reads the UUID and then the int, in the same
 * order that encode writes them. handle passes both values to
 * ImmovableRockShieldRenderer.startSteel, on the client side only.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.client.skill.ImmovableRockShieldRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class UnyieldingSteelShieldPacket {

	private final UUID playerId;
	/**
	 * Length of the effect in ticks, passed unchanged to startSteel.
	 */
	private final int durationTicks;

	public UnyieldingSteelShieldPacket(UUID playerId, int durationTicks) {
		this.playerId = playerId;
		this.durationTicks = durationTicks;
	}

	public static void encode(UnyieldingSteelShieldPacket packet, FriendlyByteBuf buffer) {
		buffer.m_130077_(packet.playerId);
		buffer.m_130130_(packet.durationTicks);
	}

	public static UnyieldingSteelShieldPacket decode(FriendlyByteBuf buffer) {
		return new UnyieldingSteelShieldPacket(
			buffer.m_130259_(),
			buffer.m_130242_()
		);
	}

	public static void handle(UnyieldingSteelShieldPacket packet, Supplier<NetworkEvent.Context> context) {
		NetworkEvent.Context networkContext = context.get();
		// DistExecutor runs the renderer call only when on Dist.CLIENT, and the nested supplier
		// keeps the renderer class from being referenced anywhere else.
		networkContext.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
			Dist.CLIENT,
			() -> () -> ImmovableRockShieldRenderer.startSteel(packet.playerId, packet.durationTicks)
		));
		networkContext.setPacketHandled(true);
	}
}
