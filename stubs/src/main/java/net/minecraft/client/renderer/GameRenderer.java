// Stand-in for Minecraft net.minecraft.client.renderer.GameRenderer (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance PARTICLE = new ShaderInstance("particle");
    private final Camera mainCamera = new Camera();
    private final Minecraft minecraft;
    private double fov = 70.0;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getFov (private in the host): the fov option when configured (else 70), then Forge's ViewportEvent.ComputeFov; sprint/effect/death/fluid modifiers are not modelled */
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        var event = new net.minecraftforge.client.event.ViewportEvent.ComputeFov(this, camera, partialTick, useFovSetting ? minecraft.f_91066_.fov : 70.0, useFovSetting);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        if (useFovSetting) fov = event.getFOV();
        return event.getFOV();
    }

    /** Readable: the field of view the last frame drew the level with. */
    public double fov() { return fov; }

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }
    /** getParticleShader */
    public static ShaderInstance m_172829_() { return PARTICLE; }
}
