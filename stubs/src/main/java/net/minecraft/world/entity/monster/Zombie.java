// Stand-in for Minecraft net.minecraft.world.entity.monster.Zombie (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    /**
     * Baby state is a bare field here; in Minecraft it is synced entity data and setBaby also
     * changes speed.
     */
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22281_).m_22100_(3.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.23);
        m_21051_(Attributes.f_22284_).m_22100_(2.0);
    }

    /** setBaby */
    public void m_6863_(boolean baby) { this.baby = baby; }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("IsBaby", baby); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); baby = tag.m_128471_("IsBaby"); }
}
