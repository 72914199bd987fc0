/*
 * Records which open menu currently holds each altar block entity, so that only one menu at a time
 * acts on an altar. Both the altar and the menu are held weakly: an entry disappears once its
 * block entity is collected, and a collected menu no longer makes the altar busy. Menus call claim
 * when they open, check owns before acting, and call release when they close.
 */
package com.example.resonantedge.menu;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class AltarSessions {
    private static final WeakHashMap<BlockEntity, WeakReference<AbstractContainerMenu>> ACTIVE = new WeakHashMap<>();

    private AltarSessions() {
    }

    public static boolean busy(BlockEntity altar) {
        WeakReference<AbstractContainerMenu> reference = ACTIVE.get(altar);
        return reference != null && reference.get() != null;
    }

    public static void claim(BlockEntity altar, AbstractContainerMenu menu, Player player) {
        // Nothing is recorded when the player's level has f_46443_ set or when a live menu already
        // holds the altar, so the first claimant keeps it.
        if (altar == null || player.m_9236_().f_46443_ || busy(altar)) {
            return;
        }
        ACTIVE.put(altar, new WeakReference<>(menu));
    }

    public static boolean owns(BlockEntity altar, AbstractContainerMenu menu, Player player) {
        if (altar == null) {
            return false;
        }
        // When f_46443_ is set, ownership is not tracked, so the check always passes.
        if (player.m_9236_().f_46443_) {
            return true;
        }
        WeakReference<AbstractContainerMenu> reference = ACTIVE.get(altar);
        return reference != null && reference.get() == menu;
    }

    public static void release(BlockEntity altar, AbstractContainerMenu menu) {
        WeakReference<AbstractContainerMenu> reference = ACTIVE.get(altar);
        // Only the menu that holds the claim can clear it; closing any other menu leaves the entry
        // in place.
        if (reference != null && reference.get() == menu) {
            ACTIVE.remove(altar);
        }
    }
}
