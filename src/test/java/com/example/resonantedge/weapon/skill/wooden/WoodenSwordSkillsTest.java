/*
 * Checks the three wooden sword skills at a shared X. The helper only places the player and fills
 * spirit, so each test designates its own sword, and the photosynthesis test keeps the returned
 * stack to read its damage value. The zombies are made with false, and the damage they take
 * matches the vanilla armor factor at armor 2.
 */
package com.example.resonantedge.weapon.skill.wooden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.client.WeaponSkillCooldownClient;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Wooden sword skills (active leaf_tornado, reactive thorn_wrath, passive photosynthesis). */
class WoodenSwordSkillsTest {
    private static final double X = 7300.5;

    private static ServerPlayer player() {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(X, 64, 0.5);
        SpiritSystem.setSpirit(player, 100.0);
        return player;
    }

    @Test
    void leafTornadoHitsNearbyEnemiesAndStartsItsCooldown() {
        ServerPlayer player = player();
        TestWorld.designatedSword(player, Items.f_42420_, "leaf_tornado");
        Zombie near = TestWorld.zombie(X + 2, 64, 0.5, false), far = TestWorld.zombie(X + 6, 64, 0.5, false);
        int sent = TestWorld.level().particles.size();
        // near, 2 blocks away, takes 3 at factor 0.98 (armor 2 against 3 damage is 2 minus 1.5, so
        // 0.5 over 25 off) and gets the effect. far, 6 blocks away, does not. Spirit falls by 20.
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(20.0F - 3.0F * 0.98F, near.m_21223_(), 1e-4);
        assertTrue(near.m_21023_(MobEffects.f_19613_));
        assertEquals(20.0F, far.m_21223_());
        assertEquals(80.0, SpiritSystem.getSpirit(player), 1e-6);
        assertTrue(TestWorld.level().particles.subList(sent, TestWorld.level().particles.size()).stream()
                .anyMatch(p -> p.type() == ModParticles.LEAF));
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "leaf_tornado"));
        assertTrue(WeaponSkillCooldownClient.isOnCooldown("leaf_tornado"));
        // The second activation is refused by the cooldown, so spirit stays at 80.
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(80.0, SpiritSystem.getSpirit(player), 1e-6);
    }

    @Test
    void thornWrathStrikesBackWhenTheWielderIsHurt() {
        ServerPlayer player = player();
        TestWorld.designatedSword(player, Items.f_42420_, "thorn_wrath");
        Zombie attacker = TestWorld.zombie(X + 1, 64, 0.5, false), bystander = TestWorld.zombie(X - 3, 64, 0.5, false);
        // Taking 2 damage sends 4 back to the attacker and 2.4 to the bystander 3 blocks away,
        // twice and 1.2 times the hit. Each is cut by armor 2: by a factor of 0.984 at 4 and 0.968
        // at 2.4.
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 2.0F);
        assertEquals(20.0F - 4.0F * 0.984F, attacker.m_21223_(), 1e-4);
        assertEquals(20.0F - 2.4F * 0.968F, bystander.m_21223_(), 1e-4);
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "thorn_wrath"));
    }

    @Test
    void photosynthesisRepairsTheDesignatedSwordByDay() {
        ServerPlayer player = player();
        ItemStack sword = TestWorld.designatedSword(player, Items.f_42420_, "photosynthesis");
        sword.m_41721_(10);
        // At day time 14000, which is night, 40 ticks repair nothing. At 1000, which is day, the
        // same 40 ticks take the damage value from 10 to 8.
        TestWorld.level().setDayTime(14000);
        TestWorld.tick(40);
        assertEquals(10, sword.m_41773_());
        TestWorld.level().setDayTime(1000);
        TestWorld.tick(40);
        assertEquals(8, sword.m_41773_());
    }
}
