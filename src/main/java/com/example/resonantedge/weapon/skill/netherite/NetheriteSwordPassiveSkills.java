/*
 * Forge event handlers that run two passive skills of the slotted weapon: ash stacks gained from
 * enemy kills that turn into a heal-over-time once health drops low, and a heat value that scales
 * normal melee damage, punishes the player when high and decays each second. onKill feeds both
 * skills, onNormalMeleeHit scales damage and adds heat, and onPlayerTick drives the
 * heal-over-time, the ember trail from a kill to the player, the overheat penalties and the decay.
 * The ash count lives in the player's persistent NBT and is sent to the client through
 * NetheriteHeatNetwork on every write, on login and on dimension change, while heat itself is held
 * by NetheriteSwordState. Three static maps keyed by player UUID hold short-lived per-player
 * state; logout clears all three, death clears the regen and trail maps.
 */
package com.example.resonantedge.weapon.skill.netherite;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.netherite.NetheriteHeatNetwork;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "resonantedge",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class NetheriteSwordPassiveSkills {

    /**
     * Never instantiated; every member is static and reached through the event bus.
     */
    private NetheriteSwordPassiveSkills() {
    }

    /**
     * Cap on ash stacks; both the getter and setter clamp the stored value to 0..5.
     */
    private static final int REBIRTH_FROM_ASH_MAX_STACKS = 5;
    /**
     * Heal per stack as a fraction of max health before multipliers, so 5 stacks at multiplier 1
     * restore 35% of max health.
     */
    private static final double REBIRTH_FROM_ASH_HEAL_RATIO_PER_STACK = 0.07D;
    /**
     * Trigger fires when current over max health is at or below this, e.g. 7 of 20 health gives
     * exactly 0.35 and triggers.
     */
    private static final double REBIRTH_FROM_ASH_TRIGGER_HEALTH_RATIO = 0.35D;
    /**
     * The total heal is spread evenly over this many ticks.
     */
    private static final int REBIRTH_FROM_ASH_REGEN_TICKS = 30;
    private static final String REBIRTH_FROM_ASH_NBT_KEY = "ResonantEdgeRebirthAsh";

    /**
     * A player with an entry here is mid-regen, and tickRebirthFromAsh will not start a new
     * trigger until the entry is gone.
     */
    private static final Map<UUID, RebirthRegenState> REBIRTH_REGEN_STATES = new HashMap<>();

    /**
     * Each trail lives 12 ticks and spawns a particle on age 1 and every even age, so 7 particles
     * per trail.
     */
    private static final int REBIRTH_ASH_ABSORB_VFX_TICKS = 12;
    private static final int REBIRTH_ASH_ABSORB_PARTICLE_INTERVAL = 2;
    /**
     * A list per player because several kills in quick succession each add a trail that flies at
     * the same time.
     */
    private static final Map<UUID, List<RebirthAshAbsorbVfxState>> REBIRTH_ASH_ABSORB_VFX = new HashMap<>();

    /**
     * Both decay rates are applied once per 20 game ticks, not every tick.
     */
    private static final int HEAT_DECAY_PER_SECOND = 2;
    private static final int UNEQUIPPED_HEAT_DECAY_PER_SECOND = 5;

    private static final int BURNING_HEAT_THRESHOLD = 90;
    private static final int OVERHEAT_DAMAGE_THRESHOLD = 100;
    private static final long OVERHEAT_DAMAGE_INTERVAL = 40L;
    private static final float OVERHEAT_SELF_DAMAGE = 1.0F;

    /**
     * Game time at which the next overheat damage may land; an absent entry means the player was
     * not overheating on the previous tick.
     */
    private static final Map<UUID, Long> NEXT_OVERHEAT_DAMAGE = new HashMap<>();

    private static final class RebirthRegenState {
        private final float healPerTick;
        private int ticksRemaining;

        private RebirthRegenState(float healPerTick, int ticksRemaining) {
            this.healPerTick = healPerTick;
            this.ticksRemaining = ticksRemaining;
        }
    }

    /**
     * The killer must be a ServerPlayer and the victim must implement Enemy; the trail starts only
     * when a stack was actually added, so kills at the cap give no visual, while kill heat is
     * registered independently.
     */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        LivingEntity defeated = event.getEntity();
        if (!(defeated instanceof Enemy)) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        if (data.hasEquippedUsableSkill("rebirth_from_ash") && addRebirthAsh(player)) {
            startRebirthAshAbsorbVfx(player, defeated);
        }

        if (data.hasEquippedUsableSkill("heat_accumulation")) {
            NetheriteSwordState.registerEnemyKillHeat(player);
        }
    }

    /**
     * Shares LivingDeathEvent with onKill but reacts to the dying entity being the player; the
     * overheat entry is left here and dropped by the tick handler once heat or the skill condition
     * no longer holds.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // 灰烬在玩家死亡时清空
        setRebirthAshCount(player, 0);
        REBIRTH_REGEN_STATES.remove(player.m_20148_());
        REBIRTH_ASH_ABSORB_VFX.remove(player.m_20148_());
    }

    /**
     * LOWEST priority makes this run after higher-priority handlers, so the heat multiplier
     * applies to the amount they leave and cancellations by them are seen.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onNormalMeleeHit(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F || event.getEntity().m_9236_().f_46443_) {
            return;
        }

        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        // Damage the player deals to itself never scales or builds heat.
        if (event.getEntity() == player) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null || !data.hasEquippedUsableSkill("heat_accumulation")) {
            return;
        }

        // 技能伤害不吃热度加成；普通攻击才吃热度加成并增加热度
        if (LegacyEchoEffectManager.isSkillDamageContext()) {
            // Skill hits skip the multiplier and only go through tryConsumeActiveHeatGain.
            NetheriteSwordState.tryConsumeActiveHeatGain(player);
            return;
        }

        // The two source getters must both return the player; if m_7640_ yields another object,
        // the hit gets neither bonus nor heat.
        if (event.getSource().m_7640_() != player) {
            return;
        }

        // The multiplier is read before registerNormalHeatHit, so a hit is scaled by the heat from
        // before it, e.g. 1.2 on 10 damage gives 12.
        double heatMultiplier = NetheriteSwordState.getHeatEffectMultiplier(player, data);
        event.setAmount(event.getAmount() * (float) heatMultiplier);
        NetheriteSwordState.registerNormalHeatHit(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and server-side players are handled, so each player is processed once
        // per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        WeaponData data = getData(player);
        // Runs even when data is null, so a heal already in progress keeps going after the weapon
        // leaves the slot.
        tickRebirthAshAbsorbVfx(player);
        tickRebirthFromAsh(player, data);

        boolean heatSkillEquipped = data != null && data.hasEquippedUsableSkill("heat_accumulation");
        int heat = NetheriteSwordState.getHeat(player);
        long now = player.m_9236_().m_46467_();

        // 90+ 持续点燃；100+ 每2秒受到1点伤害
        if (heatSkillEquipped && heat >= BURNING_HEAT_THRESHOLD && player.m_20094_() < 30) {
            player.m_20254_(2);
        }

        UUID id = player.m_20148_();
        // First tick at 100+ only schedules; damage lands at or after the scheduled time and
        // reschedules, e.g. reaching 100 at time 1000 deals damage at 1040, 1080 and so on.
        if (heatSkillEquipped && heat >= OVERHEAT_DAMAGE_THRESHOLD) {
            Long nextDamage = NEXT_OVERHEAT_DAMAGE.get(id);
            if (nextDamage == null) {
                NEXT_OVERHEAT_DAMAGE.put(id, now + OVERHEAT_DAMAGE_INTERVAL);
            } else if (now >= nextDamage) {
                player.m_6469_(player.m_269291_().m_269264_(), OVERHEAT_SELF_DAMAGE);
                NEXT_OVERHEAT_DAMAGE.put(id, now + OVERHEAT_DAMAGE_INTERVAL);
            }
        } else {
            // Dropping below 100 or losing the skill clears the timer, so the next overheat again
            // waits a full 40 ticks.
            NEXT_OVERHEAT_DAMAGE.remove(id);
        }

        // Uses world game time, so every player decays on the same tick; heat was read before the
        // reset and reduction below.
        if (now % 20L == 0L) {
            NetheriteSwordState.resetHeatComboIfExpired(player);
            if (heat > 0) {
                // Without the skill heat falls by 5 per second even in combat; with it, by 2 only
                // while isHeatCombatActive is false.
                if (!heatSkillEquipped) {
                    // 卸下被动不是清空热度，只是不再获得热度并加速自然消失
                    NetheriteSwordState.reduceHeat(player, UNEQUIPPED_HEAT_DECAY_PER_SECOND);
                } else if (!NetheriteSwordState.isHeatCombatActive(player)) {
                    NetheriteSwordState.reduceHeat(player, HEAT_DECAY_PER_SECOND);
                }
            } else {
                // At zero heat nothing is reduced and the value is only synced.
                NetheriteSwordState.syncHeat(player);
            }
        }
    }

    /**
     * Two modes: if a regen entry exists it advances it and returns, otherwise it checks whether
     * the stacks should trigger a new regen.
     */
    private static void tickRebirthFromAsh(ServerPlayer player, WeaponData data) {
        UUID id = player.m_20148_();

        RebirthRegenState regenState = REBIRTH_REGEN_STATES.get(id);
        if (regenState != null) {
            // A dead player's regen is dropped rather than counted down.
            if (!player.m_6084_()) {
                REBIRTH_REGEN_STATES.remove(id);
                return;
            }

            // Healing pauses at full health but the countdown still runs, so ticks spent at full
            // health forfeit their share.
            if (regenState.ticksRemaining > 0 && player.m_21223_() < player.m_21233_()) {
                player.m_5634_(regenState.healPerTick);
            }

            regenState.ticksRemaining--;
            if (regenState.ticksRemaining <= 0) {
                REBIRTH_REGEN_STATES.remove(id);
            }
            return;
        }

        if (data == null || !data.hasEquippedUsableSkill("rebirth_from_ash")) {
            return;
        }

        int ashCount = getRebirthAshCount(player);
        if (ashCount <= 0) {
            return;
        }

        float maxHealth = player.m_21233_();
        if (maxHealth <= 0.0F) {
            return;
        }

        // Max health is checked above so this division never divides by zero.
        double healthRatio = (double) player.m_21223_() / maxHealth;
        if (healthRatio > REBIRTH_FROM_ASH_TRIGGER_HEALTH_RATIO) {
            return;
        }

        // Skill strength, the inferno release factor and the heat factor multiply together, so
        // heat also strengthens this heal.
        double effectMultiplier = data.getUsableSkillEffectMultiplier("rebirth_from_ash")
                * NetheriteSwordState.getInfernoReleaseEffectMultiplier(player)
                * NetheriteSwordState.getHeatEffectMultiplier(player, data);

        // Example: 20 max health, 5 stacks, multiplier 1 gives 20 * 0.07 * 5 = 7 health, about
        // 0.233 per tick over 30 ticks.
        float totalHeal = (float) (maxHealth
                * REBIRTH_FROM_ASH_HEAL_RATIO_PER_STACK
                * ashCount
                * effectMultiplier);

        // A zero or negative multiplier yields no heal and leaves the stacks untouched.
        if (totalHeal <= 0.0F) {
            return;
        }

        // 只有实际治疗行为触发时，灰烬才会重置为 0
        setRebirthAshCount(player, 0);

        // Stacks are already reset, so a later trigger needs both this regen to finish and new
        // kills.
        REBIRTH_REGEN_STATES.put(
                id,
                new RebirthRegenState(totalHeal / REBIRTH_FROM_ASH_REGEN_TICKS, REBIRTH_FROM_ASH_REGEN_TICKS)
        );
    }

    /**
     * Returns true only when a stack was added; at the cap nothing is written or sent.
     */
    private static boolean addRebirthAsh(ServerPlayer player) {
        int current = getRebirthAshCount(player);
        if (current >= REBIRTH_FROM_ASH_MAX_STACKS) {
            return false;
        }

        setRebirthAshCount(player, current + 1);
        return true;
    }

    private static void startRebirthAshAbsorbVfx(ServerPlayer player, LivingEntity defeated) {
        // The trail starts from the defeated entity's position raised by 0.55 times its m_20206_
        // value.
        Vec3 origin = defeated.m_20182_().m_82520_(0.0D, defeated.m_20206_() * 0.55D, 0.0D);
        REBIRTH_ASH_ABSORB_VFX.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>())
                .add(new RebirthAshAbsorbVfxState(origin));
    }

    private static void tickRebirthAshAbsorbVfx(ServerPlayer player) {
        List<RebirthAshAbsorbVfxState> states = REBIRTH_ASH_ABSORB_VFX.get(player.m_20148_());
        if (states == null || states.isEmpty()) {
            return;
        }

        // A dead player, or one not in a ServerLevel, loses all pending trails.
        if (!player.m_6084_() || !(player.m_9236_() instanceof ServerLevel level)) {
            REBIRTH_ASH_ABSORB_VFX.remove(player.m_20148_());
            return;
        }

        Vec3 target = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.62D, 0.0D);
        Iterator<RebirthAshAbsorbVfxState> iterator = states.iterator();
        while (iterator.hasNext()) {
            RebirthAshAbsorbVfxState state = iterator.next();
            state.age++;

            // progress runs 0..1 over 12 ticks and easeIn squares it, so at age 6 the point is
            // only a quarter of the way along.
            double progress = Math.max(0.0D, Math.min(1.0D, state.age / (double) REBIRTH_ASH_ABSORB_VFX_TICKS));
            double easeIn = progress * progress;

            // 余烬从击杀位置沿一点弧线，逐步飞入玩家身体
            Vec3 linearPoint = state.origin.m_165921_(target, easeIn);
            // The lift is zero at both ends and peaks at 0.22 halfway, giving the arc.
            double arcHeight = Math.sin(Math.PI * progress) * 0.22D;
            Vec3 toTarget = target.m_82546_(linearPoint);
            Vec3 sideways = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);
            // The horizontal perpendicular to the remaining path; when the target is straight
            // above or below it falls back to zero and sway has no effect.
            Vec3 side = sideways.m_82556_() > 1.0E-6D
                    ? new Vec3(-sideways.f_82481_, 0.0D, sideways.f_82479_).m_82541_()
                    : Vec3.f_82478_;
            // Sway amplitude 0.08 shrinks to zero on arrival, and the random phase keeps
            // simultaneous trails from moving in step.
            double sway = Math.sin((state.age + state.phase) * 0.75D) * 0.08D * (1.0D - progress);
            Vec3 point = linearPoint.m_82549_(side.m_82490_(sway)).m_82520_(0.0D, arcHeight, 0.0D);

            if (state.age == 1 || state.age % REBIRTH_ASH_ABSORB_PARTICLE_INTERVAL == 0) {
                Vec3 velocity = target.m_82546_(point);
                if (velocity.m_82556_() > 1.0E-6D) {
                    // Speed grows from 0.045 at the start to 0.1 on arrival, always aimed at the
                    // target.
                    velocity = velocity.m_82541_().m_82490_(0.045D + progress * 0.055D);
                }

                level.m_8767_(
                        ParticleTypes.f_123783_,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        0,
                        velocity.f_82479_,
                        velocity.f_82480_,
                        velocity.f_82481_,
                        1.0D
                );
            }

            // Removed at age 12, after spawning its last particle on that tick.
            if (state.age >= REBIRTH_ASH_ABSORB_VFX_TICKS) {
                iterator.remove();
            }
        }

        // Empty lists are removed so the early return at the top handles players with no trails.
        if (states.isEmpty()) {
            REBIRTH_ASH_ABSORB_VFX.remove(player.m_20148_());
        }
    }

    private static final class RebirthAshAbsorbVfxState {
        private final Vec3 origin;
        private final double phase;
        private int age;

        private RebirthAshAbsorbVfxState(Vec3 origin) {
            this.origin = origin;
            // Random phase in [0, 2π) per trail.
            this.phase = Math.random() * Math.PI * 2.0D;
            this.age = 0;
        }
    }

    private static int getRebirthAshCount(ServerPlayer player) {
        // The stored value is clamped on read, so an out-of-range NBT value still yields 0..5.
        int stored = player.getPersistentData().m_128451_(REBIRTH_FROM_ASH_NBT_KEY);
        return Math.max(0, Math.min(REBIRTH_FROM_ASH_MAX_STACKS, stored));
    }

    /**
     * Every write clamps and also sends the new count to the client, keeping its display in step.
     */
    private static void setRebirthAshCount(ServerPlayer player, int value) {
        int clamped = Math.max(0, Math.min(REBIRTH_FROM_ASH_MAX_STACKS, value));
        player.getPersistentData().m_128405_(REBIRTH_FROM_ASH_NBT_KEY, clamped);
        NetheriteHeatNetwork.sendRebirthAsh(player, clamped);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            NetheriteHeatNetwork.sendRebirthAsh(player, getRebirthAshCount(player));
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            NetheriteHeatNetwork.sendRebirthAsh(player, getRebirthAshCount(player));
        }
    }

    /**
     * Only transient maps are cleared; the ash count stays in persistent data across sessions.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        NEXT_OVERHEAT_DAMAGE.remove(id);
        REBIRTH_REGEN_STATES.remove(id);
        REBIRTH_ASH_ABSORB_VFX.remove(id);
    }

    /**
     * Returns null for an empty slot or a non-weapon item, which callers treat as no skills
     * equipped.
     */
    private static WeaponData getData(ServerPlayer player) {
        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        if (weapon.m_41619_() || !WeaponManager.isWeapon(weapon)) {
            return null;
        }
        return WeaponManager.getWeaponData(weapon);
    }
}
