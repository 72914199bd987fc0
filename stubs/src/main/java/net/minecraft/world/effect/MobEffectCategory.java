// Stand-in for Minecraft net.minecraft.world.effect.MobEffectCategory (not rebuilt here): only what the mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
