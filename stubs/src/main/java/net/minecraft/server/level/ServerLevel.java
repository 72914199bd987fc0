// Stand-in for Minecraft net.minecraft.server.level.ServerLevel (not rebuilt here): only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A server level of a MinecraftServer. Its tick advances time, runs due block ticks, ticks entities (players
 * included) and block-entity tickers. sendParticles keeps a record (readable list particles) and reaches nearby clients.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;

    /** A sendParticles call (readable record). */
    public record SentParticles(ParticleOptions type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {}

    /** particles sent, oldest first */
    public final List<SentParticles> particles = new ArrayList<>();

    private final List<Level> followers = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerLevel m_6018_() { return this; }
    @Override public long m_7328_() { return server.seed(); }

    /** players */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return Collections.unmodifiableList(out);
    }

    /**
     * readable: a client level that from now on sees this level's blocks, as the host's chunk and block-update
     * packets would show them: current blocks and block-entity update tags now, each later block change, and the
     * block entity's update packet (m_58483_ -> onDataPacket) on every sendBlockUpdated.
     */
    public void addFollower(Level client) {
        if (followers.contains(client)) return;
        followers.add(client);
        forEachBlock((pos, state) -> {
            client.m_7731_(pos, state, 3);
            BlockEntity be = m_7702_(pos), mirror = client.m_7702_(pos);
            if (be != null && mirror != null) mirror.handleUpdateTag(be.m_5995_());
        });
    }

    /** setBlock; followers get the new state (and a new block entity's update tag) */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!super.m_7731_(pos, state, flags)) return false;
        for (Level client : followers) {
            BlockState now = m_8055_(pos);
            client.m_7731_(pos, now, flags);
            BlockEntity be = m_7702_(pos), mirror = client.m_7702_(pos);
            if (be != null && mirror != null) mirror.handleUpdateTag(be.m_5995_());
        }
        return true;
    }

    /** sendBlockUpdated: followers' block entities get this block entity's update packet */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = m_7702_(pos);
        if (be == null) return;
        for (Level client : followers) {
            BlockEntity mirror = client.m_7702_(pos);
            if (mirror != null && be.m_58483_() instanceof ClientboundBlockEntityDataPacket packet) mirror.onDataPacket(null, packet);
        }
    }

    /** addFreshEntity; then server players start tracking it (and a joining player starts tracking everything here) */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        for (Entity other : entities()) {
            if (other == entity) continue;
            if (other instanceof ServerPlayer watcher) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(watcher, entity));
            if (entity instanceof ServerPlayer joining) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(joining, other));
        }
        return true;
    }

    /** getEntity(uuid) */
    @Nullable public Entity m_8791_(UUID id) { return entityByUuid(id); }

    /**
     * sendParticles: recorded, and sent to the players within 32 blocks; their client adds them as
     * ClientPacketListener.handleParticleEvent does (one with dist * speed as motion for count 0, else count
     * with gaussian offsets and speeds; a failure is logged). Returns the number of players reached.
     */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticles(type, x, y, z, count, xDist, yDist, zDist, speed));
        int reached = 0;
        for (ServerPlayer player : m_6907_()) if (player.m_20275_(x, y, z) < 32.0 * 32.0) reached++;
        if (reached == 0) return 0;
        for (Level client : followers) {
            var r = client.f_46441_;
            try {
                if (count == 0) client.m_7106_(type, x, y, z, speed * xDist, speed * yDist, speed * zDist);
                for (int i = 0; i < count; i++)
                    client.m_7106_(type, x + r.m_188583_() * xDist, y + r.m_188583_() * yDist, z + r.m_188583_() * zDist,
                            r.m_188583_() * speed, r.m_188583_() * speed, r.m_188583_() * speed);
            } catch (Throwable t) {
                org.slf4j.LoggerFactory.getLogger(ServerLevel.class).warn("Could not spawn particle effect {}", type, t);
            }
        }
        return reached;
    }

    /** one level tick (readable) */
    public void tick() {
        gameTime++;
        dayTime++;
        runScheduledTicks();
        tickEntities();
        tickBlockEntities();
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.dueTime() <= gameTime) { due.add(t); it.remove(); }
        }
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos());
            if (state.m_60713_(t.block())) t.block().m_213897_(state, this, t.pos(), f_46441_);
        }
    }
}
