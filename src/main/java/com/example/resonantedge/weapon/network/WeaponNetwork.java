/*
 * Creates the single SimpleChannel for weapon-related messages and registers each message type on
 * it with a numeric id. The ids come from a static counter in call order, so both sides must run
 * register with the same registrations in the same order. Each registration sets the one direction
 * it is accepted in. The channel accepts a peer only if that peer reports exactly the same
 * protocol string.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.enchantment.InspectBuriedLootPacket;
import com.example.resonantedge.enchantment.SyncBuriedLootPacket;
import com.example.resonantedge.weapon.network.netherite.DeathRefusalVisualPacket;
import com.example.resonantedge.weapon.network.netherite.InfernoCloakVisualPacket;
import com.example.resonantedge.weapon.network.netherite.InfernoReleaseVisualPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 武器模块统一网络注册入口。
 */
public class WeaponNetwork {
	/**
	 * Both acceptance checks below compare against this string, so any peer that reports a
	 * different value is refused.
	 */
	private static final String PROTOCOL_VERSION = "5";
	/**
	 * The third argument checks the version on the client side and the fourth on the server side;
	 * calling equals on the constant means a null version gives false instead of throwing.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
		ResourceLocation.fromNamespaceAndPath("resonantedge", "weapon_network"),
		() -> PROTOCOL_VERSION,
		version -> PROTOCOL_VERSION.equals(version),
		version -> PROTOCOL_VERSION.equals(version)
	);

	/**
	 * A static counter that nothing resets, so a second call to register would continue from 27
	 * instead of starting again at 0.
	 */
	private static int packetId = 0;

	/**
	 * The ids follow the order of the calls below: EngravingChallengePacket gets 0,
	 * EngravingTracePacket 1, and MasteryLevelUpPacket, the twenty-seventh, gets 26. Adding a
	 * message anywhere but the end shifts every later id.
	 */
	public static void register() {
		// 铭刻系统
		CHANNEL.registerMessage(packetId++, EngravingChallengePacket.class,
			EngravingChallengePacket::encode, EngravingChallengePacket::decode,
			EngravingChallengePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// Unlike the challenge above, this message is accepted only from client to server.
		CHANNEL.registerMessage(packetId++, EngravingTracePacket.class,
			EngravingTracePacket::encode, EngravingTracePacket::decode,
			EngravingTracePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// 附魔系统
		CHANNEL.registerMessage(packetId++, InspectBuriedLootPacket.class,
			InspectBuriedLootPacket::encode, InspectBuriedLootPacket::decode,
			InspectBuriedLootPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// The inspect request (id 2) is server-bound, while this sync (id 3) is client-bound.
		CHANNEL.registerMessage(packetId++, SyncBuriedLootPacket.class,
			SyncBuriedLootPacket::encode, SyncBuriedLootPacket::decode,
			SyncBuriedLootPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// 置换系统
		CHANNEL.registerMessage(packetId++, UpgradeAttackPowerPacket.class,
			UpgradeAttackPowerPacket::encode, UpgradeAttackPowerPacket::decode,
			UpgradeAttackPowerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// The three SP requests are attack power at id 4, durability at 5 and skill power at 6;
		// all are server-bound and carry no payload.
		CHANNEL.registerMessage(packetId++, UpgradeDurabilityPacket.class,
			UpgradeDurabilityPacket::encode, UpgradeDurabilityPacket::decode,
			UpgradeDurabilityPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		CHANNEL.registerMessage(packetId++, UpgradeSkillPowerPacket.class,
			UpgradeSkillPowerPacket::encode, UpgradeSkillPowerPacket::decode,
			UpgradeSkillPowerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// 管理员密令
		CHANNEL.registerMessage(packetId++, UnlockSkillPacket.class,
			UnlockSkillPacket::encode, UnlockSkillPacket::decode,
			UnlockSkillPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// 调试指令
		CHANNEL.registerMessage(packetId++, DebugWeaponProgressPacket.class,
			DebugWeaponProgressPacket::encode, DebugWeaponProgressPacket::decode,
			DebugWeaponProgressPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// 技能术式
		CHANNEL.registerMessage(packetId++, ActivateWeaponSkillPacket.class,
			ActivateWeaponSkillPacket::encode, ActivateWeaponSkillPacket::decode,
			ActivateWeaponSkillPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// From here through SyncTripleIronTargetMarkerPacket (ids 10 to 16), every message is
		// client-bound.
		CHANNEL.registerMessage(packetId++, SyncSpiritPacket.class,
			SyncSpiritPacket::encode, SyncSpiritPacket::decode,
			SyncSpiritPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		CHANNEL.registerMessage(packetId++, CrustCleaverChargePacket.class,
			CrustCleaverChargePacket::encode, CrustCleaverChargePacket::decode,
			CrustCleaverChargePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// ImmovableRockShieldPacket gets id 12.
		CHANNEL.registerMessage(packetId++, ImmovableRockShieldPacket.class,
			ImmovableRockShieldPacket::encode, ImmovableRockShieldPacket::decode,
			ImmovableRockShieldPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// Id 13. Its handler only does work on Dist.CLIENT, which matches its client-bound
		// direction.
		CHANNEL.registerMessage(packetId++, UnyieldingSteelShieldPacket.class,
			UnyieldingSteelShieldPacket::encode, UnyieldingSteelShieldPacket::decode,
			UnyieldingSteelShieldPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// Leyline charge sync, id 14, client-bound.
		CHANNEL.registerMessage(packetId++, SyncLeylineChargePacket.class,
			SyncLeylineChargePacket::encode, SyncLeylineChargePacket::decode,
			SyncLeylineChargePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// Training stack sync, id 15, client-bound.
		CHANNEL.registerMessage(packetId++, SyncTrainingStackPacket.class,
			SyncTrainingStackPacket::encode, SyncTrainingStackPacket::decode,
			SyncTrainingStackPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// Target marker sync, id 16, client-bound.
		CHANNEL.registerMessage(packetId++, SyncTripleIronTargetMarkerPacket.class,
			SyncTripleIronTargetMarkerPacket::encode, SyncTripleIronTargetMarkerPacket::decode,
			SyncTripleIronTargetMarkerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// 防御术式
		CHANNEL.registerMessage(packetId++, StartParryPacket.class,
			StartParryPacket::encode, StartParryPacket::decode,
			StartParryPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// StartParryPacket (id 17) is server-bound, while the result (id 18) and cooldown (id 19)
		// messages are client-bound.
		CHANNEL.registerMessage(packetId++, SyncParryResultPacket.class,
			SyncParryResultPacket::encode, SyncParryResultPacket::decode,
			SyncParryResultPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// Cooldown sync, id 19.
		CHANNEL.registerMessage(packetId++, SyncParryCooldownPacket.class,
			SyncParryCooldownPacket::encode, SyncParryCooldownPacket::decode,
			SyncParryCooldownPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// 装备槽
		CHANNEL.registerMessage(packetId++, SyncWeaponSlotPacket.class,
			SyncWeaponSlotPacket::encode, SyncWeaponSlotPacket::decode,
			SyncWeaponSlotPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// Slot sync (id 20) is client-bound and slot interaction (id 21) is server-bound; every
		// registration after this one, ids 22 to 26, is client-bound.
		CHANNEL.registerMessage(packetId++, InteractWeaponSlotPacket.class,
			InteractWeaponSlotPacket::encode, InteractWeaponSlotPacket::decode,
			InteractWeaponSlotPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// 烬狱系视觉
		CHANNEL.registerMessage(packetId++, InfernoCloakVisualPacket.class,
			InfernoCloakVisualPacket::encode, InfernoCloakVisualPacket::decode,
			InfernoCloakVisualPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// S2C 聚焦命令
		CHANNEL.registerMessage(packetId++, TerminusFocusPacket.class,
			TerminusFocusPacket::encode, TerminusFocusPacket::decode,
			TerminusFocusPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// 烬狱系：释放视觉
		CHANNEL.registerMessage(packetId++, InfernoReleaseVisualPacket.class,
			InfernoReleaseVisualPacket::encode, InfernoReleaseVisualPacket::decode,
			InfernoReleaseVisualPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// 拒死视觉同步
		CHANNEL.registerMessage(packetId++, DeathRefusalVisualPacket.class,
			DeathRefusalVisualPacket::encode, DeathRefusalVisualPacket::decode,
			DeathRefusalVisualPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// 熟练度升级
		CHANNEL.registerMessage(packetId++, MasteryLevelUpPacket.class,
			MasteryLevelUpPacket::encode, MasteryLevelUpPacket::decode,
			MasteryLevelUpPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
	}
}
