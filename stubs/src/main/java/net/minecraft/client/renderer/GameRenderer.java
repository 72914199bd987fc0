// Stand-in for Minecraft net.minecraft.client.renderer.GameRenderer (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance PARTICLE = new ShaderInstance("particle");
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
    }

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }
    /** getParticleShader */
    public static ShaderInstance m_172829_() { return PARTICLE; }
}
