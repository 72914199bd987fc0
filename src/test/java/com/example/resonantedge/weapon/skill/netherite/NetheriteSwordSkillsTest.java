/*
 * Checks the netherite sword skills on designated-sword players at a shared X, one z row per test.
 * death_refusal is tested at its edges: a lethal hit, the protected window after it, a hit that
 * armor makes survivable, and a hit from a player whose netherite_wrath has fired. Results are
 * read from health, the value m_20094_ returns, particles added since a recorded size, the ash
 * stack in RebirthAshClientState, and both cooldown stores.
 */
package com.example.resonantedge.weapon.skill.netherite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.client.WeaponSkillCooldownClient;
import com.example.resonantedge.weapon.client.netherite.RebirthAshClientState;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.example.resonantedge.weapon.slot.WeaponSlotCapability;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Netherite sword skills (active flame_slash, reactive death_refusal, passive rebirth_from_ash). */
class NetheriteSwordSkillsTest {
    private static final double X = 9800.5;

    private static ServerPlayer designate(double z, String skill) {
        ServerPlayer player = TestWorld.player();
        player.m_7678_(X, 64, z, 0.0F, 0.0F);
        SpiritSystem.setSpirit(player, 100.0);
        TestWorld.designatedSword(player, Items.f_42393_, skill);
        return player;
    }

    @Test
    void flameSlashWaveBurnsTheEnemyAhead() {
        ServerPlayer player = designate(0.5, "flame_slash");
        Zombie ahead = TestWorld.zombie(X, 64, 2.5, true), behind = TestWorld.zombie(X, 64, -1.5, true);
        int sent = TestWorld.level().particles.size();
        // Spirit falls by 25. Damage is checked only after 4 ticks, so the wave is not expected to
        // strike the moment the packet is handled. By then ahead, 2 blocks in front, is at 11 (9
        // damage) with a positive m_20094_, and behind is untouched.
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(75.0, SpiritSystem.getSpirit(player), 1e-6);
        assertTrue(TestWorld.level().particles.subList(sent, TestWorld.level().particles.size()).stream()
                .anyMatch(p -> p.type() == ModParticles.NETHERITE_FLAME_SLASH));
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "flame_slash"));
        assertTrue(WeaponSkillCooldownClient.isOnCooldown("flame_slash"));
        TestWorld.tick(4);
        assertEquals(11.0F, ahead.m_21223_(), 1e-4);
        assertTrue(ahead.m_20094_() > 0);
        assertEquals(20.0F, behind.m_21223_());
    }

    @Test
    void deathRefusalTurnsALethalHitIntoAShortInvulnerability() {
        ServerPlayer player = designate(20.5, "death_refusal");
        Zombie attacker = TestWorld.zombie(X, 64, 22.5, true);
        // A 30-point hit on 20 health is lethal, yet the player lives on at 1. A second 30-point
        // hit, sent after f_19802_ is zeroed, still leaves 1, so the refusal also covers the hits
        // that follow. Two ticks later health is 4, with 3 regained.
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 30.0F);
        assertTrue(player.m_6084_());
        assertEquals(1.0F, player.m_21223_(), 1e-4);
        player.f_19802_ = 0;
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 30.0F);
        assertEquals(1.0F, player.m_21223_(), 1e-4);
        TestWorld.tick(2);
        assertEquals(4.0F, player.m_21223_(), 1e-4);
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "death_refusal"));
        assertTrue(WeaponSkillCooldownClient.isOnCooldown("death_refusal"));
        // After 40 more ticks the protection is over, and a 2-point hit takes health from 4 down
        // to 2.
        TestWorld.tick(40);
        player.f_19802_ = 0;
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 2.0F);
        assertEquals(2.0F, player.m_21223_(), 1e-4);
    }

    @Test
    void deathRefusalLetsPassAHitThatArmourMakesSurvivable() {
        ServerPlayer player = designate(80.5, "death_refusal");
        Zombie attacker = TestWorld.zombie(X, 64, 82.5, true);
        // Armor 20 turns a 25-point hit into 17.5 by the vanilla formula. 25 over 2 is 12.5, 20
        // minus 12.5 is 7.5, and 7.5 over 25 is 30% off. That leaves 2.5 health, so the refusal
        // sees a survivable hit and stays off cooldown. The finally block puts armor back to 0
        // even if an assertion fails.
        player.m_21051_(Attributes.f_22284_).m_22100_(20.0);
        try {
            player.m_6469_(attacker.m_269291_().mobAttack(attacker), 25.0F);
            assertEquals(2.5F, player.m_21223_(), 1e-4);
            assertFalse(SkillCooldownPersistence.isOnCooldown(player, "death_refusal"));
        } finally {
            player.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        }
    }

    @Test
    void wrathDoesNotBoostTheHitThatDeathRefusalCuts() {
        // The wrath player is first hurt by a zombie, so netherite_wrath fires and goes on
        // cooldown. It then strikes a second player, whose sword carries death_refusal. That sword
        // becomes the designated one by tagging the stack with WEAPON_ID_TAG and passing the same
        // id to setDesignatedId.
        ServerPlayer attacker = designate(60.5, "netherite_wrath");
        Zombie zombie = TestWorld.zombie(X, 64, 62.5, true);
        attacker.m_6469_(zombie.m_269291_().mobAttack(zombie), 6.0F);
        assertTrue(SkillCooldownPersistence.isOnCooldown(attacker, "netherite_wrath"));

        ServerPlayer target = new ServerPlayer(TestWorld.world().server(), TestWorld.level(), new GameProfile(UUID.randomUUID(), "Target"));
        ItemStack sword = new ItemStack(Items.f_42393_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        data.loadSkillData("death_refusal", true, false, 3);
        assertTrue(data.equipSkill("death_refusal", 0));
        WeaponManager.saveWeaponData(sword, data);
        UUID id = UUID.randomUUID();
        sword.m_41784_().m_128362_(WeaponSlotCapability.WEAPON_ID_TAG, id);
        target.m_150109_().m_6836_(0, sword);
        WeaponSlotManager.getCapability(target).setDesignatedId(id);

        // 30 damage from a source built on the wrath player still ends at 1 health, so the refusal
        // holds for the hit wrath would otherwise raise.
        target.m_6469_(target.m_269291_().m_269075_(attacker), 30.0F);
        assertTrue(target.m_6084_());
        assertEquals(1.0F, target.m_21223_(), 1e-4);
    }

    @Test
    void rebirthFromAshHealsAtLowHealthFromTheAshOfKills() {
        ServerPlayer player = designate(40.5, "rebirth_from_ash");
        Zombie prey = TestWorld.zombie(X, 64, 42.5, true);
        // The prey is set to 1 health, so it dies to one melee hit and leaves one ash stack. With
        // the player dropped to 5 health, 31 ticks later health is 6.4 (1.4 regained) and the
        // stack is spent.
        prey.m_21153_(1.0F);
        player.m_5706_(prey);
        assertFalse(prey.m_6084_());
        assertEquals(1, RebirthAshClientState.getStack());
        player.m_21153_(5.0F);
        TestWorld.tick(31);
        assertEquals(6.4F, player.m_21223_(), 1e-3);
        assertEquals(0, RebirthAshClientState.getStack());
    }
}
