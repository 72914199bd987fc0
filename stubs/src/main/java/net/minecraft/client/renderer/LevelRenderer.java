// Stand-in for Minecraft net.minecraft.client.renderer.LevelRenderer (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private boolean entityOutlines;

    /** shouldShowEntityOutlines */
    public boolean m_109817_() {
        return entityOutlines;
    }

    public void setShowEntityOutlines(boolean show) {
        this.entityOutlines = show;
    }
}
