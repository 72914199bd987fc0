/*
 * Runs when any living entity dies. If the source's m_7639_ is a server player whose main-hand
 * item carries MIND_STEAL, that player gains spirit through SpiritSystem at 10 per enchantment
 * level. A few particles are also spawned at the victim's mid-height.
 */
package com.example.resonantedge.enchantment;

import com.example.resonantedge.spirit.SpiritSystem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 击杀生物时:意志掠夺给予等级阶段的魂量;以及附属的粒子效果
 */
@Mod.EventBusSubscriber(modid = "resonantedge")
public final class MindStealHandler {

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        // A level of 0 means the held item lacks the enchantment, and nothing happens.
        int level = EnchantmentHelper.m_44843_(ModEnchantments.MIND_STEAL.get(), player.m_21205_());
        if (level <= 0) {
            return;
        }
        // For example, level 3 gives 3 × 10.0 = 30.0 spirit. Spirit is granted even if the
        // particles below are skipped.
        SpiritSystem.addSpirit(player, level * 10.0);
        // Particles are sent only when the victim is in a ServerLevel.
        if (event.getEntity().m_9236_() instanceof ServerLevel serverLevel) {
            LivingEntity victim = event.getEntity();
            // The position is the victim's m_20185_ and m_20189_, with the height raised by half
            // of m_20206_ above m_20186_.
            serverLevel.m_8767_(
                    ParticleTypes.f_123746_,
                    victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.5,
                    victim.m_20189_(),
                    3,
                    0.12,
                    0.18,
                    0.12,
                    0.01
            );
        }
    }

    private MindStealHandler() {
    }
}
