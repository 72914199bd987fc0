// Stand-in for Minecraft net.minecraft.client.resources.sounds.SoundInstance (not rebuilt here): only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** getLocation */
    ResourceLocation m_7904_();

    /** getSource */
    SoundSource m_8070_();

    /** getVolume */
    float m_7769_();

    /** getPitch */
    float m_7783_();
}
