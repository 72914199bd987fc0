/*
 * Forge event handlers for mobs tagged by a rune trial spawner. An entity counts as a trial mob
 * when the ResonantEdgeRuneTrial compound in its persistent data holds a Round key, and its Origin
 * key locates the spawner. Deaths are reported to that spawner's defeated method, a check every 20
 * ticks removes mobs the spawner no longer owns, and drops and experience are suppressed. A
 * separate handler drives the offhand shield for zombies flagged with ChainTrialWaves.SHIELD.
 */
package com.example.resonantedge.block.trial;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge")
public final class RuneTrialEvents {
    private RuneTrialEvents() {}

    private static CompoundTag owner(LivingEntity entity) {
        return entity.getPersistentData().m_128469_("ResonantEdgeRuneTrial");
    }

    /**
     * Runs at LOWEST priority, after handlers with higher priorities on the same event. The
     * spawner is told only if its position passes the m_46805_ check and still holds a
     * RuneTrialSpawnerBlockEntity, and it receives the mob's m_20148_ id and the stored round.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void died(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        CompoundTag owner = owner(entity);
        if (!(entity.m_9236_() instanceof ServerLevel level) || !owner.m_128403_("Round")) return;
        BlockPos spawner = BlockPos.m_122022_(owner.m_128454_("Origin"));
        if (level.m_46805_(spawner) && level.m_7702_(spawner) instanceof RuneTrialSpawnerBlockEntity trial) {
            trial.defeated(entity.m_20148_(), owner.m_128342_("Round"));
        }
    }

    @SubscribeEvent
    public static void shieldTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie) || zombie.m_9236_().f_46443_
                || !zombie.m_6084_() || !zombie.getPersistentData().m_128471_(ChainTrialWaves.SHIELD)) return;

        // Raise the offhand shield for part of every 100-tick cycle while a visible target is close.
        LivingEntity target = zombie.m_5448_();
        // The cycle test keeps the shield up for ticks 0 to 34 of each 100, and the offhand must
        // hold the f_42740_ item.
        boolean guarding = target != null && target.m_6084_()
                && zombie.m_20280_(target) < 36D && zombie.m_142582_(target)
                && zombie.f_19797_ % 100 < 35 && zombie.m_21206_().m_150930_(Items.f_42740_);

        // Use starts only when it isn't already running, so it isn't restarted every tick; the
        // else branch releases it as soon as any condition fails.
        if (guarding) {
            zombie.m_21563_().m_24960_(target, 30F, 30F);
            if (!zombie.m_6117_()) zombie.m_6672_(InteractionHand.OFF_HAND);
        } else if (zombie.m_6117_()) {
            zombie.m_5810_();
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Only server-side, living entities are checked, and only on ticks divisible by 20, so a
        // removal can lag by up to 19 ticks.
        if (!(entity.m_9236_() instanceof ServerLevel level) || entity.f_19797_ % 20 != 0 || !entity.m_6084_()) return;

        CompoundTag owner = owner(entity);
        if (!owner.m_128403_("Round")) return;
        BlockPos spawner = BlockPos.m_122022_(owner.m_128454_("Origin"));
        // If this check fails, the mob is kept and checked again on a later pass.
        if (!level.m_46805_(spawner)) return;
        // Trial mobs whose spawner no longer tracks them are removed.
        if (!(level.m_7702_(spawner) instanceof RuneTrialSpawnerBlockEntity trial)
                || !trial.owns(entity.m_20148_(), owner.m_128342_("Round"))) {
            entity.m_146870_();
        }
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        // Cancelling the event removes every drop of a trial mob.
        if (owner(event.getEntity()).m_128403_("Round")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void experience(LivingExperienceDropEvent event) {
        if (owner(event.getEntity()).m_128403_("Round")) event.setDroppedExperience(0);
    }
}
