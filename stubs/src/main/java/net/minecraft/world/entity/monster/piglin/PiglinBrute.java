// Stand-in for Minecraft net.minecraft.world.entity.monster.piglin.PiglinBrute (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class PiglinBrute extends Monster {
    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22281_).m_22100_(7.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.35);
    }
}
