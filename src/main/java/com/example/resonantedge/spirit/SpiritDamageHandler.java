/*
 * Takes a fixed amount of spirit from a player each time an Enemy deals positive damage to them,
 * using LivingHurtEvent on the Forge bus. The checks run in order: the victim must be a Player,
 * the level's f_46443_ flag must be false, the source's m_7639_ entity must be an Enemy, and the
 * amount must be above zero.
 */
package com.example.resonantedge.spirit;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpiritDamageHandler {
    private static final double SPIRIT_LOSS_PER_HIT = 10.0;

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        Level level = player.m_9236_();

        if (level.f_46443_) {
            return;
        }

        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof Enemy)) {
            return;
        }

        if (event.getAmount() <= 0) {
            return;
        }

        // setSpirit clamps at 0, so a player with 5 spirit drops to 0, not -5.
        SpiritSystem.setSpirit(player, SpiritSystem.getSpirit(player) - SPIRIT_LOSS_PER_HIT);
    }
}
