// Stand-in for Minecraft net.minecraft.client.multiplayer.ClientLevel (not rebuilt here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The client's level: isClientSide true; particles go to the client's particle engine. */
public class ClientLevel extends Level {
    public ClientLevel() { super(Level.f_46428_, true); }

    /** addParticle: created through the particle engine's registered provider */
    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.m_91087_().f_91061_.m_107370_(options, x, y, z, xd, yd, zd);
    }

    /** readable: from now on this level shows the server level's blocks and block-entity data (ServerLevel.addFollower) */
    public void follow(ServerLevel server) { server.addFollower(this); }

    /** one client tick (readable): time advances, entities and block-entity tickers run, nearby blocks animate */
    public void tick() {
        gameTime++;
        dayTime++;
        tickEntities();
        tickBlockEntities();
        animateTick();
    }

    /** blocks within 32 of the client player get animateTick now and then (about one tick in fifty) */
    private void animateTick() {
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        BlockPos center = player.m_20183_();
        forEachBlock((pos, state) -> {
            if (Math.abs(pos.m_123341_() - center.m_123341_()) <= 32 && Math.abs(pos.m_123342_() - center.m_123342_()) <= 32
                    && Math.abs(pos.m_123343_() - center.m_123343_()) <= 32 && f_46441_.m_188503_(50) == 0) {
                state.m_60734_().m_214162_(state, this, pos, f_46441_);
            }
        });
    }
}
