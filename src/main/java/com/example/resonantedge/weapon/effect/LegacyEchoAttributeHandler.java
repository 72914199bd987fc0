/*
 * Applies three echo effects on the server, based on the weapon in a player's main hand. On each
 * END-phase player tick, onPlayerTick looks up the WeaponData once and passes it to
 * updateStoneEcho and updateGoldEcho. The data is null when mainHand is not a weapon. Each of
 * those two methods refreshes one attribute modifier under a fixed UUID. onLivingHurt scales the
 * damage a ServerPlayer takes when that player's weapon carries NETHERITE_ECHO. All bonus sizes
 * come from LegacyEchoEffectManager.
 */
package com.example.resonantedge.weapon.effect;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegacyEchoAttributeHandler {
    /**
     * Each UUID is handed to m_22120_ and then reused for that tick's new modifier, so the two
     * constants must stay distinct from each other.
     */
    private static final UUID STONE_ECHO_KNOCKBACK_UUID = UUID.fromString("a1ac4535-8522-4d87-b75e-62f33848d936");
    private static final UUID GOLD_ECHO_ATTACK_SPEED_UUID = UUID.fromString("e675c838-1f55-47b2-b2e8-3bd903cc69a4");

    private LegacyEchoAttributeHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and the END phase, so filtering to END runs the
        // update once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side player instances fail this check, so attributes are changed only on the
        // server side.
        if (!(event.player instanceof ServerPlayer player)) return;

        ItemStack mainHand = player.m_21205_();
        WeaponData data = WeaponManager.isWeapon(mainHand) ? WeaponManager.getWeaponData(mainHand) : null;

        updateStoneEcho(player, data);
        updateGoldEcho(player, data);
    }

    private static void updateStoneEcho(ServerPlayer player, WeaponData data) {
        AttributeInstance instance = player.m_21051_(Attributes.f_22278_);
        if (instance == null) return;

        // The UUID goes to m_22120_ before the echo check. When data is null or lacks STONE_ECHO,
        // the method stops after that call and no new modifier is added.
        instance.m_22120_(STONE_ECHO_KNOCKBACK_UUID);
        if (!LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.STONE_ECHO)) return;

        // ADDITION adds ECHO_BONUS_RATE as a flat amount, so a value of 0.0 becomes 0.05.
        AttributeModifier modifier = new AttributeModifier(
                STONE_ECHO_KNOCKBACK_UUID,
                "resonantedge_stone_echo_knockback",
                LegacyEchoEffectManager.ECHO_BONUS_RATE,
                AttributeModifier.Operation.ADDITION
        );
        instance.m_22118_(modifier);
    }

    private static void updateGoldEcho(ServerPlayer player, WeaponData data) {
        AttributeInstance instance = player.m_21051_(Attributes.f_22283_);
        if (instance == null) return;

        instance.m_22120_(GOLD_ECHO_ATTACK_SPEED_UUID);
        if (!LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.GOLD_ECHO)) return;

        // MULTIPLY_TOTAL scales the final value by 1 + 0.05, so a value of 4.0 becomes 4.2.
        AttributeModifier modifier = new AttributeModifier(
                GOLD_ECHO_ATTACK_SPEED_UUID,
                "resonantedge_gold_echo_attack_speed",
                LegacyEchoEffectManager.ECHO_BONUS_RATE,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        );
        instance.m_22118_(modifier);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Hits of zero or negative damage are left unchanged.
        if (event.getAmount() <= 0.0F) return;

        ItemStack mainHand = player.m_21205_();
        if (!WeaponManager.isWeapon(mainHand)) return;

        WeaponData data = WeaponManager.getWeaponData(mainHand);
        if (!LegacyEchoEffectManager.hasEcho(data, LegacyEchoEffectManager.NETHERITE_ECHO)) return;

        // The multiplier here is 0.95, so a hit of 10.0 becomes 9.5.
        event.setAmount(event.getAmount() * LegacyEchoEffectManager.getIncomingDamageMultiplier(data));
    }
}
