// Stand-in for Forge net.minecraftforge.network.NetworkHooks (not rebuilt here): only what the mod calls.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new PlayMessages.SpawnEntity(entity);
    }

    /**
     * Server: builds the menu and makes it the player's open menu. Local client: builds its own menu
     * from the written data with the menu type's factory and opens the screen registered for it.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        containerCounter = containerCounter % 100 + 1;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        player.f_36096_ = menu;
        if (StandInConnection.isLocalClient(player) && Minecraft.m_91087_().f_91074_ != null) {
            openClient(menu, menu.m_6772_(), containerCounter, extraData, provider.m_5446_());
        }
    }

    /** The client's own menu, kept in step with the server menu's slot and data changes. */
    private static <M extends AbstractContainerMenu> void openClient(AbstractContainerMenu serverMenu, MenuType<M> type, int id,
                                                                     FriendlyByteBuf data, Component title) {
        M clientMenu = type.create(id, Minecraft.m_91087_().f_91074_.m_150109_(), data);
        serverMenu.m_150416_(new ContainerSynchronizer() {
            @Override
            public void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack) {
                clientMenu.m_182406_(slot, 0, stack.m_41777_());
            }

            @Override
            public void m_142145_(AbstractContainerMenu menu, int dataId, int value) {
                clientMenu.m_7511_(dataId, value);
            }
        });
        MenuScreens.open(type, clientMenu, title);
    }
}
