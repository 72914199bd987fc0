package com.example.resonantedge.weapon.skill.wooden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.client.WeaponSkillCooldownClient;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 20: wooden sword skills (active leaf_tornado, reactive thorn_wrath, passive photosynthesis). */
class WoodenSwordSkillsTest {
    private static final double X = 7300.5;

    private static ServerPlayer player() {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(X, 64, 0.5);
        SpiritSystem.setSpirit(player, 100.0);
        return player;
    }

    private static ItemStack designate(ServerPlayer player, Item item, String skill) {
        ItemStack stack = new ItemStack(item);
        WeaponData data = WeaponManager.getWeaponData(stack);
        data.loadSkillData(skill, true, false, 3);
        assertTrue(data.equipSkill(skill, 0));
        WeaponManager.saveWeaponData(stack, data);
        player.m_150109_().m_6836_(0, stack);
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(0, stack));
        return stack;
    }

    private static Zombie zombie(double dx) {
        Zombie zombie = EntityType.f_20501_.m_20615_(TestWorld.level());
        zombie.m_6021_(X + dx, 64, 0.5);
        TestWorld.level().m_7967_(zombie);
        return zombie;
    }

    @Test
    void leafTornadoHitsNearbyEnemiesAndStartsItsCooldown() {
        ServerPlayer player = player();
        designate(player, Items.f_42420_, "leaf_tornado");
        Zombie near = zombie(2), far = zombie(6);
        int sent = TestWorld.level().particles.size();
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(20.0F - 3.0F * 0.98F, near.m_21223_(), 1e-4);
        assertTrue(near.m_21023_(MobEffects.f_19613_));
        assertEquals(20.0F, far.m_21223_());
        assertEquals(80.0, SpiritSystem.getSpirit(player), 1e-6);
        assertTrue(TestWorld.level().particles.subList(sent, TestWorld.level().particles.size()).stream()
                .anyMatch(p -> p.type() == ModParticles.LEAF));
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "leaf_tornado"));
        assertTrue(WeaponSkillCooldownClient.isOnCooldown("leaf_tornado"));
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(80.0, SpiritSystem.getSpirit(player), 1e-6);
    }

    @Test
    void thornWrathStrikesBackWhenTheWielderIsHurt() {
        ServerPlayer player = player();
        designate(player, Items.f_42420_, "thorn_wrath");
        Zombie attacker = zombie(1), bystander = zombie(-3);
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 2.0F);
        assertEquals(20.0F - 4.0F * 0.984F, attacker.m_21223_(), 1e-4);
        assertEquals(20.0F - 2.4F * 0.968F, bystander.m_21223_(), 1e-4);
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "thorn_wrath"));
    }

    @Test
    void photosynthesisRepairsTheDesignatedSwordByDay() {
        ServerPlayer player = player();
        ItemStack sword = designate(player, Items.f_42420_, "photosynthesis");
        sword.m_41721_(10);
        TestWorld.level().setDayTime(14000);
        TestWorld.tick(40);
        assertEquals(10, sword.m_41773_());
        TestWorld.level().setDayTime(1000);
        TestWorld.tick(40);
        assertEquals(8, sword.m_41773_());
    }
}
