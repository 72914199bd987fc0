// Stand-in for Minecraft net.minecraft.world.phys.shapes.CollisionContext (not rebuilt here): only what the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    /** the entity colliding, or null */
    Entity entity();

    /** empty */
    static CollisionContext m_82749_() { return () -> null; }
    /** of(entity) */
    static CollisionContext m_82750_(Entity entity) { return () -> entity; }
}
