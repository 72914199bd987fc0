// Stand-in for Forge net.minecraftforge.client.event.ClientPlayerNetworkEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's event also carries the player's network connection; this stub keeps only the game mode
 * and the player.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable private final MultiPlayerGameMode gameMode;
    @Nullable private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable MultiPlayerGameMode gameMode, @Nullable LocalPlayer player) {
        this.gameMode = gameMode;
        this.player = player;
    }

    @Nullable
    public MultiPlayerGameMode getMultiPlayerGameMode() {
        return gameMode;
    }

    @Nullable
    public LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode gameMode, LocalPlayer player) {
            super(gameMode, player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable MultiPlayerGameMode gameMode, @Nullable LocalPlayer player) {
            super(gameMode, player);
        }
    }
}
