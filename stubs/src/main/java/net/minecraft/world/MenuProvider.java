// Stand-in for Minecraft net.minecraft.world.MenuProvider (not rebuilt here): only what the mod calls.
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** What opening a menu needs: its title and a factory for the server-side menu. */
public interface MenuProvider {
    /** getDisplayName */
    Component m_5446_();
    /** createMenu */
    @Nullable AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player);
}
