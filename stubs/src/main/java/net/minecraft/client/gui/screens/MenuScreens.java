// Stand-in for Minecraft net.minecraft.client.gui.screens.MenuScreens (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Screen factory per menu type. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> FACTORIES = new HashMap<>();

    /** register */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        FACTORIES.put(type, factory);
    }

    /**
     * Readable: opens the screen for a menu on the client (one JVM: the screen shows the given menu):
     * builds it with the factory registered for the type and the client player's inventory, makes the
     * menu the client player's containerMenu and sets the screen. False when there is no factory.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <M extends AbstractContainerMenu> boolean open(MenuType<M> type, M menu, Component title) {
        ScreenConstructor factory = FACTORIES.get(type);
        Minecraft mc = Minecraft.m_91087_();
        if (factory == null || mc.f_91074_ == null) return false;
        Screen screen = (Screen) factory.m_96214_(menu, mc.f_91074_.m_150109_(), title);
        mc.f_91074_.f_36096_ = menu;
        mc.m_91152_(screen);
        return true;
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        /** create */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
