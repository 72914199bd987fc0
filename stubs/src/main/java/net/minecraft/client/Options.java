// Stand-in for Minecraft net.minecraft.client.Options (not rebuilt here): only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** hideGui */
    public boolean f_92062_;
    /** Readable: the fov option in degrees (options.fov()) */
    public int fov = 70;
    /** advancedItemTooltips (F3+H) */
    public boolean f_92125_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    /** Readable: every key mapping registered (vanilla ones and RegisterKeyMappingsEvent's). */
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** setCameraType */
    public void m_92157_(CameraType type) {
        cameraType = type;
    }
}
