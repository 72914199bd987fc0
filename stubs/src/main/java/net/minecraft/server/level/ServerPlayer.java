// Stand-in for Minecraft net.minecraft.server.level.ServerPlayer (not rebuilt here): only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;

/**
 * The server's player. No network connection: f_8906_ is the stand-in packet listener (records what
 * is sent), messages are recorded by Player, openMenu puts the created menu in f_36096_.
 */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    private final PlayerAdvancements advancements;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.permissionLevel = 4;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        this.advancements = new PlayerAdvancements(this);
    }

    /** tick: then the open menu (and the inventory menu) send their slot changes */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36095_.m_38946_();
        if (f_36096_ != f_36095_) f_36096_.m_38946_();
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return advancements; }
    /** nextContainerCounter: ids 1..100 */
    public int m_9217_() { containerCounter = containerCounter % 100 + 1; return containerCounter; }

    /** openMenu: closes the open menu, creates the provider's menu and makes it the open one */
    @Override
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        int id = m_9217_();
        AbstractContainerMenu menu = provider.m_7208_(id, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(id);
    }
}
