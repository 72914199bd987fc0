/*
 * A harmful mob effect with a fixed colour that adds no behaviour to MobEffect.
 */
package com.example.resonantedge.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ResonanceEffect extends MobEffect {
    public ResonanceEffect() {
        super(MobEffectCategory.HARMFUL, 0x73E6FF);
    }
}
