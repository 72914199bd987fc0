// Stand-in for Minecraft net.minecraft.client.gui.screens.inventory.MenuAccess (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
    /** getMenu */
    T m_6262_();
}
