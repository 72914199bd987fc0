// Stand-in for Minecraft net.minecraft.world.entity.LivingEntity (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;

/**
 * Health, absorption, attributes, effects, equipment and the damage pipeline:
 * LivingAttackEvent -> shield (ShieldBlockEvent) -> damage frames -> LivingHurtEvent -> armour ->
 * absorption -> LivingDamageEvent -> health -> LivingDeathEvent -> LivingDropsEvent / LivingExperienceDropEvent.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    /** dead */
    protected boolean f_20890_;
    /** deathTime */
    public int f_20919_;
    /** hurtTime */
    public int f_20916_;
    /** swinging */
    public boolean f_20911_;
    /** swingingArm */
    public InteractionHand f_20912_;
    /** readable: experience points handed out at the last death (after LivingExperienceDropEvent) */
    public int droppedExperience;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.register(Attributes.f_22276_, 20.0);
        attributes.register(Attributes.f_22278_, 0.0);
        attributes.register(Attributes.f_22279_, 0.7);
        attributes.register(Attributes.f_22284_, 0.0);
        attributes.register(Attributes.f_22285_, 0.0);
        health = m_21233_();
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        absorption = tag.m_128457_("AbsorptionAmount");
    }
    /**
     * Only health and absorption are saved here; vanilla also writes active effects, attributes,
     * hurt and death times and other state.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
    }

    // ---- attributes ----
    /** getAttributes */
    public AttributeMap m_21204_() { return attributes; }
    /** getAttribute */
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    /** getAttributeValue */
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    // ---- health ----
    /** getHealth */
    public float m_21223_() { return health; }
    /** setHealth: clamped to 0..max */
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(value, m_21233_())); }
    /** getMaxHealth */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /** heal */
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
    /** getAbsorptionAmount */
    public float m_6103_() { return absorption; }
    /** setAbsorptionAmount */
    public void m_7911_(float amount) { absorption = Math.max(0.0F, amount); }
    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    // ---- damage ----
    /** hurt: true when the damage went through */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || m_21224_() || (m_20147_() && !source.bypassesArmor() && !"outOfWorld".equals(source.m_19385_())))
            return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        Entity attacker = source.m_7639_();
        if (amount > 0.0F && isBlockedByShield(source)) {
            ShieldBlockEvent block = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block)) amount -= block.getBlockedDamage();
        }
        boolean fresh = f_19802_ <= 10;
        if (!fresh) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20916_ = 10;
        }
        // a top-up hit inside the damage frames neither knocks back nor marks the motion
        if (fresh && attacker != null && source.m_7640_() != null) {
            double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
            if (dx * dx + dz * dz < 1.0E-4) { dx = Math.random() - 0.5; dz = Math.random() - 0.5; }
            m_147240_(0.4, dx, dz);
        }
        if (fresh) f_19864_ = true;
        if (m_21224_()) m_6667_(source);
        return true;
    }

    private boolean isBlockedByShield(DamageSource source) {
        Entity direct = source.m_7640_();
        if (direct == null || source.bypassesArmor() || !m_21254_()) return false;
        Vec3 toSource = direct.m_20182_().m_82546_(m_20182_());
        Vec3 look = m_20252_(1.0F);
        return toSource.f_82479_ * look.f_82479_ + toSource.f_82481_ * look.f_82481_ > 0.0;
    }

    /** actuallyHurt: LivingHurtEvent, armour, absorption, LivingDamageEvent, health */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        if (!source.bypassesArmor()) {
            float armor = (float) m_21133_(Attributes.f_22284_);
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float effective = Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F));
            // Only armour and toughness cut the damage here; vanilla also applies the Resistance
            // effect and protection enchantments after armour and wears down the worn armour
            // items, none of which this stub does.
            amount *= 1.0F - Math.min(20.0F, effective) / 25.0F;
        }
        float afterAbsorb = Math.max(amount - absorption, 0.0F);
        m_7911_(absorption - (amount - afterAbsorb));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorb);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        if (damage.getAmount() != 0.0F) m_21153_(health - damage.getAmount());
    }

    /** die */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        Player killer = source.m_7639_() instanceof Player p ? p : null;
        List<ItemEntity> drops = new ArrayList<>();
        dropCustomDeathLoot(drops);
        // The looting level is always 0 in this stub, where vanilla passes the killer's looting
        // level in the LivingDropsEvent.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, killer != null)))
            for (ItemEntity drop : drops) m_9236_().m_7967_(drop);
        int xp = killer != null ? m_213860_() : 0;
        LivingExperienceDropEvent xpEvent = new LivingExperienceDropEvent(this, killer, xp);
        // Experience is only recorded in droppedExperience here; vanilla spawns experience orbs in
        // the world.
        droppedExperience = MinecraftForge.EVENT_BUS.post(xpEvent) ? 0 : xpEvent.getDroppedExperience();
    }

    /** readable: items this entity drops on death (added to the LivingDropsEvent collection) */
    protected void dropCustomDeathLoot(Collection<ItemEntity> drops) {}

    /** readable: an ItemEntity for a dropped stack at this entity's position */
    protected ItemEntity dropItemEntity(ItemStack stack) {
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), stack);
        item.m_32010_(10);
        return item;
    }

    /** getExperienceReward */
    public int m_213860_() { return 0; }

    /** knockback */
    public void m_147240_(double strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, ratioX, ratioZ);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        if (strength <= 0.0) return;
        Vec3 motion = m_20184_();
        double len = Math.sqrt(event.getRatioX() * event.getRatioX() + event.getRatioZ() * event.getRatioZ());
        double px = len < 1.0E-4 ? 0.0 : event.getRatioX() / len * strength;
        double pz = len < 1.0E-4 ? 0.0 : event.getRatioZ() / len * strength;
        m_20334_(motion.f_82479_ / 2.0 - px, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - pz);
    }

    /** hasLineOfSight: no block between the eyes */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (from.m_82557_(to) > 128.0 * 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /** causeFallDamage: Forge's LivingFallEvent (cancel: no damage), then ceil((distance - 3) * multiplier) as damage; jump boost and landing sounds are not modelled */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        var event = new net.minecraftforge.event.entity.living.LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    /** jumpFromGround (protected in the host): upward motion of the jump power 0.42, then Forge's LivingJumpEvent; sprint boost, block jump factor and jump boost are not modelled */
    public void m_6135_() {
        net.minecraft.world.phys.Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_, 0.42, motion.f_82481_);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingJumpEvent(this));
    }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        tickAir();
        tickEffects();
        // Item use here only counts down; Forge posts LivingEntityUseItemEvent.Tick each tick and
        // LivingEntityUseItemEvent.Finish on completion, and neither is posted in this stub.
        if (!useItem.m_41619_() && --useItemRemaining <= 0) completeUsingItem();
        if (m_21224_() && !(this instanceof Player) && ++f_20919_ >= 20 && !m_9236_().f_46443_) m_142687_(RemovalReason.KILLED);
    }

    /** air: one less each tick with the eyes in a fluid (down to -20, then 0; no drowning damage here), else four more up to the max */
    private void tickAir() {
        Vec3 eye = m_146892_();
        BlockPos eyePos = new BlockPos((int) Math.floor(eye.f_82479_), (int) Math.floor(eye.f_82480_), (int) Math.floor(eye.f_82481_));
        if (!m_9236_().m_6425_(eyePos).m_76178_()) m_20301_(m_20146_() - 1 <= -20 ? 0 : m_20146_() - 1);
        else if (m_20146_() < m_6062_()) m_20301_(Math.min(m_20146_() + 4, m_6062_()));
    }

    private void tickEffects() {
        if (m_9236_().f_46443_) return;
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            // An effect that runs out is dropped without a MobEffectEvent.Expired, which Forge
            // posts in this case.
            if (!inst.tick(this)) {
                activeEffects.remove(inst.m_19544_());
                inst.m_19544_().m_6386_(this, inst.m_19564_());
            }
        }
    }

    // ---- effects ----
    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    /** getEffect */
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    /** addEffect */
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }
    /** addEffect(instance, source entity) */
    public boolean m_147207_(MobEffectInstance inst, @Nullable Entity source) {
        if (!m_7301_(inst)) return false;
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        if (old == null) {
            // No MobEffectEvent.Added is posted for a new or updated effect, unlike Forge.
            activeEffects.put(inst.m_19544_(), inst);
            inst.m_19544_().m_6385_(this, inst.m_19564_());
            return true;
        }
        if (!old.m_19558_(inst)) return false;
        old.m_19544_().m_6386_(this, old.m_19564_());
        old.m_19544_().m_6385_(this, old.m_19564_());
        return true;
    }
    /** canBeAffected: posts MobEffectEvent.Applicable (DENY refuses) */
    public boolean m_7301_(MobEffectInstance inst) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, inst);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() != Event.Result.DENY;
    }
    /** removeAllEffects */
    public boolean m_21219_() {
        boolean any = false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) any |= m_21195_(effect);
        return any;
    }
    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        // Removal cannot be cancelled here; Forge posts a cancellable MobEffectEvent.Remove before
        // taking the effect off.
        MobEffectInstance inst = activeEffects.remove(effect);
        if (inst == null) return false;
        effect.m_6386_(this, inst.m_19564_());
        return true;
    }

    // ---- equipment and hands ----
    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    /** getArmorSlots: feet, legs, chest, head */
    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }
    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    /** getOffhandItem */
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /** getMainArm */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    /** swing(hand, updateSelf) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) { f_20911_ = true; f_20912_ = hand; }

    // ---- item use ----
    /** isUsingItem */
    public boolean m_6117_() { return !useItem.m_41619_(); }
    /** getUseItem */
    public ItemStack m_21211_() { return useItem; }
    /** startUsingItem: posts LivingEntityUseItemEvent.Start */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start event = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(event) || event.getDuration() <= 0) return;
        useItem = stack;
        useItemRemaining = event.getDuration();
    }
    /** completeUsingItem: a food item is eaten (a player's FoodData gets its nutrition) and shrinks by one */
    protected void completeUsingItem() {
        ItemStack used = useItem;
        m_5810_();
        // Only food is handled here, without its effects; vanilla hands completion to the item's
        // own finishUsingItem, so potions and other usable items do their own work there.
        FoodProperties food = used.m_41720_().m_41473_();
        if (food == null || m_9236_().f_46443_) return;
        if (this instanceof Player player) player.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());
        if (!(this instanceof Player player && player.m_7500_())) used.m_41774_(1);
    }
    /** stopUsingItem */
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; }
    /** isBlocking: raising a shield */
    public boolean m_21254_() { return m_6117_() && useItem.m_41720_() instanceof ShieldItem; }
}
