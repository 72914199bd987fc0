/*
 * Keeps a mark floating HEIGHT_ABOVE_HEAD above a living target's head for up to LIFETIME_TICKS
 * ticks. configure stores the target id in synced data and places the mark at once. Each tick,
 * both sides look the target up by id and remove the mark when it is missing, dead or too old;
 * only the server moves it. Nothing is written to or read from NBT.
 */
package com.example.resonantedge.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class RuinMarkEntity extends Entity {
    /**
     * Holds -1 until configure sets it, and both sides resolve the target from this id every tick.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(RuinMarkEntity.class, EntityDataSerializers.f_135028_);

    public static final int LIFETIME_TICKS = 160;
    public static final double HEIGHT_ABOVE_HEAD = 0.42D;

    public RuinMarkEntity(EntityType<? extends RuinMarkEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        // f_19811_ is set only here, while f_19794_ is set again on every tick.
        this.f_19811_ = true;
    }

    public void configure(LivingEntity target) {
        this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
        moveToTarget(target, 0.0D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19794_ = true;
        this.m_20334_(0.0D, 0.0D, 0.0D);

        LivingEntity target = getTarget();
        // The target check comes before the age check, so a mark whose target vanished is removed
        // even early in its life.
        if (target == null || !target.m_6084_()) {
            // Give the client a few ticks for the target entity to arrive
            if (m_9236_().f_46443_ && f_19797_ <= 5) {
                return;
            }
            m_146870_();
            return;
        }

        if (f_19797_ >= LIFETIME_TICKS) {
            m_146870_();
            return;
        }

        // Client ticks skip the repositioning, so the client never computes the mark's position
        // itself.
        if (!m_9236_().f_46443_) {
            moveToTarget(target, 0.0D);
        }
    }

    private void moveToTarget(LivingEntity target, double verticalOffset) {
        // A target with feet at y=64 and height 1.8 puts the mark at 64+1.8+0.42 = 66.22; both
        // callers pass 0.0 for verticalOffset.
        double targetY = target.m_20186_() + target.m_20206_() + HEIGHT_ABOVE_HEAD + verticalOffset;
        this.m_6034_(target.m_20185_(), targetY, target.m_20189_());
    }

    public int getTargetEntityId() {
        return this.f_19804_.m_135370_(TARGET_ID);
    }

    public LivingEntity getTarget() {
        Entity entity = m_9236_().m_6815_(getTargetEntityId());
        return entity instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TARGET_ID, -1);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
