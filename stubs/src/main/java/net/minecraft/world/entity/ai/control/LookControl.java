// Stand-in for Minecraft net.minecraft.world.entity.ai.control.LookControl (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Where a mob wants to look; recorded only (no AI turns the head here). */
public class LookControl {
    protected final Mob mob;
    /** readable: the wanted look position and whether one is set */
    public double wantedX, wantedY, wantedZ;
    public boolean lookAtWanted;

    public LookControl(Mob mob) { this.mob = mob; }

    /** setLookAt(entity, maxYawChange, maxPitchChange): aims at the entity's eyes */
    public void m_24960_(Entity entity, float yMax, float xMax) {
        wantedX = entity.m_20185_();
        wantedY = entity.m_20188_();
        wantedZ = entity.m_20189_();
        lookAtWanted = true;
    }
}
