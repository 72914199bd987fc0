// Stand-in for Minecraft net.minecraft.client.multiplayer.MultiPlayerGameMode (not rebuilt here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.StandInConnection;

/** Client-side game mode; menu button clicks go straight to the connected server player's open menu (one JVM). */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** handleInventoryButtonClick: runs clickMenuButton on the server player's menu with that container id */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer target = StandInConnection.connectedPlayer();
        if (target == null) return;
        AbstractContainerMenu menu = target.f_36096_;
        if (menu != null && menu.f_38840_ == containerId && menu.m_6366_(target, buttonId)) {
            menu.m_38946_();
        }
    }

    /** hasExperience: false in creative and spectator */
    public boolean m_105205_() {
        Player p = minecraft.f_91074_;
        return p == null || !(p.m_7500_() || p.m_5833_());
    }
}
