// Stand-in for Minecraft net.minecraft.world.effect.MobEffects (not rebuilt here): only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Only four effects are defined in this stub, under Minecraft's registry names; Minecraft's class
 * holds many more.
 */
public class MobEffects {
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81)
            .addAttributeModifier(Attributes.f_22279_, "B6B74691-EA99-45EB-8C66-FACA22633CFD", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
    /** DAMAGE_BOOST */
    public static final MobEffect f_19600_ = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700)
            .addAttributeModifier(Attributes.f_22281_, "0F330EBB-04D6-43F5-BC41-B654D0C04924", 3.0, AttributeModifier.Operation.ADDITION));
    /** REGENERATION */
    public static final MobEffect f_19605_ = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB));
    /** WEAKNESS */
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.f_22281_, "D18BDA89-5FD9-414A-B13F-5B96685AD85D", -4.0, AttributeModifier.Operation.ADDITION));

    private static MobEffect register(String name, MobEffect effect) {
        return Registry.register(BuiltInRegistries.f_256974_, new ResourceLocation("minecraft", name), effect);
    }
}
