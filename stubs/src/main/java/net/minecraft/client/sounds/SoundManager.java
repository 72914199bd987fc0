// Stand-in for Minecraft net.minecraft.client.sounds.SoundManager (not rebuilt here): only what the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing; records every sound played (a list a test can read) and the ones still active. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final Set<SoundInstance> active = new LinkedHashSet<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        active.add(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        active.remove(sound);
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        return active.contains(sound);
    }

    /** Readable: every sound played so far. */
    public List<SoundInstance> played() {
        return played;
    }
}
