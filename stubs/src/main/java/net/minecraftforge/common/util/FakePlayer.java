// Stand-in for Forge net.minecraftforge.common.util.FakePlayer (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player driven by code (machines): does not tick and ignores messages. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.m_7654_(), level, name);
    }

    @Override public void m_8119_() {}
    @Override public void m_5661_(Component message, boolean actionBar) {}
    @Override public void m_213846_(Component message) {}
}
