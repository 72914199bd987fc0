/*
 * Plays one ordered scenario in which each step relies on the state the previous one left.
 * Activating `ruin_blade` on a zombie spawns a mark. The mark then tracks the moved zombie, and a
 * melee hit spawns a dagger that deals damage only at the end of its lifetime. Killing the zombie
 * removes the mark. Entities are gathered from a box 40 blocks wide and deep and 30 blocks tall,
 * centred on `X`.
 */
package com.example.resonantedge.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Netherite entities (ruin_blade's RuinMarkEntity follows its target; RuinBloodDaggerEntity hits after its dash). */
class NetheriteEntitiesTest {
    /**
     * This x coordinate is far from the ones other tests use, so the lookup box catches only this
     * test's entities.
     */
    private static final double X = 9900.5;

    private static <T extends Entity> List<T> near(Class<T> type) {
        return TestWorld.level().m_45976_(type, new AABB(X - 20, 50, -20, X + 20, 80, 20));
    }

    @Test
    void ruinBladeMarkFollowsItsTargetAndBloodDaggerStrikesAfterItsDash() {
        ServerPlayer player = TestWorld.player();
        player.m_7678_(X, 64, 0.5, 0.0F, 0.0F);
        SpiritSystem.setSpirit(player, 100.0);
        TestWorld.designatedSword(player, Items.f_42393_, "ruin_blade");
        Zombie zombie = TestWorld.zombie(X, 64, 3.0, true);

        // Activation must leave the zombie at 10 health and the player at 12.
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(10.0F, zombie.m_21223_(), 1e-4);
        assertEquals(12.0F, player.m_21223_(), 1e-4);
        List<RuinMarkEntity> marks = near(RuinMarkEntity.class);
        assertEquals(1, marks.size());
        RuinMarkEntity mark = marks.get(0);
        zombie.m_6021_(X + 1.5, 64, 4.0);
        TestWorld.tick(1);
        assertEquals(X + 1.5, mark.m_20185_(), 1e-6);
        // One tick after the zombie moves to (X + 1.5, 4.0), the mark sits over it at the zombie's
        // y plus its height plus `HEIGHT_ABOVE_HEAD`.
        assertEquals(64 + zombie.m_20206_() + RuinMarkEntity.HEIGHT_ABOVE_HEAD, mark.m_20186_(), 1e-4);
        assertEquals(4.0, mark.m_20189_(), 1e-6);

        // Health is reset to 20 before the melee hit, so `afterMelee` is measured from a known
        // value.
        zombie.m_21153_(20.0F);
        zombie.f_19802_ = 0;
        player.m_5706_(zombie);
        float afterMelee = zombie.m_21223_();
        List<RuinBloodDaggerEntity> daggers = near(RuinBloodDaggerEntity.class);
        assertEquals(1, daggers.size());
        // After `TOTAL_LIFETIME - 2` ticks the zombie has taken no dagger damage. Two more ticks
        // must bring exactly 3 damage and remove the dagger.
        TestWorld.tick(RuinBloodDaggerEntity.TOTAL_LIFETIME - 2);
        assertEquals(afterMelee, zombie.m_21223_());
        TestWorld.tick(2);
        assertEquals(afterMelee - 3.0F, zombie.m_21223_(), 1e-4);
        assertTrue(daggers.get(0).m_213877_());

        // The zombie takes 100 damage credited to the player, and after one tick the mark must be
        // removed as well.
        zombie.m_6469_(zombie.m_269291_().m_269075_(player), 100.0F);
        TestWorld.tick(1);
        assertTrue(mark.m_213877_());
    }
}
