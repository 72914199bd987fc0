// Stand-in for Minecraft net.minecraft.client.player.LocalPlayer (not rebuilt here): only what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client's own player. */
public class LocalPlayer extends AbstractClientPlayer {
    /** input */
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** tick: reads the movement input first (the host's aiStep does it inside the living tick) */
    @Override
    public void m_8119_() {
        updateInput();
        super.m_8119_();
    }

    /** Readable: what aiStep does with input — posts MovementInputUpdateEvent so handlers can change it. */
    public Input updateInput() {
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        return f_108618_;
    }
}
