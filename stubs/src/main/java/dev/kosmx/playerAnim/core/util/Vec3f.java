// Stand-in for PlayerAnimator dev.kosmx.playerAnim.core.util.Vec3f (not rebuilt here): only what the mod calls.
package dev.kosmx.playerAnim.core.util;

public class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0f, 0f, 0f);
    private final float x, y, z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }

    @Override
    public String toString() {
        return "Vec3f[" + x + ", " + y + ", " + z + "]";
    }
}
