// Stand-in for Minecraft net.minecraft.world.damagesource.DamageSource (not rebuilt here): only what the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A damage source: a message id (the damage type's name), the direct and the causing entity. */
public class DamageSource {
    private final String msgId;
    @Nullable private final Entity direct;
    @Nullable private final Entity causing;
    private final boolean bypassesArmor;

    public DamageSource(String msgId, @Nullable Entity direct, @Nullable Entity causing, boolean bypassesArmor) {
        this.msgId = msgId;
        this.direct = direct;
        this.causing = causing;
        this.bypassesArmor = bypassesArmor;
    }

    public DamageSource(String msgId, @Nullable Entity direct, @Nullable Entity causing) {
        this(msgId, direct, causing, false);
    }

    /** getMsgId */
    public String m_19385_() { return msgId; }
    /** getEntity: the entity responsible (owner of a projectile, the attacker) */
    @Nullable public Entity m_7639_() { return causing; }
    /** getDirectEntity: the entity that hit (projectile or attacker) */
    @Nullable public Entity m_7640_() { return direct; }
    /** readable: armour does not reduce this damage */
    public boolean bypassesArmor() { return bypassesArmor; }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
