/*
 * Checks the three gold sword skills. Each test has its own z row at a shared X, and each player
 * gets a designated sword and 100 spirit. The active wealth_strike is gated and paid through the
 * player's f_36078_ field. The reactive conversion is watched through the accumulated damage and
 * charge flag in ConversionClientState. The passive wealthy_leisure is measured by comparing two
 * melee hits on fresh zombies at different f_36078_ values.
 */
package com.example.resonantedge.weapon.skill.gold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.particle.gold.GoldSkillParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.client.WeaponSkillCooldownClient;
import com.example.resonantedge.weapon.client.gold.ConversionClientState;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Gold sword skills (active wealth_strike, reactive conversion, passive wealthy_leisure). */
class GoldSwordSkillsTest {
    private static final double X = 9600.5;

    private static ServerPlayer designate(double z, String skill) {
        ServerPlayer player = TestWorld.player();
        player.m_7678_(X, 64, z, 0.0F, 0.0F);
        SpiritSystem.setSpirit(player, 100.0);
        TestWorld.designatedSword(player, Items.f_42430_, skill);
        return player;
    }

    @Test
    void wealthStrikeSpendsALevelToStrikeTheEnemyInFront() {
        ServerPlayer player = designate(0.5, "wealth_strike");
        Zombie front = TestWorld.zombie(X, 64, 2.5, true), behind = TestWorld.zombie(X, 64, -1.5, true);
        // With f_36078_ at 0 the strike is refused, so front stays at 20 and spirit at 100.
        player.f_36078_ = 0;
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(20.0F, front.m_21223_());
        assertEquals(100.0, SpiritSystem.getSpirit(player), 1e-6);
        // At 3 the strike lands 12 damage (20 to 8), f_36078_ drops by one to 2 and spirit falls
        // by 10. behind, 2 blocks behind the player, is untouched, so only the enemy ahead is
        // struck.
        player.f_36078_ = 3;
        int sent = TestWorld.level().particles.size();
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(8.0F, front.m_21223_(), 1e-4);
        assertEquals(20.0F, behind.m_21223_());
        assertEquals(2, player.f_36078_);
        assertEquals(90.0, SpiritSystem.getSpirit(player), 1e-6);
        assertTrue(TestWorld.level().particles.subList(sent, TestWorld.level().particles.size()).stream()
                .anyMatch(p -> p.type() == GoldSkillParticles.WEALTH_STRIKE_SLASH));
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "wealth_strike"));
        assertTrue(WeaponSkillCooldownClient.isOnCooldown("wealth_strike"));
    }

    @Test
    void conversionStoresDamageTakenAndReleasesItOnTheNextMeleeHit() {
        ServerPlayer player = designate(20.5, "conversion");
        Zombie attacker = TestWorld.zombie(X, 64, 22.5, true), other = TestWorld.zombie(X + 2, 64, 22.5, true);
        // 12 damage is stored in full but does not fill the charge. After health is restored, a
        // second 12-point hit fills it, so the full charge lies above 12 and at or below 24.
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 12.0F);
        assertEquals(12.0F, ConversionClientState.getAccumulatedDamage(), 1e-4);
        assertFalse(ConversionClientState.isFullyCharged());
        player.m_21153_(20.0F);
        player.f_19802_ = 0;
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 12.0F);
        assertTrue(ConversionClientState.isFullyCharged());
        // Melee attacker first, then other: the first hit releases the store, so attacker ends 10
        // below other. The charge flag then clears and conversion goes on cooldown.
        player.m_5706_(attacker);
        player.m_5706_(other);
        assertEquals(10.0F, other.m_21223_() - attacker.m_21223_(), 1e-4);
        assertFalse(ConversionClientState.isFullyCharged());
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "conversion"));
    }

    @Test
    void wealthyLeisureRaisesNormalHitsWithTheExperienceLevel() {
        ServerPlayer player = designate(40.5, "wealthy_leisure");
        Zombie plain = TestWorld.zombie(X, 64, 42.5, true), rich = TestWorld.zombie(X + 2, 64, 42.5, true);
        // The same player hits plain with f_36078_ at 0 and rich with f_36078_ at 30. rich loses
        // 1.15 times what plain lost, so a value of 30 gives a 15% raise.
        player.f_36078_ = 0;
        player.m_5706_(plain);
        player.f_36078_ = 30;
        player.m_5706_(rich);
        assertEquals((20.0F - plain.m_21223_()) * 1.15F, 20.0F - rich.m_21223_(), 1e-4);
    }
}
