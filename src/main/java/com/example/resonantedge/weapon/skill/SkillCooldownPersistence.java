/*
 * Persists skill cooldowns in a compound under ResonantEdgeSkillCooldowns in the player's
 * persistent data, mapping each skill id to the level time at which its cooldown ends. store
 * writes that end time, getRemainingTicks derives the time left and deletes expired entries, and
 * clear deletes one entry. The event handlers wipe ruin_blade and terminus on death, carry the
 * compound to the new entity on clone, and resend live cooldowns through SkillCooldownNetwork on
 * respawn and login. The root compound is created only by store and removed once it is empty.
 */
package com.example.resonantedge.weapon.skill;

import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "resonantedge",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class SkillCooldownPersistence {
    private static final String ROOT_KEY =
            "ResonantEdgeSkillCooldowns";

    private SkillCooldownPersistence() {
    }

    /**
     * Does nothing for a null player or id, a blank id or non-positive ticks; with the level time
     * at 1000, a 200-tick cooldown stores 1200.
     */
    public static void store(
            ServerPlayer player,
            String skillId,
            long cooldownTicks
    ) {
        if (
                player == null
                        || skillId == null
                        || skillId.isBlank()
                        || cooldownTicks <= 0L
        ) {
            return;
        }

        long cooldownEnd =
                player.m_9236_().m_46467_()
                        + cooldownTicks;

        CompoundTag cooldowns =
                getCooldownTag(player, true);

        // Overwrites any earlier end time for the same skill, so storing again restarts the
        // cooldown.
        cooldowns.m_128356_(
                skillId,
                cooldownEnd
        );
    }

    public static boolean isOnCooldown(
            ServerPlayer player,
            String skillId
    ) {
        // Goes through getRemainingTicks, so asking about an expired entry also deletes it.
        return getRemainingTicks(player, skillId) > 0L;
    }

    public static boolean isReady(
            ServerPlayer player,
            String skillId
    ) {
        return !isOnCooldown(player, skillId);
    }

    public static long getRemainingTicks(
            ServerPlayer player,
            String skillId
    ) {
        if (
                player == null
                        || skillId == null
                        || skillId.isBlank()
        ) {
            return 0L;
        }

        CompoundTag cooldowns =
                getCooldownTag(player, false);

        // 4 = long 标签类型
        if (
                cooldowns == null
                        || !cooldowns.m_128425_(
                        skillId,
                        4
                )
        ) {
            return 0L;
        }

        // Example: an end of 1200 read at 1150 leaves 50; read at 1200 or later, the entry is
        // removed and 0 is returned.
        long now =
                player.m_9236_().m_46467_();

        long cooldownEnd =
                cooldowns.m_128454_(skillId);

        long remaining =
                cooldownEnd - now;

        if (remaining <= 0L) {
            // Expired entries are pruned only when read, and the root is dropped if this was the
            // last entry.
            cooldowns.m_128473_(skillId);
            removeRootIfEmpty(
                    player,
                    cooldowns
            );

            return 0L;
        }

        return remaining;
    }

    public static void clear(
            ServerPlayer player,
            String skillId
    ) {
        if (
                player == null
                        || skillId == null
                        || skillId.isBlank()
        ) {
            return;
        }

        CompoundTag cooldowns =
                getCooldownTag(player, false);

        if (cooldowns == null) {
            return;
        }

        cooldowns.m_128473_(skillId);

        removeRootIfEmpty(
                player,
                cooldowns
        );
    }

    @SubscribeEvent
    public static void onPlayerDeath(
            LivingDeathEvent event
    ) {
        // Fires for every living death but only acts on server players.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // 玩家死亡时清除 ruin_blade 与 terminus 的 CD。
        clear(
                player,
                "ruin_blade"
        );

        clear(
                player,
                "terminus"
        );
    }

    @SubscribeEvent
    public static void onClone(
            PlayerEvent.Clone event
    ) {
        if (
                !(event.getEntity() instanceof ServerPlayer newPlayer)
                        || !(event.getOriginal() instanceof ServerPlayer oldPlayer)
        ) {
            return;
        }

        CompoundTag oldCooldowns =
                getCooldownTag(oldPlayer, false);

        if (oldCooldowns == null) {
            return;
        }

        CompoundTag copiedCooldowns =
                oldCooldowns.m_6426_();

        /*
         * 只在 death clone 时删除
         * 需要死亡清空的技能 CD。
         */
        if (event.isWasDeath()) {
            copiedCooldowns.m_128473_(
                    "ruin_blade"
            );

            copiedCooldowns.m_128473_(
                    "terminus"
            );
        }

        // When nothing is left, the root key is removed from the new player instead of being
        // stored empty, so the root exists only while it has entries.
        if (copiedCooldowns.m_128456_()) {
            newPlayer.getPersistentData()
                    .m_128473_(ROOT_KEY);

            return;
        }

        newPlayer.getPersistentData()
                .m_128365_(
                        ROOT_KEY,
                        copiedCooldowns
                );
    }

    @SubscribeEvent
    public static void onRespawn(
            PlayerEvent.PlayerRespawnEvent event
    ) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Resends each live cooldown to the client; it depends on the data already being on this
        // entity, which onClone writes.
        syncAllCooldowns(player);
    }

    @SubscribeEvent
    public static void onLogin(
            PlayerEvent.PlayerLoggedInEvent event
    ) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        syncAllCooldowns(player);
    }

    public static void syncAllCooldowns(
            ServerPlayer player
    ) {
        CompoundTag cooldowns =
                getCooldownTag(player, false);

        if (cooldowns == null) {
            return;
        }

        // Keys are copied into a list first because getRemainingTicks may remove expired keys from
        // this same compound during the loop.
        List<String> skillIds =
                new ArrayList<>(cooldowns.m_128431_());

        for (String skillId : skillIds) {
            long remaining =
                    getRemainingTicks(
                            player,
                            skillId
                    );

            // Expired entries were just pruned by getRemainingTicks and are not sent.
            if (remaining <= 0L) {
                continue;
            }

            // The client receives the remaining ticks, not the stored absolute end time.
            SkillCooldownNetwork
                    .sendCooldownSyncOnly(
                            player,
                            skillId,
                            remaining
                    );
        }
    }

    /**
     * With create false, returns null when the key is missing or does not hold a compound; with
     * create true, it attaches a new compound and returns that same instance, so writes to it land
     * in persistent data.
     */
    private static CompoundTag getCooldownTag(
            ServerPlayer player,
            boolean create
    ) {
        CompoundTag persistent =
                player.getPersistentData();

        // 10 = compound 标签类型
        if (
                persistent.m_128425_(
                        ROOT_KEY,
                        10
                )
        ) {
            return persistent.m_128469_(
                    ROOT_KEY
            );
        }

        if (!create) {
            return null;
        }

        CompoundTag cooldowns =
                new CompoundTag();

        persistent.m_128365_(
                ROOT_KEY,
                cooldowns
        );

        return cooldowns;
    }

    private static void removeRootIfEmpty(
            ServerPlayer player,
            CompoundTag cooldowns
    ) {
        // Keeps the root key only while at least one cooldown entry remains.
        if (!cooldowns.m_128456_()) {
            return;
        }

        player.getPersistentData()
                .m_128473_(ROOT_KEY);
    }
}
