/*
 * At the END phase of each player tick, and only when the level's f_46443_ flag is false, counts
 * the player's m_6168_ stacks that carry CLEAR_MIND and passes a boosted recovery rate to
 * SpiritSystem.naturalRecovery.
 */
package com.example.resonantedge.spirit;

import com.example.resonantedge.enchantment.ModEnchantments;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpiritTickHandler {
    private static final double BASE_RECOVERY_PER_TICK = 0.1;
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.player.m_9236_().f_46443_) {
            return;
        }

        int clearMindPieces = 0;

        for (ItemStack stack : event.player.m_6168_()) {
            // A stack counts once at any enchantment level, since the check only asks whether the
            // level is above 0.
            if (EnchantmentHelper.m_44843_(ModEnchantments.CLEAR_MIND.get(), stack) > 0) {
                clearMindPieces++;
            }
        }

        // Each armor piece with Clear Mind adds 25% recovery, up to four pieces
        double recoveryMultiplier = 1.0 + Math.min(clearMindPieces, 4) * 0.25;

        SpiritSystem.naturalRecovery(
                event.player,
                BASE_RECOVERY_PER_TICK * recoveryMultiplier
        );
    }
}
