/*
 * Turns queued crystal-stack events into shard particles at the end of every client tick.
 * onClientTick drains the three pending maps kept by CrystalStackClientState (formation pulses,
 * bursts, expiries) and looks each entity id up in the current level. For each id that resolves to
 * a LivingEntity, it spawns formation, burst or expiry shards. All three effects place shards
 * through getBodySurfacePosition, which maps a crystal index to a fixed anchor turned by the
 * target's yaw value, so a given index lands on the same body spot in every effect. Logging out
 * empties the shared state.
 */
package com.example.resonantedge.client.skill.diamond;

import com.example.resonantedge.particle.ModParticles;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 播放水晶疊層的成形、爆發與消散粒子。
 */
@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CrystalStackClientEffects {
    /**
     * Cumulative crystal count per stack level, read at indices 1 to 5. Index 0 is never read,
     * because getCrystalCount clamps to at least 1. The top value, 16, equals the number of
     * BODY_ANCHORS rows, so stack 5 uses every anchor.
     */
    private static final int[] CRYSTAL_COUNT_BY_STACK = {0, 2, 4, 7, 11, 16};
    /**
     * Each row is {angle in degrees added to the yaw value, fraction of body height}. Crystals
     * take rows in order, so crystals formed at a lower stack keep their spots when more are
     * added.
     */
    private static final double[][] BODY_ANCHORS = {
            {15.0D, 0.70D},
            {205.0D, 0.62D},
            {100.0D, 0.78D},
            {285.0D, 0.48D},
            {345.0D, 0.43D},
            {165.0D, 0.82D},
            {75.0D, 0.30D},
            {255.0D, 0.72D},
            {40.0D, 0.23D},
            {220.0D, 0.38D},
            {130.0D, 0.56D},
            {315.0D, 0.87D},
            {65.0D, 0.58D},
            {245.0D, 0.20D},
            {5.0D, 0.91D},
            {185.0D, 0.50D}
    };

    /**
     * Radius of the still ring that spawnBurst draws around the target, in world units.
     */
    private static final double BURST_VISUAL_RADIUS = 4.0D;

    private CrystalStackClientEffects() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the queues are drained once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;

        // With no level there is nothing to look ids up in, and the queues stay filled until a
        // level exists.
        if (level == null) {
            return;
        }

        // Consuming copies and clears the queue, so an id that is missing or not a LivingEntity
        // here loses its effect and is not retried.
        for (Map.Entry<Integer, Integer> entry : CrystalStackClientState.consumeStackPulses().entrySet()) {
            Entity entity = level.m_6815_(entry.getKey());

            if (entity instanceof LivingEntity livingEntity) {
                spawnStackFormation(level, livingEntity, entry.getValue());
            }
        }

        // The queued value is the stack, but a burst does not use it: spawnBurst always fires from
        // every anchor.
        for (Map.Entry<Integer, Integer> entry : CrystalStackClientState.consumeBursts().entrySet()) {
            Entity entity = level.m_6815_(entry.getKey());

            if (entity instanceof LivingEntity livingEntity) {
                spawnBurst(level, livingEntity);
            }
        }

        for (Map.Entry<Integer, Integer> entry : CrystalStackClientState.consumeExpires().entrySet()) {
            Entity entity = level.m_6815_(entry.getKey());

            if (entity instanceof LivingEntity livingEntity) {
                spawnExpire(level, livingEntity, entry.getValue());
            }
        }
    }

    private static void spawnStackFormation(ClientLevel level, LivingEntity target, int stack) {
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // The clamp to 1..5 keeps both table lookups in range. Example: stack 3 gives oldCount 4
        // and newCount 7, so only crystals 4, 5 and 6 get shards, and the crystals from earlier
        // stacks are not replayed.
        int safeStack = Math.max(1, Math.min(5, stack));
        int oldCount = safeStack <= 1 ? 0 : getCrystalCount(safeStack - 1);
        int newCount = getCrystalCount(safeStack);

        Vec3 coreCenter = new Vec3(
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.52D,
                target.m_20189_()
        );

        for (int i = oldCount; i < newCount; i++) {
            Vec3 anchor = getBodySurfacePosition(target, i);
            // This vector runs from the core out to the anchor. Shards start a little behind the
            // anchor along it and move along it toward the anchor.
            Vec3 inward = anchor.m_82546_(coreCenter);

            // A near-zero offset, with the anchor on the core, gives no usable direction for
            // m_82541_, so the code falls back to straight up.
            if (inward.m_82556_() <= 0.0001D) {
                inward = new Vec3(0.0D, 1.0D, 0.0D);
            }

            inward = inward.m_82541_();

            // Stacks 4 and 5 emit three shards per new crystal, and lower stacks emit two. Their
            // start offsets behind the anchor are 0.14, 0.175 and 0.21 for p = 0, 1 and 2.
            int burstParticleCount = safeStack >= 4 ? 3 : 2;

            for (int p = 0; p < burstParticleCount; p++) {
                Vec3 start = anchor.m_82549_(inward.m_82490_(-0.14D - p * 0.035D));
                double speed = random.nextDouble(0.07D, 0.105D);

                level.m_7106_(
                        ModParticles.CRYSTAL_STACK_SHARD,
                        start.f_82479_,
                        start.f_82480_,
                        start.f_82481_,
                        inward.f_82479_ * speed,
                        inward.f_82480_ * speed,
                        inward.f_82481_ * speed
                );
            }
        }
    }

    private static void spawnBurst(ClientLevel level, LivingEntity target) {
        ThreadLocalRandom random = ThreadLocalRandom.current();

        Vec3 coreCenter = new Vec3(
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.50D,
                target.m_20189_()
        );

        // A burst ignores the stack and fires two shards from each of the 16 anchors, 32 in all.
        // Each shard moves away from the core at 0.20 to 0.34, with a small jitter whose y part
        // leans upward (-0.02 to 0.09).
        for (int crystalIndex = 0; crystalIndex < BODY_ANCHORS.length; crystalIndex++) {
            Vec3 crystal = getBodySurfacePosition(target, crystalIndex);

            Vec3 outward = crystal.m_82546_(coreCenter);

            if (outward.m_82556_() <= 0.0001D) {
                outward = new Vec3(0.0D, 1.0D, 0.0D);
            }

            outward = outward.m_82541_();

            for (int i = 0; i < 2; i++) {
                double speed = random.nextDouble(0.20D, 0.34D);
                Vec3 motion = outward.m_82490_(speed).m_82520_(
                        random.nextDouble(-0.05D, 0.05D),
                        random.nextDouble(-0.02D, 0.09D),
                        random.nextDouble(-0.05D, 0.05D)
                );

                level.m_7106_(
                        ModParticles.CRYSTAL_STACK_SHARD,
                        crystal.f_82479_,
                        crystal.f_82480_,
                        crystal.f_82481_,
                        motion.f_82479_,
                        motion.f_82480_,
                        motion.f_82481_
                );
            }
        }

        // 36 shards leave the core in random directions. The y component is drawn from -0.40 to
        // 1.0, so the spray leans upward, and each direction is rescaled to a speed between 0.19
        // and 0.37.
        for (int i = 0; i < 36; i++) {
            Vec3 direction = new Vec3(
                    random.nextDouble(-1.0D, 1.0D),
                    random.nextDouble(-0.40D, 1.0D),
                    random.nextDouble(-1.0D, 1.0D)
            );

            // If all three random components land near zero, the direction falls back to +x so
            // that m_82541_ still gets a usable vector.
            if (direction.m_82556_() <= 0.0001D) {
                direction = new Vec3(1.0D, 0.0D, 0.0D);
            }

            direction = direction.m_82541_().m_82490_(random.nextDouble(0.19D, 0.37D));

            level.m_7106_(
                    ModParticles.CRYSTAL_STACK_SHARD,
                    coreCenter.f_82479_,
                    coreCenter.f_82480_,
                    coreCenter.f_82481_,
                    direction.f_82479_,
                    direction.f_82480_,
                    direction.f_82481_
            );
        }

        // The ground ring sits 12% of the height above the target's y, capped at 0.28. For a
        // height of 1.8 this is min(0.28, 0.216) = 0.216.
        double groundY = target.m_20186_() + Math.min(0.28D, target.m_20206_() * 0.12D);
        int ringParticles = 24;

        for (int i = 0; i < ringParticles; i++) {
            // The 24 angles are evenly spaced 15 degrees apart, and each shard flies out
            // horizontally with a slight random lift.
            double angle = Math.PI * 2.0D * i / ringParticles;
            double speed = random.nextDouble(0.32D, 0.41D);
            double motionX = Math.cos(angle) * speed;
            double motionZ = Math.sin(angle) * speed;

            level.m_7106_(
                    ModParticles.CRYSTAL_STACK_SHARD,
                    target.m_20185_(),
                    groundY,
                    target.m_20189_(),
                    motionX,
                    random.nextDouble(0.025D, 0.070D),
                    motionZ
            );
        }

        // 32 nearly still shards mark a circle of BURST_VISUAL_RADIUS around the target, 0.10
        // above its y. They drift outward only very slowly.
        int effectRingParticles = 32;

        for (int i = 0; i < effectRingParticles; i++) {
            double angle = Math.PI * 2.0D * i / effectRingParticles;
            double dirX = Math.cos(angle);
            double dirZ = Math.sin(angle);

            double x = target.m_20185_() + dirX * BURST_VISUAL_RADIUS;
            double z = target.m_20189_() + dirZ * BURST_VISUAL_RADIUS;

            double slowOutward = 0.0025D;

            level.m_7106_(
                    ModParticles.CRYSTAL_STACK_SHARD,
                    x,
                    target.m_20186_() + 0.10D,
                    z,
                    dirX * slowOutward,
                    0.002D,
                    dirZ * slowOutward
            );
        }
    }

    private static void spawnExpire(ClientLevel level, LivingEntity target, int stack) {
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // Expiry uses the same anchor indices the stack used, so shards appear where the crystals
        // stood. Example: stack 2 gives 4 shards, each drifting in a random horizontal direction
        // and mostly downward (y -0.035 to 0.015).
        int crystalCount = getCrystalCount(stack);

        for (int crystalIndex = 0; crystalIndex < crystalCount; crystalIndex++) {
            Vec3 crystal = getBodySurfacePosition(target, crystalIndex);
            double angle = random.nextDouble(0.0D, Math.PI * 2.0D);
            double speed = random.nextDouble(0.025D, 0.055D);

            level.m_7106_(
                    ModParticles.CRYSTAL_STACK_SHARD,
                    crystal.f_82479_,
                    crystal.f_82480_,
                    crystal.f_82481_,
                    Math.cos(angle) * speed,
                    random.nextDouble(-0.035D, 0.015D),
                    Math.sin(angle) * speed
            );
        }
    }

    private static Vec3 getBodySurfacePosition(LivingEntity target, int crystalIndex) {
        // floorMod wraps any index, including negatives, onto the 16 rows. For example, -1 maps to
        // 15 and 17 maps to 1.
        int safeIndex = Math.floorMod(crystalIndex, BODY_ANCHORS.length);
        double horizontalAngle = BODY_ANCHORS[safeIndex][0];
        double heightRatio = BODY_ANCHORS[safeIndex][1];
        double yaw = target.m_146908_();

        double radians = Math.toRadians(horizontalAngle + yaw);
        // The floors of 0.30 width and 0.45 height keep anchors spread out on very small entities.
        double width = Math.max(0.30D, target.m_20205_());
        double height = Math.max(0.45D, target.m_20206_());

        // Anchors near the top (ratio at or above 0.84) are pulled in to 78% of the radius. Those
        // near the bottom (at or below 0.30) are pulled in to 70%.
        double bodyScale = heightRatio >= 0.84D
                ? 0.78D
                : heightRatio <= 0.30D
                ? 0.70D
                : 1.0D;

        /*
         * 貼近身體外緣，再略往外推一點。
         */
        double radius = Math.max(0.16D, width * 0.54D * bodyScale);
        // Example for width 0.6 at a mid-body anchor: max(0.16, 0.6 × 0.54 × 1.0 = 0.324) = 0.324,
        // plus min(0.055, 0.036) = 0.036, giving a radius of 0.36.
        radius += Math.min(0.055D, width * 0.06D);

        double x = target.m_20185_() + Math.cos(radians) * radius;
        // The height ratio is measured up from the target's y, so a ratio of 0.5 on a height of
        // 1.8 sits 0.9 up.
        double y = target.m_20186_() + height * heightRatio;
        double z = target.m_20189_() + Math.sin(radians) * radius;

        return new Vec3(x, y, z);
    }

    private static int getCrystalCount(int stack) {
        // Out-of-range stacks are clamped: 0 or any negative gives 2 crystals, and anything above
        // 5 gives 16.
        int safeStack = Math.max(1, Math.min(5, stack));
        return CRYSTAL_COUNT_BY_STACK[safeStack];
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // CrystalStackClientState registers its own logout handler. Both handlers only empty the
        // same maps, so running both leaves them empty.
        CrystalStackClientState.clearAll();
    }
}
