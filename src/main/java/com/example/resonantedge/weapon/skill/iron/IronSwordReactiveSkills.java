/*
 * Runs three reactive iron-sword skills on the server: a parry counter that other code calls
 * directly, a projectile deflect driven by projectile impact events, and a damage-halving shield
 * set off by a heavy hit. Each skill first reads the weapon data of the equipped weapon, then
 * checks a persisted cooldown and an in-memory ready-at time keyed by the player's UUID. When a
 * skill fires, it stores now plus the effective cooldown, sends that cooldown to the client, and
 * plays particles and sounds. The shield also keeps an end time, and the logout handler clears all
 * four maps.
 */
package com.example.resonantedge.weapon.skill.iron;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.UnyieldingSteelShieldPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.example.resonantedge.weapon.skill.SkillSlotType;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IronSwordReactiveSkills {

    /**
     * The cooldowns and durations here are in the same units as the level time read into now. Each
     * base value is passed through SkillCooldownHelper before it is stored.
     */
    private static final long PARRY_COUNTER_COOLDOWN = 200L;
    private static final double PARRY_COUNTER_RANGE = 3.0;
    private static final double PARRY_COUNTER_HALF_ANGLE_DEGREES = 30.0;
    private static final float PARRY_COUNTER_BASE_DAMAGE = 4.0F;
    private static final double PARRY_COUNTER_KNOCKBACK = 0.3;
    /**
     * Holds the earliest time at which each player may parry again. It is checked alongside the
     * persisted cooldown, so either one alone can block the skill.
     */
    private static final Map<UUID, Long> PARRY_COUNTER_READY_AT =
            new HashMap<>();

    private static final long DEFLECT_BASE_COOLDOWN = 400L;
    /**
     * The deflect cooldown is held between this floor and the 400 base, however high the effect
     * multiplier goes.
     */
    private static final long DEFLECT_MIN_COOLDOWN = 200L;
    private static final double DEFLECT_HALF_ANGLE_DEGREES = 90.0;
    private static final Map<UUID, Long> DEFLECT_READY_AT = new HashMap<>();

    private static final long UNYIELDING_DURATION = 400L;
    private static final long UNYIELDING_COOLDOWN = 1800L;
    private static final float UNYIELDING_TRIGGER_RATIO = 0.30F;
    private static final float UNYIELDING_DAMAGE_MULTIPLIER = 0.50F;
    /**
     * Holds the time at which each player's active shield ends. An entry is removed lazily, on the
     * first hurt event after it expires, or on logout.
     */
    private static final Map<UUID, Long> UNYIELDING_END = new HashMap<>();
    private static final Map<UUID, Long> UNYIELDING_READY_AT = new HashMap<>();

    private IronSwordReactiveSkills() {}

    /**
     * Returns true once every gate passes, even when no enemy is in the cone. The cooldown is
     * committed before any targets are looked for.
     */
    public static boolean tryTriggerParryCounter(ServerPlayer player) {
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return false;
        }

        WeaponData data = getData(player);
        // Equipping the skill is not enough: it must also have a start slot in the reactive
        // loadout, so an index below zero rejects it.
        if (data == null || !data.hasEquippedUsableSkill("parry") ||
                data.getSkillLoadout().getSkillStartSlot(
                        SkillSlotType.REACTIVE, "parry") < 0) {
            return false;
        }

        long now = player.m_9236_().m_46467_();
        if (SkillCooldownPersistence.isOnCooldown(player, "parry")) {
            return false;
        }

        Long readyAt = PARRY_COUNTER_READY_AT.get(player.m_20148_());
        if (readyAt != null && now < readyAt) {
            return false;
        }

        // The cooldown is recorded and sent to the client before any damage is dealt, so the
        // counter is spent even if it hits nothing.
        long cooldown = SkillCooldownHelper.getEffectiveCooldown(
                data, PARRY_COUNTER_COOLDOWN);
        PARRY_COUNTER_READY_AT.put(player.m_20148_(), now + cooldown);
        SkillCooldownNetwork.sendCooldown(player, "parry", cooldown);

        double effectMultiplier = data.getUsableSkillEffectMultiplier("parry");
        Vec3 forward = horizontalLook(player);
        // This is about 0.866 for the 30 degree half-angle, so a target must lie within 30 degrees
        // either side of the horizontal look direction.
        double minDot = Math.cos(Math.toRadians(
                PARRY_COUNTER_HALF_ANGLE_DEGREES));
        int hitCount = 0;

        // Hit hostile mobs inside a horizontal cone in front of the player
        for (LivingEntity target : player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(PARRY_COUNTER_RANGE, 2.0,
                        PARRY_COUNTER_RANGE),
                entity -> entity != player && entity.m_6084_() &&
                        entity instanceof Enemy)) {
            // Only the horizontal offset is used, so height differences inside the 2.0 vertical
            // box inflation do not affect range or angle.
            Vec3 toTarget = new Vec3(target.m_20185_() - player.m_20185_(), 0.0,
                    target.m_20189_() - player.m_20189_());
            double horizontalDistance = toTarget.m_82553_();
            // A target within 0.001 is skipped because its direction cannot be normalised. The box
            // is square, so its corners reach past 3.0, and the distance test trims them back to a
            // circle.
            if (horizontalDistance <= 0.001 ||
                    horizontalDistance > PARRY_COUNTER_RANGE ||
                    forward.m_82526_(toTarget.m_82541_()) < minDot ||
                    !player.m_142582_(target)) {
                continue;
            }

            // Damage scales linearly with the skill's effect multiplier: a multiplier of 1.5 gives
            // 4.0 × 1.5 = 6.0.
            LegacyEchoEffectManager.dealSkillDamage(player, target,
                    PARRY_COUNTER_BASE_DAMAGE * (float) effectMultiplier);
            // This repeats the check used in the entity filter, so knockback is applied only to
            // targets still passing it after the damage.
            if (target.m_6084_()) {
                target.m_147240_(PARRY_COUNTER_KNOCKBACK,
                        player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_());
                target.f_19864_ = true;
            }
            spawnParryCounterHitEffect(player.m_284548_(), target);
            hitCount++;
        }

        spawnParryCounterSlashEffect(player, forward);
        playParryCounterSound(player);
        return true;
    }

    private static void spawnParryCounterSlashEffect(ServerPlayer player,
                                                     Vec3 forward) {
        ServerLevel level = player.m_284548_();
        // The slash is placed 1.35 blocks ahead along the flattened look direction and 1.05 blocks
        // up, roughly at chest height in front of the player.
        Vec3 center = player.m_20182_()
                .m_82549_(forward.m_82490_(1.35))
                .m_82520_(0.0, 1.05, 0.0);
        level.m_8767_(ParticleTypes.f_123766_,
                center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_, center.f_82481_,
                4, 0.24, 0.18, 0.24, 0.035);
    }

    private static void spawnParryCounterHitEffect(ServerLevel level,
                                                   LivingEntity target) {
        // The hit particles sit at 55% of the target's height above its base.
        double y = target.m_20186_() + target.m_20206_() * 0.55;
        level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), y,
                target.m_20189_(), 3, 0.16, 0.18, 0.16, 0.045);
    }

    private static void playParryCounterSound(ServerPlayer player) {
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(),
                player.m_20189_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.9F, 1.18F);
    }

    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking straight up or down leaves no horizontal direction
        if (horizontal.m_82556_() < 1.0E-4) {
            // Falls back to a fixed unit vector along +Z, so the cone tests still have a direction
            // to compare against.
            return new Vec3(0.0, 0.0, 1.0);
        }
        return horizontal.m_82541_();
    }

    /**
     * Runs at highest priority so the impact result is set before lower-priority listeners see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) {
            return;
        }

        Entity hitEntity = entityHit.m_82443_();
        if (!(hitEntity instanceof ServerPlayer player)) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null || !data.hasEquippedUsableSkill("deflect")) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (!isDeflectReady(player, now)) {
            return;
        }

        Projectile projectile = event.getProjectile();
        Vec3 incomingVelocity = projectile.m_20184_();
        // A projectile with near-zero velocity has no direction to reverse or test, so it is left
        // to hit normally.
        if (incomingVelocity.m_82556_() < 1.0E-6) {
            return;
        }

        // A projectile from behind is not deflected, and it still hits the player.
        if (!isProjectileFromDeflectFront(player, incomingVelocity)) {
            return;
        }

        // The impact on the player is skipped, so the projectile neither damages nor stops on
        // them.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);

        // Send the projectile back the way it came, owned by the player
        Vec3 reflectedVelocity = incomingVelocity.m_82490_(-1.0);
        projectile.m_5602_(player);
        projectile.m_20256_(reflectedVelocity);
        // Projectiles that carry their own acceleration have it reversed along with the velocity.
        if (projectile instanceof AbstractHurtingProjectile hurting) {
            hurting.f_36813_ = -hurting.f_36813_;
            hurting.f_36814_ = -hurting.f_36814_;
            hurting.f_36815_ = -hurting.f_36815_;
        }
        // The projectile is shifted 0.45 blocks along its new direction, which leads back toward
        // where it came from and away from the player it just reached.
        Vec3 push = reflectedVelocity.m_82541_().m_82490_(0.45);
        projectile.m_6034_(projectile.m_20185_() + push.f_82479_,
                projectile.m_20186_() + push.f_82480_, projectile.m_20189_() + push.f_82481_);

        spawnDeflectEffect(player, projectile);
        playDeflectSound(player);

        // The cooldown is applied only after a successful deflect; impacts rejected by the checks
        // above leave it untouched.
        long cooldown = SkillCooldownHelper.getEffectiveCooldown(
                data, getDeflectCooldownTicks(data));
        DEFLECT_READY_AT.put(player.m_20148_(), now + cooldown);
        SkillCooldownNetwork.sendCooldown(player, "deflect", cooldown);
    }

    private static boolean isProjectileFromDeflectFront(ServerPlayer player,
                                                        Vec3 incomingVelocity) {
        Vec3 forward = horizontalLook(player);
        // The source direction is the flattened, negated velocity. A projectile moving purely
        // vertically has no horizontal part and is rejected here.
        Vec3 sourceDirection = new Vec3(-incomingVelocity.f_82479_, 0.0,
                -incomingVelocity.f_82481_);
        if (sourceDirection.m_82556_() < 1.0E-6) {
            return false;
        }
        sourceDirection = sourceDirection.m_82541_();

        // The cosine of 90 degrees is effectively zero, so any projectile from the front
        // half-plane qualifies, including nearly side-on ones.
        double minDot = Math.cos(Math.toRadians(
                DEFLECT_HALF_ANGLE_DEGREES));
        return forward.m_82526_(sourceDirection) >= minDot;
    }

    /**
     * Both the persisted cooldown and the in-memory ready-at time must allow the skill. A player
     * with no map entry counts as ready.
     */
    private static boolean isDeflectReady(ServerPlayer player, long now) {
        if (SkillCooldownPersistence.isOnCooldown(player, "deflect")) {
            return false;
        }
        Long readyAt = DEFLECT_READY_AT.get(player.m_20148_());
        return readyAt == null || now >= readyAt;
    }

    private static long getDeflectCooldownTicks(WeaponData data) {
        double effectMultiplier = data.getUsableSkillEffectMultiplier("deflect");
        // Multipliers below 1.0 are raised to 1.0, so a weak multiplier never lengthens the
        // cooldown past the base.
        effectMultiplier = Math.max(1.0, effectMultiplier);
        long cooldown = Math.round(DEFLECT_BASE_COOLDOWN / effectMultiplier);
        // Worked values: multiplier 1.6 gives round(400 / 1.6) = 250, which stays 250; multiplier
        // 3.0 gives 133, which is raised to the 200 floor.
        return Math.max(DEFLECT_MIN_COOLDOWN,
                Math.min(DEFLECT_BASE_COOLDOWN, cooldown));
    }

    private static void spawnDeflectEffect(ServerPlayer player,
                                           Projectile projectile) {
        ServerLevel level = player.m_284548_();
        double x = projectile.m_20185_();
        double y = projectile.m_20186_();
        double z = projectile.m_20189_();
        level.m_8767_(ParticleTypes.f_175830_, x, y, z, 6,
                0.16, 0.16, 0.16, 0.08);
        level.m_8767_(ParticleTypes.f_123797_, x, y, z, 3,
                0.12, 0.12, 0.12, 0.05);
    }

    private static void playDeflectSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11667_, SoundSource.PLAYERS, 0.7F, 1.72F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12314_, SoundSource.PLAYERS, 0.35F, 1.18F);
    }

    /**
     * Handles two roles in one listener: it reduces damage while the shield is active, and
     * otherwise decides whether this hit starts the shield.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID playerId = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        // While the shield is active, incoming damage is reduced
        Long activeEnd = UNYIELDING_END.get(playerId);
        if (activeEnd != null) {
            // The early return while the shield is active also prevents it from being retriggered
            // during its own duration.
            if (now < activeEnd) {
                event.setAmount(event.getAmount() * UNYIELDING_DAMAGE_MULTIPLIER);
                return;
            }
            // An expired entry is dropped, and this same hit may then start a new shield if the
            // cooldown allows.
            UNYIELDING_END.remove(playerId);
        }

        WeaponData data = getData(player);
        if (data == null || !data.hasEquippedUsableSkill("unyielding_steel")) {
            return;
        }
        if (SkillCooldownPersistence.isOnCooldown(player, "unyielding_steel")) {
            return;
        }

        Long readyAt = UNYIELDING_READY_AT.get(playerId);
        if (readyAt != null && now < readyAt) {
            return;
        }

        // The threshold is 30% of player.m_21233_(). With a value of 20 that is 6.0, so a hit of
        // 6.0 triggers the shield and a hit of 5.9 does not.
        float triggerDamage = player.m_21233_() * UNYIELDING_TRIGGER_RATIO;
        if (event.getAmount() < triggerDamage) {
            return;
        }

        // The shield begins after this hit's amount has been read and left unchanged, so the
        // triggering hit lands in full and only later hits are halved.
        UNYIELDING_END.put(playerId, now + UNYIELDING_DURATION);
        long unyieldingCooldown = SkillCooldownHelper.getEffectiveCooldown(
                data, UNYIELDING_COOLDOWN);
        UNYIELDING_READY_AT.put(playerId, now + unyieldingCooldown);
        SkillCooldownNetwork.sendCooldown(player, "unyielding_steel", unyieldingCooldown);
        // Tells the player and everyone tracking them that the shield started, passing its
        // duration narrowed to an int.
        WeaponNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(
                        () -> player), new UnyieldingSteelShieldPacket(
                        playerId, (int) UNYIELDING_DURATION));
        spawnUnyieldingSteelActivationEffect(player);
        playUnyieldingSteelActivationSound(player);
    }

    private static void spawnUnyieldingSteelActivationEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double y = player.m_20186_() + player.m_20206_() * 0.58;
        level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), y,
                player.m_20189_(), 18, 0.42, 0.62, 0.42, 0.10);
        level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), y,
                player.m_20189_(), 10, 0.32, 0.48, 0.32, 0.08);
    }

    private static void playUnyieldingSteelActivationSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12009_, SoundSource.PLAYERS, 1.0F, 0.82F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11677_, SoundSource.PLAYERS, 0.90F, 0.72F);
    }

    /**
     * Drops all per-player timing state, so a rejoining player relies only on the persisted
     * cooldowns.
     */
    @SubscribeEvent
    public static void onLogout(
            PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        PARRY_COUNTER_READY_AT.remove(id);
        DEFLECT_READY_AT.remove(id);
        UNYIELDING_END.remove(id);
        UNYIELDING_READY_AT.remove(id);
    }

    private static WeaponData getData(Player player) {
        // Returns null when the stack in the weapon slot is not a weapon, and every caller treats
        // null as having no skills equipped.
        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        return WeaponManager.isWeapon(weapon)
                ? WeaponManager.getWeaponData(weapon)
                : null;
    }
}
