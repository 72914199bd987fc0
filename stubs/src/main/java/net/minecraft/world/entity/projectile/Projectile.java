// Stand-in for Minecraft net.minecraft.world.entity.projectile.Projectile (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * A projectile with an owner. No flight here: readable impact(hit) is the host's entry point; it
 * posts ProjectileImpactEvent and, unless the handlers skip the hit, onHit damages the entity hit.
 */
public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    /** readable: damage dealt to an entity hit */
    public float damage = 2.0F;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** setOwner */
    public void m_5602_(@Nullable Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.m_20148_();
    }

    /** getOwner */
    @Nullable
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level) cachedOwner = level.m_8791_(ownerUUID);
        return cachedOwner;
    }

    /** readable: the projectile reaches hit; returns whether onHit ran */
    public boolean impact(HitResult hit) {
        ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        ProjectileImpactEvent.ImpactResult result = event.getImpactResult();
        if (result == ProjectileImpactEvent.ImpactResult.SKIP_ENTITY && hit instanceof EntityHitResult) return false;
        if (result == ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE) { m_146870_(); return false; }
        m_6532_(hit);
        return true;
    }

    /** onHit */
    protected void m_6532_(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit)
            entityHit.m_82443_().m_6469_(m_269291_().projectile(this, m_19749_()), damage);
        m_146870_();
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner"); }
    @Override protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); }
}
