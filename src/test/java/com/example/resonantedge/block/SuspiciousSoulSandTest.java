/*
 * Places suspicious soul sand directly in the server level, checks that it gets a brushable block
 * entity, then brushes it from a nearby player until the block is replaced and exactly one drop
 * from three rune item ids remains.
 */
package com.example.resonantedge.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.TestWorld;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Suspicious soul sand placed on the server and brushed yields its archaeology loot and turns into soul sand. */
class SuspiciousSoulSandTest {
    @Test
    void brushingPlacedSoulSandDropsArchaeologyLoot() {
        ServerPlayer player = TestWorld.player();
        ServerLevel level = TestWorld.level();
        BlockPos pos = new BlockPos(52100, 64, 0);
        // The player stands three blocks east of the block being brushed.
        player.m_6021_(52103.5, 64, 0.5);
        level.m_46597_(pos, ResonantEdge.SUSPICIOUS_SOUL_SAND.get().m_49966_());
        assertTrue(level.m_7702_(pos) instanceof BrushableBlockEntity);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_271356_));
        // Ten strokes of the brush's use-on call, each followed by 10 ticks, give 100 ticks of
        // brushing; the block must be finished within that.
        for (int stroke = 0; stroke < 10; stroke++) {
            Items.f_271356_.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
            TestWorld.tick(10);
        }
        assertEquals(Blocks.f_50135_, level.m_8055_(pos).m_60734_());
        List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2));
        // Exactly one item entity within two blocks: the loot drop, with nothing else left behind.
        assertEquals(1, drops.size());
        String id = BuiltInRegistries.f_257033_.m_7981_(drops.get(0).m_32055_().m_41720_()).toString();
        // The id is passed as the failure message so an unexpected drop is named.
        assertTrue(Set.of("resonantedge:nether_rune_fragment", "resonantedge:netherite_rune_fragment", "resonantedge:nether_blank_rune").contains(id), id);
    }
}
