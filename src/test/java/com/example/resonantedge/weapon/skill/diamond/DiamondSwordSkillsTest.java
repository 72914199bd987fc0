/*
 * Checks the three diamond sword skills on a player given a designated sword through
 * TestWorld.designatedSword. Each test uses its own z row at a shared X, so each test's zombies
 * stand apart from the others'. Damage goes through the hit helper. Particle output is judged only
 * over entries appended to the level's particle list after a recorded size, so particles from
 * earlier actions cannot satisfy an assertion. The assertions read health, the value m_6103_
 * returns, spirit, and both the server and client cooldowns.
 */
package com.example.resonantedge.weapon.skill.diamond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.client.WeaponSkillCooldownClient;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Diamond sword skills (active crystal_flash, reactive crystallization, passive purity). */
class DiamondSwordSkillsTest {
    private static final double X = 9700.5;

    /**
     * Zeroes the value set by m_7911_ at the start, which the crystallization test relies on when
     * it expects 0 before the heavy hit.
     */
    private static ServerPlayer designate(double z, String skill) {
        ServerPlayer player = TestWorld.player();
        player.m_7678_(X, 64, z, 0.0F, 0.0F);
        player.m_7911_(0.0F);
        SpiritSystem.setSpirit(player, 100.0);
        TestWorld.designatedSword(player, Items.f_42388_, skill);
        return player;
    }

    /**
     * Zeroes f_19802_ before every hit, so each hit starts from the same value of that field
     * whatever the previous hit left there.
     */
    private static void hit(ServerPlayer player, Zombie attacker, float amount) {
        player.f_19802_ = 0;
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), amount);
    }

    /**
     * Looks only at particles added from index from onward, where from is the list size recorded
     * just before the action.
     */
    private static boolean sentSince(int from, ParticleOptions type) {
        return TestWorld.level().particles.subList(from, TestWorld.level().particles.size()).stream()
                .anyMatch(p -> p.type() == type);
    }

    @Test
    void crystalFlashStrikesEveryEnemyOnItsLine() {
        // The player faces yaw 0, which in Minecraft is positive z. near at 3 blocks and far at 8
        // blocks both lie on that line; aside is 3 blocks off in x. Both zombies on the line drop
        // from 20 to 13, 7 damage each, while aside stays at 20. Spirit going from 100 to 85 means
        // a cost of 15.
        ServerPlayer player = designate(0.5, "crystal_flash");
        Zombie near = TestWorld.zombie(X, 64, 3.5, true), far = TestWorld.zombie(X, 64, 8.5, true),
                aside = TestWorld.zombie(X + 3, 64, 3.5, true);
        int sent = TestWorld.level().particles.size();
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(13.0F, near.m_21223_(), 1e-4);
        assertEquals(13.0F, far.m_21223_(), 1e-4);
        assertEquals(20.0F, aside.m_21223_());
        assertEquals(85.0, SpiritSystem.getSpirit(player), 1e-6);
        assertTrue(sentSince(sent, ModParticles.CRYSTAL_FLASH_SLASH));
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "crystal_flash"));
        assertTrue(WeaponSkillCooldownClient.isOnCooldown("crystal_flash"));
    }

    @Test
    void crystallizationGrantsAbsorptionAfterAHeavyHit() {
        ServerPlayer player = designate(20.5, "crystallization");
        Zombie attacker = TestWorld.zombie(X, 64, 22.5, true);
        // A 4-point hit gives nothing through m_6103_, while a 6-point hit gives 6, so the trigger
        // lies above 4. After the value is cleared, the third 6-point hit gives 0 because
        // crystallization has been on cooldown since the second hit.
        hit(player, attacker, 4.0F);
        TestWorld.tick(1);
        assertEquals(0.0F, player.m_6103_());
        int sent = TestWorld.level().particles.size();
        hit(player, attacker, 6.0F);
        TestWorld.tick(1);
        assertEquals(6.0F, player.m_6103_(), 1e-4);
        assertTrue(sentSince(sent, ModParticles.CRYSTALLIZATION_SHARD));
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "crystallization"));
        player.m_7911_(0.0F);
        hit(player, attacker, 6.0F);
        TestWorld.tick(1);
        assertEquals(0.0F, player.m_6103_());
    }

    @Test
    void purityReducesHitsTakenAboveHalfHealth() {
        ServerPlayer player = designate(40.5, "purity");
        Zombie attacker = TestWorld.zombie(X, 64, 42.5, true);
        // At full 20 health a 10-point hit costs only 8 (20 to 12), a 20% cut. At exactly 10
        // health, half of 20, a 4-point hit costs the full 4, so the reduction needs health
        // strictly above half.
        hit(player, attacker, 10.0F);
        assertEquals(12.0F, player.m_21223_(), 1e-4);
        player.m_21153_(10.0F);
        hit(player, attacker, 4.0F);
        assertEquals(6.0F, player.m_21223_(), 1e-4);
    }
}
