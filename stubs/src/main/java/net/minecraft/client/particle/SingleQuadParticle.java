// Stand-in for Minecraft net.minecraft.client.particle.SingleQuadParticle (not rebuilt here): only what the mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A camera-facing quad of half size quadSize. */
public abstract class SingleQuadParticle extends Particle {
    /** quadSize */
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    /** getQuadSize */
    public float m_5902_(float partialTick) {
        return f_107663_;
    }

    @Override
    public Particle m_6569_(float factor) {
        f_107663_ *= factor;
        return super.m_6569_(factor);
    }

    /** render: writes the 4 corners of the quad to the consumer */
    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float px = (float) (f_107209_ + (f_107212_ - f_107209_) * partialTick - cam.f_82479_);
        float py = (float) (f_107210_ + (f_107213_ - f_107210_) * partialTick - cam.f_82480_);
        float pz = (float) (f_107211_ + (f_107214_ - f_107211_) * partialTick - cam.f_82481_);
        Quaternionf rot = new Quaternionf(camera.m_253121_());
        float r = f_107204_ + (f_107231_ - f_107204_) * partialTick;
        if (r != 0f) rot.rotateZ(r);
        float s = m_5902_(partialTick);
        float[][] c = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[][] uv = {{m_5952_(), m_5950_()}, {m_5952_(), m_5951_()}, {m_5970_(), m_5951_()}, {m_5970_(), m_5950_()}};
        // Unless overridden, this is the stub Particle's fixed full brightness, whereas Minecraft
        // reads the level's light at the particle's block.
        int light = m_6355_(partialTick);
        for (int i = 0; i < 4; i++) {
            Vector3f v = new Vector3f(c[i][0], c[i][1], 0f).rotate(rot).mul(s).add(px, py, pz);
            consumer.m_5483_(v.x(), v.y(), v.z()).m_7421_(uv[i][0], uv[i][1])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }
    }

    /** getU0 */
    protected abstract float m_5970_();

    /** getU1 */
    protected abstract float m_5952_();

    /** getV0 */
    protected abstract float m_5951_();

    /** getV1 */
    protected abstract float m_5950_();
}
