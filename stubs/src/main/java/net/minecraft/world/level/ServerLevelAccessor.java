// Stand-in for Minecraft net.minecraft.world.level.ServerLevelAccessor (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** Server-side level access. */
public interface ServerLevelAccessor extends LevelAccessor {
    /** getLevel */
    ServerLevel m_6018_();
}
