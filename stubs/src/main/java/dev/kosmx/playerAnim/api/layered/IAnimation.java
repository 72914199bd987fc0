// Stand-in for PlayerAnimator dev.kosmx.playerAnim.api.layered.IAnimation (not rebuilt here): only what the mod calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();

    default void tick() {
    }

    /** The part's transform after this animation; value0 is the incoming one. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);
}
