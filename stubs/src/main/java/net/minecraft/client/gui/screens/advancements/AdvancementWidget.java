// Stand-in for Minecraft net.minecraft.client.gui.screens.advancements.AdvancementWidget (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.screens.advancements;

import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

/** One advancement node of a tab (a mixin target; holds its advancement and progress only). */
public class AdvancementWidget {
    /** advancement */
    private final Advancement f_97242_;
    /** progress */
    @Nullable private AdvancementProgress f_97250_;

    public AdvancementWidget(Advancement advancement) {
        this.f_97242_ = advancement;
    }
}
