/*
 * Drives a dagger that hovers beside a living target, pulls back, then dashes into it and applies
 * the owner's hit. configure fixes the owner, damage, target id and a per-order offset around the
 * target; the target id and offsets are synced entity data, so both sides rebuild the same anchor
 * each tick. m_8119_ recomputes that anchor from the target's current position and picks a phase
 * from f_19797_. Only the server checks the owner and, once the lifetime is reached, calls
 * NetheriteSwordActiveSkills.resolveRuinBloodDaggerHit before removing the dagger.
 */
package com.example.resonantedge.entity;

import com.example.resonantedge.weapon.skill.netherite.NetheriteSwordActiveSkills;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class RuinBloodDaggerEntity extends Entity {
    /**
     * The target is kept as an entity id and looked up again on every tick; until configure runs
     * it holds -1 from m_8097_.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(RuinBloodDaggerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> OFFSET_X = SynchedEntityData.m_135353_(RuinBloodDaggerEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OFFSET_Y = SynchedEntityData.m_135353_(RuinBloodDaggerEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OFFSET_Z = SynchedEntityData.m_135353_(RuinBloodDaggerEntity.class, EntityDataSerializers.f_135029_);

    public static final int FOLLOW_TICKS = 52;
    public static final int PULLBACK_TICKS = 4;
    public static final int DASH_TICKS = 4;
    /**
     * 52 + 4 + 4 = 60 ticks: ticks up to 52 follow, 53 to 56 pull back, 57 onward dash, and the
     * hit resolves at tick 60.
     */
    public static final int TOTAL_LIFETIME = FOLLOW_TICKS + PULLBACK_TICKS + DASH_TICKS;

    /**
     * Each follow tick closes 42% of the remaining gap to the anchor, so a 1.0 gap becomes 0.58,
     * then about 0.34.
     */
    private static final double FOLLOW_LERP = 0.42D;
    private static final double PULLBACK_DISTANCE = 0.62D;
    private static final double PULLBACK_RISE = 0.16D;

    /**
     * Only the UUID is kept, and getOwner resolves it again each time it is needed, so it survives
     * a save and reload.
     */
    private UUID ownerUuid;
    private float damage;

    public RuinBloodDaggerEntity(EntityType<? extends RuinBloodDaggerEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * order picks one of three slots through floorMod, so negative orders still map into 0..2; for
     * example -1 gives slot 2.
     */
    public void configure(ServerPlayer owner, LivingEntity target, float damage, int order) {
        this.ownerUuid = owner.m_20148_();
        this.damage = damage;
        this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());

        Vec3 horizontal = owner.m_20182_().m_82546_(target.m_20182_());
        horizontal = new Vec3(horizontal.f_82479_, 0.0D, horizontal.f_82481_);
        // If the owner stands straight above or below the target, the flattened vector is near
        // zero and cannot be normalized, so +Z is used instead.
        if (horizontal.m_82556_() <= 1.0E-6D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            horizontal = horizontal.m_82541_();
        }
        // Perpendicular to the target-to-owner direction in the horizontal plane
        Vec3 side = new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_);

        // Slots 0 and 1 mirror each other across the owner-target line, 1.10 to either side and
        // 0.16 toward the owner; slot 2 sits 0.56 to the side and 0.78 away from the owner. With
        // horizontal (0,0,1), slot 0 gives (-1.10, 0, 0.16).
        int variant = Math.floorMod(order, 3);
        Vec3 lateralOffset = switch (variant) {
            case 1 -> side.m_82490_(-1.10D).m_82549_(horizontal.m_82490_(0.16D));
            case 2 -> side.m_82490_(0.56D).m_82549_(horizontal.m_82490_(-0.78D));
            default -> side.m_82490_(1.10D).m_82549_(horizontal.m_82490_(0.16D));
        };

        // For a target 1.8 tall, slots 0 and 1 hover at 1.8*0.96+0.62 = 2.348 and slot 2 at
        // 1.8*1.02+0.76 = 2.596 above its feet.
        float height = (float) (target.m_20206_() * (variant == 2 ? 1.02D : 0.96D) + (variant == 2 ? 0.76D : 0.62D));
        this.f_19804_.m_135381_(OFFSET_X, (float) lateralOffset.f_82479_);
        this.f_19804_.m_135381_(OFFSET_Y, height);
        this.f_19804_.m_135381_(OFFSET_Z, (float) lateralOffset.f_82481_);

        // The offsets must be written before this call, since getFollowAnchor reads them back from
        // synced data.
        Vec3 anchor = getFollowAnchor(target);
        this.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Reset on every tick after super.m_8119_(), so the phase code below runs with the same
        // flag and motion each tick.
        this.f_19794_ = true;
        this.m_20256_(Vec3.f_82478_);

        LivingEntity target = getTarget();
        if (target == null || !target.m_6084_()) {
            // Give the client a few ticks for the target entity to arrive
            if (m_9236_().f_46443_ && f_19797_ <= 5) {
                return;
            }
            m_146870_();
            return;
        }

        // The owner check runs only off the client, because getOwner returns null outside a
        // ServerLevel and would discard every client-side dagger. A dagger is also removed if its
        // owner is in a different level.
        if (!m_9236_().f_46443_) {
            ServerPlayer owner = getOwner();
            if (owner == null || !owner.m_6084_() || owner.m_284548_() != m_9236_()) {
                m_146870_();
                return;
            }
        }

        // Rebuilt every tick from the target's current position, so all three phases track a
        // moving target; the dash aims at 52% of the target's height.
        Vec3 anchor = getFollowAnchor(target);
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
        Vec3 outward = anchor.m_82546_(targetCenter);
        // If the anchor coincides with the target centre, the outward direction falls back to
        // straight up.
        if (outward.m_82556_() <= 1.0E-6D) {
            outward = new Vec3(0.0D, 1.0D, 0.0D);
        } else {
            outward = outward.m_82541_();
        }
        // The pull-back point lies 0.62 farther out from the centre than the anchor and 0.16
        // higher.
        Vec3 pullbackPosition = anchor.m_82549_(outward.m_82490_(PULLBACK_DISTANCE)).m_82520_(0.0D, PULLBACK_RISE, 0.0D);

        // Phase 1: hover beside the target
        if (f_19797_ <= FOLLOW_TICKS) {
            Vec3 next = m_20182_().m_165921_(anchor, FOLLOW_LERP);
            // Adding the entity's id shifts the wave's phase per dagger, so several daggers do not
            // bob in step; the wave swings by at most 0.032.
            double hoverWave = Math.sin((f_19797_ + m_19879_()) * 0.24D) * 0.032D;
            next = next.m_82520_(0.0D, hoverWave, 0.0D);
            this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            return;
        }

        // Phase 2: pull back away from the target
        int pullbackEnd = FOLLOW_TICKS + PULLBACK_TICKS;
        if (f_19797_ <= pullbackEnd) {
            // Smoothstep easing: at tick 53 progress is 0.25 and eased is 0.15625; at tick 54 both
            // are 0.5.
            double progress = Mth.m_14008_((f_19797_ - FOLLOW_TICKS) / (double) PULLBACK_TICKS, 0.0D, 1.0D);
            double eased = progress * progress * (3.0D - 2.0D * progress);
            Vec3 next = anchor.m_165921_(pullbackPosition, eased);
            this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            return;
        }

        // Phase 3: dash into the target and resolve the hit
        double dashProgress = Mth.m_14008_((f_19797_ - pullbackEnd) / (double) DASH_TICKS, 0.0D, 1.0D);
        // Cubic easing starts slowly and speeds up: tick 57 gives 0.015625 of the way, and tick 60
        // reaches the target centre.
        double dashEased = dashProgress * dashProgress * dashProgress;
        Vec3 next = pullbackPosition.m_165921_(targetCenter, dashEased);
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

        // If the owner has gone or the target died during the dash, the dagger is removed without
        // dealing the hit.
        if (!m_9236_().f_46443_ && f_19797_ >= TOTAL_LIFETIME) {
            ServerPlayer owner = getOwner();
            if (owner != null && target.m_6084_()) {
                NetheriteSwordActiveSkills.resolveRuinBloodDaggerHit(owner, target, damage);
            }
            m_146870_();
        }
    }

    public int getTargetEntityId() {
        return this.f_19804_.m_135370_(TARGET_ID);
    }

    /**
     * Returns null when the id resolves to nothing or to a non-living entity, which the tick
     * treats like a dead target.
     */
    public LivingEntity getTarget() {
        Entity entity = m_9236_().m_6815_(getTargetEntityId());
        return entity instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    private ServerPlayer getOwner() {
        if (ownerUuid == null || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Player player = serverLevel.m_46003_(ownerUuid);
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    /**
     * The offsets are added in world axes, so they stay as fixed at configure time and do not turn
     * with the target.
     */
    private Vec3 getFollowAnchor(LivingEntity target) {
        return target.m_20182_().m_82520_(this.f_19804_.m_135370_(OFFSET_X), this.f_19804_.m_135370_(OFFSET_Y), this.f_19804_.m_135370_(OFFSET_Z));
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(OFFSET_X, 0.0F);
        // OFFSET_Y starts at 1.5 so an unconfigured dagger still has a height; configure
        // overwrites all four values.
        this.f_19804_.m_135372_(OFFSET_Y, 1.5F);
        this.f_19804_.m_135372_(OFFSET_Z, 0.0F);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        if (compound.m_128403_("Owner")) {
            this.ownerUuid = compound.m_128342_("Owner");
        }
        this.damage = compound.m_128457_("Damage");
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        if (ownerUuid != null) {
            compound.m_128362_("Owner", ownerUuid);
        }
        compound.m_128350_("Damage", damage);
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
        // Forge's spawn packet is used so clients can create this mod-registered type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
