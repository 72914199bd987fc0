// Stand-in for Minecraft net.minecraft.client.resources.sounds.SimpleSoundInstance (not rebuilt here): only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume, pitch;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.location = sound.m_11660_();
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** forUI(sound, pitch, volume) */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch);
    }

    @Override public ResourceLocation m_7904_() { return location; }
    @Override public SoundSource m_8070_() { return source; }
    /**
     * This returns the given volume unchanged; Minecraft scales it by the resolved sound's volume.
     */
    @Override public float m_7769_() { return volume; }
    @Override public float m_7783_() { return pitch; }

    @Override
    public String toString() {
        return "SimpleSoundInstance[" + location + ", volume=" + volume + ", pitch=" + pitch + "]";
    }
}
