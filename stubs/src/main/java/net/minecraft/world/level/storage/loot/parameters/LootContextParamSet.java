// Stand-in for Minecraft net.minecraft.world.level.storage.loot.parameters.LootContextParamSet (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** The parameters a kind of loot roll must be given. */
public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(Set<LootContextParam<?>> required) { this.required = Set.copyOf(required); }

    /** getRequired */
    public Set<LootContextParam<?>> m_81394_() { return required; }
}
