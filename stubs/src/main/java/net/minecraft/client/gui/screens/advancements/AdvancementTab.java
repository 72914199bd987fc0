// Stand-in for Minecraft net.minecraft.client.gui.screens.advancements.AdvancementTab (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.Advancement;

/** One tab of the advancements screen (a mixin target; holds its root advancement only). */
public class AdvancementTab {
    private final Advancement advancement;

    public AdvancementTab(Advancement advancement) {
        this.advancement = advancement;
    }

    /** getAdvancement */
    public Advancement m_97182_() {
        return advancement;
    }
}
