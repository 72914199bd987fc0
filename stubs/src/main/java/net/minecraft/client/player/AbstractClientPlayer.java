// Stand-in for Minecraft net.minecraft.client.player.AbstractClientPlayer (not rebuilt here): only what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** clientLevel */
    public final ClientLevel f_108545_;
    private String modelName = "default";

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108545_ = level;
    }

    /** getModelName: "default" or "slim" */
    public String m_108564_() {
        return modelName;
    }

    /** Readable: chooses the skin model ("default" or "slim"). */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
