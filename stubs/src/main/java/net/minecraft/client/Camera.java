// Stand-in for Minecraft net.minecraft.client.Camera (not rebuilt here): only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Position and rotation of the view. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0f, 0f, 1f);
    private final Vector3f up = new Vector3f(0f, 1f, 0f);

    /** Readable: places the camera at the entity's eyes with its rotation. */
    public void setup(Entity entity) {
        set(entity.m_146892_(), entity.m_146909_(), entity.m_146908_());
    }

    /** Readable: places the camera at a position with pitch (xRot) and yaw (yRot), in degrees. */
    public void set(Vec3 pos, float xRot, float yRot) {
        this.position = pos;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0f);
        forwards.set(0f, 0f, 1f).rotate(rotation);
        up.set(0f, 1f, 0f).rotate(rotation);
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }

    /** getLookVector */
    public Vector3f m_253058_() {
        return forwards;
    }

    /** getUpVector */
    public Vector3f m_253028_() {
        return up;
    }
}
