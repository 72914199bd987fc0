/*
 * A harmful mob effect with a fixed colour that adds no behaviour to MobEffect.
 */
package com.example.resonantedge.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ParasiticSporeEffect extends MobEffect {
    public ParasiticSporeEffect() {
        super(MobEffectCategory.HARMFUL, 0x6F9B48);
    }
}
