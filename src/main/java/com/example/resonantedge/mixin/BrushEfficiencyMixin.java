/*
 * Lets a player brush a brushable block in fewer strokes when the main-hand item carries the mod's
 * brush efficiency enchantment. The int constant 10 in brush is swapped, on each call, for a value
 * built from a progress total kept per block entity. Each stroke adds 1.0 + 0.3 × level to that
 * total, capped at 2.5. Once the total reaches the original constant the hook returns f_276531_,
 * and until then it returns f_276531_ + 1.
 */
package com.example.resonantedge.mixin;

import com.example.resonantedge.enchantment.ModEnchantments;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(BrushableBlockEntity.class)
public abstract class BrushEfficiencyMixin {
    @Unique
    private static final long resonantedge$RESET_TICKS = 40L; //连续刷击超过约2秒自动重置进度。
    @Shadow
    private int f_276531_;
    @Unique
    private double resonantedge$brushProgress;
    @Unique
    private long resonantedge$lastBrushTick = Long.MIN_VALUE;

    @ModifyConstant(method = "brush", constant = @Constant(intValue = 10))
    private int resonantedge$reduceBrushesRequired(int baseBrushCount, long gameTime, Player player,
                                                   Direction direction) {
        int level = EnchantmentHelper.m_44843_(ModEnchantments.BRUSH_EFFICIENCY.get(), player.m_21205_());
        if (level <= 0) {
            return baseBrushCount;
        }

        // Progress restarts on the first stroke and after any gap of 40 or more ticks.
        if (resonantedge$lastBrushTick == Long.MIN_VALUE || gameTime - resonantedge$lastBrushTick >= resonantedge$RESET_TICKS) {
            resonantedge$brushProgress = 0.0D;
        }

        //每次刷击按附魔等级累计进度，最多相当于2.5次刷击
        double speedMultiplier = Math.min(2.5D, 1.0D + 0.3D * level);
        resonantedge$brushProgress += speedMultiplier;
        resonantedge$lastBrushTick = gameTime;

        // Example: level 1 adds 1.3 per stroke, so the eighth stroke reaches 10.4 ≥ 10. Level 5 or
        // higher adds 2.5 and needs four strokes. Without the enchantment the constant stays 10.
        return resonantedge$brushProgress >= baseBrushCount ? f_276531_ : f_276531_ + 1;
    }
}
