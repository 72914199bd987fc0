/*
 * Puts all six legacy echoes on one sword and checks each bonus from the outside: skill and normal
 * hit damage, extra mastery on a kill, attack speed and knockback attributes, and reduced damage
 * taken. The attribute checks run after a tick because the bonuses are applied to the holder then,
 * and the final swap to another item shows they are removed again.
 */
package com.example.resonantedge.weapon.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Legacy echoes give their per-material bonuses (skill damage, normal hits, mastery, knockback, attack speed, damage taken). */
class LegacyEchoTest {
    /**
     * Each call spawns a fresh zombie at the same spot so every damage check starts from full
     * health.
     */
    private static Zombie zombie() {
        Zombie zombie = EntityType.f_20501_.m_20615_(TestWorld.level());
        zombie.m_6021_(51702.5, 64, 0.5);
        TestWorld.level().m_7967_(zombie);
        return zombie;
    }

    @Test
    void echoesOnTheHeldWeaponApplyTheirMaterialBonuses() {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(51700.5, 64, 0.5);
        SpiritSystem.setSpirit(player, 50.0);
        TestWorld.tick(1);
        ItemStack sword = new ItemStack(Items.f_42388_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        // The six echo ids are added one by one before the data is saved back onto the stack.
        for (String echo : new String[] {"wood_echo", "stone_echo", "iron_echo", "gold_echo", "diamond_echo", "netherite_echo"}) data.addLegacyEcho(echo);
        WeaponManager.saveWeaponData(sword, data);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        // The base values are read before any tick with the echoed sword, so they serve as the
        // unmodified reference.
        double baseSpeed = player.m_21051_(Attributes.f_22283_).m_22135_();
        double baseKnockback = player.m_21051_(Attributes.f_22278_).m_22135_();

        Zombie target = zombie();
        assertTrue(LegacyEchoEffectManager.dealSkillDamage(player, target, 10.0F));
        // Requested skill damage 10 becomes 10.5; the 0.984 factor is the zombie's own reduction,
        // applied the same way for the normal hit below.
        assertEquals(20.0F - 10.5F * 0.984F, target.m_21223_(), 1e-4);
        target = zombie();
        target.m_6469_(player.m_269291_().m_269075_(player), 10.0F);
        assertEquals(20.0F - 10.5F * 0.984F, target.m_21223_(), 1e-4);
        // The zombie left at 1 health dies from the next hit, and the kill adds 1.05 mastery:
        // whole mastery 1 plus the fraction 0.05 kept in the ResonantEdgeMasteryFraction tag.
        target.m_21153_(1.0F);
        target.f_19802_ = 0;
        target.m_6469_(player.m_269291_().m_269075_(player), 10.0F);
        assertEquals(0.05, sword.m_41783_().m_128459_("ResonantEdgeMasteryFraction"), 1e-9);
        assertEquals(1, WeaponManager.getWeaponData(sword).getMastery());

        SpiritSystem.setSpirit(player, 50.0);
        TestWorld.tick(1);
        // After a tick, attack speed is multiplied by 1.05 and knockback gains a flat 0.05.
        assertEquals(baseSpeed * 1.05, player.m_21051_(Attributes.f_22283_).m_22135_(), 1e-9);
        assertEquals(baseKnockback + 0.05, player.m_21051_(Attributes.f_22278_).m_22135_(), 1e-9);
        Zombie attacker = zombie();
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 10.0F);
        // An incoming 10 is reduced to 9.5, measured from the player's maximum health.
        assertEquals(player.m_21233_() - 9.5F, player.m_21223_(), 1e-4);

        // Swapping the main hand item and ticking restores both attributes exactly to their base
        // values.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_));
        SpiritSystem.setSpirit(player, 50.0);
        TestWorld.tick(1);
        assertEquals(baseSpeed, player.m_21051_(Attributes.f_22283_).m_22135_(), 1e-9);
        assertEquals(baseKnockback, player.m_21051_(Attributes.f_22278_).m_22135_(), 1e-9);
    }
}
