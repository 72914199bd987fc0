// Stand-in for Minecraft net.minecraft.world.entity.Entity (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * In this stub a single factory serves every entity, while Minecraft takes each entity's
     * damage sources from its level, so they depend on that level's registries.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private boolean onGround, noGravity, invulnerable, glowing, invisible, shiftKeyDown, sprinting;
    private int remainingFireTicks, airSupply = 300;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable private RemovalReason removalReason;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** entityData */
    protected final SynchedEntityData f_19804_;
    /** tickCount */
    public int f_19797_;
    /** hurtMarked: motion must be sent to the client */
    public boolean f_19864_;
    /** fallDistance */
    public float f_19789_;
    /** noPhysics */
    public boolean f_19794_;
    /** noCulling */
    public boolean f_19811_;
    /** invulnerableTime (damage frames) */
    public int f_19802_;
    /** xo, yo, zo: position at the start of the tick */
    public double f_19854_, f_19855_, f_19856_;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0, 0, 0);
        gatherCapabilities();
    }

    /** defineSynchedData */
    protected abstract void m_8097_();
    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);
    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    /** getAddEntityPacket: no network here */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    /** isPickable */
    public boolean m_6087_() { return false; }
    /** isAttackable */
    public boolean m_6097_() { return true; }

    /** tick */
    public void m_8119_() { m_6075_(); }

    /** baseTick: previous position, tickCount, ground contact (a non-air block right under the feet), fire */
    public void m_6075_() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19797_++;
        if (!f_19794_) {
            BlockPos below = new BlockPos((int) Math.floor(x), (int) Math.floor(y - 0.01), (int) Math.floor(z));
            // In this stub ground contact is set on each tick, and only when the feet sit within
            // 0.01 above a whole block height and the block just below is not air; for example y =
            // 64.005 gives 0.005 < 0.01 and checks the block at y 63. Minecraft sets onGround in
            // move from collisions instead.
            onGround = y - Math.floor(y) < 0.01 && !level.m_8055_(below).m_60795_();
        }
        // In this stub fire counts down with no water, lava or fire immunity checks, unlike
        // Minecraft's baseTick, where a fire-immune entity loses the ticks faster.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && this instanceof LivingEntity living && !level.f_46443_)
                living.m_6469_(m_269291_().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    public int m_19879_() { return id; }
    /** setId */
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** level() */
    public Level m_9236_() { return level; }
    /** readable: moves the entity to another level (level's add/teleport code) */
    public void setLevel(Level level) { this.level = level; }
    /** getRandom */
    public RandomSource m_217043_() { return f_19796_; }
    /** damageSources */
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** getName */
    public Component m_7755_() {
        // This stub never checks for a custom name; Minecraft returns the custom name when one is
        // set and falls back to the type name.
        return Component.m_237115_(type == null ? "entity.unknown" : type.m_20675_());
    }
    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }

    // ---- position, rotation, motion ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** blockPosition */
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    /** getPosition(partialTick) */
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial);
    }
    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        float w = m_20205_() / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, m_146908_(), m_146909_()); }
    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yRot); m_146926_(xRot);
    }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /** setXRot */
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /** getDirection: horizontal facing from the yaw */
    public net.minecraft.core.Direction m_6350_() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0F + 0.5F), 4)) {
            case 0 -> net.minecraft.core.Direction.SOUTH;
            case 1 -> net.minecraft.core.Direction.WEST;
            case 2 -> net.minecraft.core.Direction.NORTH;
            default -> net.minecraft.core.Direction.EAST;
        };
    }
    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    /** onGround */
    public boolean m_20096_() { return onGround; }

    public AABB m_20191_() { return bb; }
    /** getBbWidth */
    public float m_20205_() { return type == null ? 0.6F : type.width(); }
    /** getBbHeight */
    public float m_20206_() { return type == null ? 1.8F : type.height(); }
    /** getEyeHeight */
    public float m_20192_() { return m_20206_() * 0.85F; }
    /** getEyeY */
    public double m_20188_() { return y + m_20192_(); }
    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    /** getEyePosition(partialTick) */
    public Vec3 m_20299_(float partial) {
        Vec3 p = m_20318_(partial);
        return new Vec3(p.f_82479_, p.f_82480_ + m_20192_(), p.f_82481_);
    }
    /** getLookAngle */
    public Vec3 m_20154_() { return viewVector(xRot, yRot); }
    /** getViewVector(partialTick) */
    public Vec3 m_20252_(float partial) { return viewVector(xRot, yRot); }

    static Vec3 viewVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** pick: block ray from the eyes along the look vector */
    public HitResult m_19907_(double distance, float partial, boolean fluids) {
        Vec3 eye = m_20299_(partial);
        Vec3 end = eye.m_82549_(m_20252_(partial).m_82490_(distance));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /** distanceTo */
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** hurt: plain entities take no damage */
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    // ---- state flags ----
    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }
    /** isRemoved */
    public boolean m_213877_() { return removalReason != null; }
    /** remove(reason) */
    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; invalidateCaps(); }
    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /** isSpectator */
    public boolean m_5833_() { return false; }
    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    /** setShiftKeyDown */
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    /** isCrouching */
    public boolean m_6047_() { return shiftKeyDown; }
    /** setSprinting */
    public void m_6858_(boolean b) { sprinting = b; }
    /** isAlliedTo: no teams here */
    public boolean m_7307_(Entity other) { return false; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }
    /** setNoGravity / isNoGravity */
    public void m_20242_(boolean b) { noGravity = b; }
    public boolean m_20068_() { return noGravity; }
    /** setInvulnerable / isInvulnerable */
    public void m_20331_(boolean b) { invulnerable = b; }
    public boolean m_20147_() { return invulnerable; }
    /** setGlowingTag */
    public void m_146915_(boolean b) { glowing = b; }
    /** isInvisible / setInvisible */
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean b) { invisible = b; }
    /** getAirSupply / setAirSupply / getMaxAirSupply */
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_6062_() { return 300; }
    /** setSecondsOnFire */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    /** getRemainingFireTicks / setRemainingFireTicks / isOnFire */
    public int m_20094_() { return remainingFireTicks; }
    /** addTag / getTags / removeTag */
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public Set<String> m_19880_() { return tags; }

    // ---- save / load ----
    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // This stub writes only these keys; Minecraft also saves fall distance, portal cooldown,
        // custom name, silence and more.
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        // In this stub rotation is saved as two separate float keys, and load reads them back the
        // same way; Minecraft writes and reads a single Rotation list of two floats.
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("Glowing", glowing);
        // Fire and Air are written as ints in this stub; Minecraft stores both as shorts.
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            ListTag p = tag.m_128437_("Pos", 6);
            m_6034_(p.m_128772_(0), p.m_128772_(1), p.m_128772_(2));
        }
        if (tag.m_128441_("Motion")) {
            ListTag m = tag.m_128437_("Motion", 6);
            // This stub takes motion as it was saved, while Minecraft zeroes any component whose
            // size is above 10.
            m_20334_(m.m_128772_(0), m.m_128772_(1), m.m_128772_(2));
        }
        if (tag.m_128441_("Yaw")) yRot = tag.m_128457_("Yaw");
        if (tag.m_128441_("Pitch")) xRot = tag.m_128457_("Pitch");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        glowing = tag.m_128471_("Glowing");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        if (tag.m_128441_("Tags")) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
