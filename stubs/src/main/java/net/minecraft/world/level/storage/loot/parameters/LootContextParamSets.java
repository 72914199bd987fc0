// Stand-in for Minecraft net.minecraft.world.level.storage.loot.parameters.LootContextParamSets (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    /** CHEST: needs ORIGIN (THIS_ENTITY optional) */
    public static final LootContextParamSet f_81411_ = new LootContextParamSet(Set.of(LootContextParams.f_81460_));
}
