// Stand-in for Minecraft net.minecraft.world.entity.Display (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Display entities: the display's own keys (block_state, transformation, interpolation, shadow ...)
 * are kept as given in a compound, read by load and written back by save.
 */
public abstract class Display extends Entity {
    private static final java.util.Set<String> ENTITY_KEYS = java.util.Set.of("Pos", "Motion", "Yaw", "Pitch", "UUID",
            "OnGround", "NoGravity", "Invulnerable", "Glowing", "Fire", "Air", "Tags", "ForgeData");
    private final CompoundTag displayData = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        f_19794_ = true;
        f_19811_ = true;
    }

    /** readable: the display's own data as last loaded */
    public CompoundTag displayData() { return displayData; }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {
        for (String key : tag.m_128431_())
            if (!ENTITY_KEYS.contains(key)) displayData.m_128365_(key, tag.m_128423_(key).m_6426_());
    }
    @Override protected void m_7380_(CompoundTag tag) {
        for (String key : displayData.m_128431_()) tag.m_128365_(key, displayData.m_128423_(key).m_6426_());
    }

    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<?> type, Level level) { super(type, level); }
    }
}
