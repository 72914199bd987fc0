/*
 * Awards weapon mastery when a player kills a living entity, as long as the check on the target's
 * level lets the handler continue. It takes the weapon slot stack, or the stack from m_21205_ when
 * the slot stack fails the m_41619_ check. It scales a base reward of 1.0 by the budding_memory
 * skill and the legacy echo multiplier, and carries the fraction below one point between kills in
 * the stack's tag. Whole points go to WeaponManager.addMastery, then the weapon data is read again
 * to compare mastery, level and skill points before and after. A level gain sends a
 * MasteryLevelUpPacket to a real server player, and the result is logged.
 */
package com.example.resonantedge.weapon.progression;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.MasteryLevelUpPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;
import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(
        modid = "resonantedge",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class WeaponExperienceHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Reward per kill before multipliers; with no skill and a legacy echo multiplier of 1.0, each
     * kill yields exactly one mastery point.
     */
    private static final double BASE_MASTERY_REWARD = 1.0D;
    /**
     * Applied together with the skill's quality multiplier, so a quality of 1.2 gives 1.5 * 1.2 =
     * 1.8.
     */
    private static final double BUDDING_MEMORY_MULTIPLIER = 1.5D;

    /**
     * Tag key holding the unspent fraction of a point, so fractional rewards add up across kills
     * instead of being lost to flooring.
     */
    private static final String MASTERY_FRACTION_TAG =
            "ResonantEdgeMasteryFraction";

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {

        LivingEntity target = event.getEntity();

        if (target.m_9236_().f_46443_) {
            return;
        }

        // Only kills whose source resolves to a Player count; other kills end here.
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }

        ItemStack weapon =
                WeaponSlotManager.getWeapon(player);

        // Whichever stack is chosen here must still pass isWeapon below, so a non-weapon in hand
        // gives no reward.
        if (weapon.m_41619_()) {
            weapon = player.m_21205_();
        }

        if (!WeaponManager.isWeapon(weapon)) {
            return;
        }

        // Values read before any change are kept so the log and the level-up packet can report
        // before and after.
        WeaponData dataBefore =
                WeaponManager.getWeaponData(weapon);

        if (dataBefore == null) {
            return;
        }

        int masteryBefore =
                dataBefore.getMastery();

        int levelBefore =
                dataBefore.getMasteryLevel();

        int skillPointsBefore =
                dataBefore.getSkillPoints();

        // Multipliers compose by multiplication, starting from 1.0, so an absent skill leaves only
        // the legacy echo factor.
        double masteryMultiplier = 1.0D;

        boolean buddingMemoryEquipped =
                dataBefore.hasEquippedUsableSkill(
                        "budding_memory"
                );

        if (buddingMemoryEquipped) {

            double qualityMultiplier =
                    dataBefore.getUsableSkillEffectMultiplier(
                            "budding_memory"
                    );

            masteryMultiplier *=
                    BUDDING_MEMORY_MULTIPLIER
                            * qualityMultiplier;
        }

        masteryMultiplier *=
                LegacyEchoEffectManager.getMasteryMultiplier(
                        dataBefore
                );

        double masteryReward =
                BASE_MASTERY_REWARD
                        * masteryMultiplier;

        CompoundTag tag =
                weapon.m_41784_();

        double storedFraction =
                tag.m_128459_(
                        MASTERY_FRACTION_TAG
                );

        // Example: a reward of 1.8 plus a stored 0.4 gives 2.2, so 2 points are added and 0.2 is
        // stored for the next kill.
        double totalMastery =
                masteryReward + storedFraction;

        int masteryToAdd =
                (int) Math.floor(totalMastery);

        double newFraction =
                totalMastery - masteryToAdd;

        // The fraction is written to the same stack's tag before addMastery runs on that stack.
        tag.m_128347_(
                MASTERY_FRACTION_TAG,
                newFraction
        );

        // A reward below one point only raises the stored fraction until the total reaches a whole
        // number.
        if (masteryToAdd > 0) {

            WeaponManager.addMastery(
                    weapon,
                    masteryToAdd
            );
        }

        // Read again after addMastery so level and skill point changes come from the updated
        // stack, not from dataBefore.
        WeaponData dataAfter =
                WeaponManager.getWeaponData(weapon);

        if (dataAfter == null) {
            return;
        }

        // The inventory and the weapon slot manager are both told the stack changed, even on kills
        // that added no whole point.
        player.m_150109_().m_6596_();

        WeaponSlotManager.notifyWeaponChanged(
                player
        );

        int masteryAfter =
                dataAfter.getMastery();

        int levelAfter =
                dataAfter.getMasteryLevel();

        // A jump of several levels still sends a single packet carrying both levels; a FakePlayer
        // has no client connection, so it gets none.
        if (levelAfter > levelBefore
                && player instanceof ServerPlayer serverPlayer
                && !(player instanceof FakePlayer)) {

            WeaponNetwork.CHANNEL.send(

                    PacketDistributor.PLAYER
                            .with(() -> serverPlayer),

                    new MasteryLevelUpPacket(
                            weapon,
                            levelBefore,
                            levelAfter
                    )
            );
        }

        int skillPointsAfter =
                dataAfter.getSkillPoints();

        // These lines are logged for every counted kill, including those where masteryToAdd is 0.
        LOGGER.info(
                "[Weapon System] {} defeated {}",
                player.m_7755_().getString(),
                target.m_7755_().getString()
        );

        LOGGER.info(
                "[Weapon System] Weapon Type: {}",
                dataAfter.getWeaponType().name()
        );

        LOGGER.info(
                "[Weapon System] Mastery Reward: {}",
                masteryReward
        );

        LOGGER.info(
                "[Weapon System] Mastery Added: {}",
                masteryToAdd
        );

        LOGGER.info(
                "[Weapon System] Mastery Fraction: {}",
                newFraction
        );

        LOGGER.info(
                "[Weapon System] Budding Memory: {}",
                buddingMemoryEquipped
                        ? "ACTIVE"
                        : "INACTIVE"
        );

        LOGGER.info(
                "[Weapon System] Mastery: {} -> {}",
                masteryBefore,
                masteryAfter
        );

        LOGGER.info(
                "[Weapon System] Mastery Level: {} -> {}",
                levelBefore,
                levelAfter
        );

        LOGGER.info(
                "[Weapon System] Skill Points: {} -> {}",
                skillPointsBefore,
                skillPointsAfter
        );
    }
}
