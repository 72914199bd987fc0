/*
 * On each player tick, turns the player's spirit from SpiritSystem into movement and attack speed
 * modifiers. A fatigue pair applies while the player is exhausted, and at most one of three
 * resonance tiers applies, chosen by spirit thresholds of 100, 200 and 300. Each modifier has a
 * fixed UUID, so the handler adds and removes by UUID and restates the same result every tick
 * without stacking. A legacy UUID is removed every tick so no modifier under it stays attached.
 */
package com.example.resonantedge.spirit;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpiritEffectHandler {
    /**
     * The UUIDs must stay distinct, because addModifier and removeModifier find modifiers only by
     * UUID, and two entries sharing one would block or remove each other.
     */
    private static final UUID FATIGUE_SPEED_UUID = UUID.fromString("7f3e5d2a-1c48-4b91-8e21-6a5d9c7f1042");
    private static final UUID FATIGUE_ATTACK_UUID = UUID.fromString("b82a4f16-6d73-49c5-a821-3e7f0c925614");

    private static final UUID RESONANCE_1_SPEED_UUID = UUID.fromString("4a71c9e2-8f35-46b7-a102-5d93e6c81427");
    private static final UUID RESONANCE_1_ATTACK_UUID = UUID.fromString("c63e8a15-2b47-4d90-b761-9f25a3e68410");

    private static final UUID RESONANCE_2_SPEED_UUID = UUID.fromString("e42b7c19-5a86-43d0-9f21-6c74a8b30517");
    private static final UUID RESONANCE_2_ATTACK_UUID = UUID.fromString("d91f4b28-7c63-45a0-b892-1e56f3a70429");

    private static final UUID RESONANCE_3_SPEED_UUID = UUID.fromString("6b1d7d4c-91e4-4ec7-9a33-f2a4cbd5e801");
    private static final UUID RESONANCE_3_ATTACK_UUID = UUID.fromString("f73c1a26-8b95-4e07-a362-5d19c8472048");
    private static final UUID LEGACY_MAX_SPIRIT_ATTACK_UUID = UUID.fromString("a84d2f61-9b37-45c0-8e12-6f53c7d90428");

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and END phases, and without this check the work
        // would run twice per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Player player = event.player;
        Level level = player.m_9236_();

        if (level.f_46443_) {
            return;
        }

        AttributeInstance moveSpeed = player.m_21051_(Attributes.f_22279_);
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);

        // If either attribute instance is missing, nothing changes this tick, not even fatigue.
        if (moveSpeed == null || attackSpeed == null) {
            return;
        }

        double spirit = SpiritSystem.getSpirit(player);

        // Fatigue does not depend on the tiers. At 25 spirit or less it applies -0.10, which under
        // MULTIPLY_TOTAL scales each speed by 0.9.
        if (SpiritSystem.isExhausted(player)) {
            addModifier(moveSpeed, FATIGUE_SPEED_UUID, "spirit_fatigue_speed", -0.10);
            addModifier(attackSpeed, FATIGUE_ATTACK_UUID, "spirit_fatigue_attack", -0.10);
        } else {
            removeModifier(moveSpeed, FATIGUE_SPEED_UUID);
            removeModifier(attackSpeed, FATIGUE_ATTACK_UUID);
        }

        // The tiers exclude each other, since each branch removes the other two before adding its
        // own. Going from 250 to 300 removes tier 2 and adds tier 3, whose +0.20 multiplies each
        // speed by 1.2.
        if (spirit >= 300.0) {
            removeResonanceLevel1(moveSpeed, attackSpeed);
            removeResonanceLevel2(moveSpeed, attackSpeed);
            addModifier(moveSpeed, RESONANCE_3_SPEED_UUID, "spirit_resonance_3_speed", 0.20);
            addModifier(attackSpeed, RESONANCE_3_ATTACK_UUID, "spirit_resonance_3_attack", 0.20);
        } else if (spirit >= 200.0) {
            removeResonanceLevel1(moveSpeed, attackSpeed);
            removeResonanceLevel3(moveSpeed, attackSpeed);
            addModifier(moveSpeed, RESONANCE_2_SPEED_UUID, "spirit_resonance_2_speed", 0.10);
            addModifier(attackSpeed, RESONANCE_2_ATTACK_UUID, "spirit_resonance_2_attack", 0.10);
        } else if (spirit >= 100.0) {
            removeResonanceLevel2(moveSpeed, attackSpeed);
            removeResonanceLevel3(moveSpeed, attackSpeed);
            addModifier(moveSpeed, RESONANCE_1_SPEED_UUID, "spirit_resonance_1_speed", 0.05);
            addModifier(attackSpeed, RESONANCE_1_ATTACK_UUID, "spirit_resonance_1_attack", 0.05);
        } else {
            removeResonanceLevel1(moveSpeed, attackSpeed);
            removeResonanceLevel2(moveSpeed, attackSpeed);
            removeResonanceLevel3(moveSpeed, attackSpeed);
        }

        // This runs on every tick whatever the tier, so a modifier under this UUID never lasts
        // past one tick.
        removeModifier(attackSpeed, LEGACY_MAX_SPIRIT_ATTACK_UUID);
    }

    private static void removeResonanceLevel1(AttributeInstance moveSpeed, AttributeInstance attackSpeed) {
        removeModifier(moveSpeed, RESONANCE_1_SPEED_UUID);
        removeModifier(attackSpeed, RESONANCE_1_ATTACK_UUID);
    }

    private static void removeResonanceLevel2(AttributeInstance moveSpeed, AttributeInstance attackSpeed) {
        removeModifier(moveSpeed, RESONANCE_2_SPEED_UUID);
        removeModifier(attackSpeed, RESONANCE_2_ATTACK_UUID);
    }

    private static void removeResonanceLevel3(AttributeInstance moveSpeed, AttributeInstance attackSpeed) {
        removeModifier(moveSpeed, RESONANCE_3_SPEED_UUID);
        removeModifier(attackSpeed, RESONANCE_3_ATTACK_UUID);
    }

    /**
     * Returns without change when m_22111_ finds a modifier under this UUID. The existing modifier
     * keeps its old amount, so a new amount for the same UUID takes effect only after the old one
     * is removed.
     */
    private static void addModifier(
            AttributeInstance attribute,
            UUID uuid,
            String name,
            double amount
    ) {
        if (attribute.m_22111_(uuid) != null) {
            return;
        }

        // MULTIPLY_TOTAL multiplies the final attribute value by 1 + amount. Fatigue and tier 3
        // together give 0.9 × 1.2 = 1.08.
        AttributeModifier modifier = new AttributeModifier(
                uuid,
                name,
                amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        );

        attribute.m_22118_(modifier);
    }

    /**
     * Removes only when m_22111_ finds the UUID, so a call for a missing modifier does nothing.
     */
    private static void removeModifier(AttributeInstance attribute, UUID uuid) {
        if (attribute.m_22111_(uuid) != null) {
            attribute.m_22120_(uuid);
        }
    }
}
