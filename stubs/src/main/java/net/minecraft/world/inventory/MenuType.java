// Stand-in for Minecraft net.minecraft.world.inventory.MenuType (not rebuilt here): only what the mod calls.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

/** A kind of menu and the factory that builds one (on the client, from the opening data). */
public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    /** create(windowId, inventory) */
    public T m_39985_(int windowId, Inventory inventory) { return constructor.m_39994_(windowId, inventory); }

    /** Forge: create with the extra data the server wrote when opening */
    @Override
    public T create(int windowId, Inventory inventory, @Nullable FriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> factory ? factory.create(windowId, inventory, extraData) : m_39985_(windowId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create */
        T m_39994_(int windowId, Inventory inventory);
    }
}
