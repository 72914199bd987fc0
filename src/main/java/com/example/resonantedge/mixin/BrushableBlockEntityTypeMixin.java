/*
 * Forces BlockEntityType.isValid to report true for any state of the mod's suspicious soul sand
 * block, before its own check runs. Because of this, every BlockEntityType instance accepts that
 * block. For every other state the callback is left alone and the normal check decides.
 */
package com.example.resonantedge.mixin;

import com.example.resonantedge.ResonantEdge;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockEntityType.class)
public abstract class BrushableBlockEntityTypeMixin {
    @Inject(method = "isValid", at = @At("HEAD"), cancellable = true)
    private void resonantedge$allowSuspiciousSoulSand(BlockState state, CallbackInfoReturnable<Boolean> callback) {
        if (state.m_60713_(ResonantEdge.SUSPICIOUS_SOUL_SAND.get())) {
            callback.setReturnValue(true);
        }
    }
}
