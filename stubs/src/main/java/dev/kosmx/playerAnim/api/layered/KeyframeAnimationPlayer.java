// Stand-in for PlayerAnimator dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer (not rebuilt here): only what the mod calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** Plays an animation tick by tick; without keyframes the transform passes value0 through. */
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this.data = data;
        this.currentTick = data.beginTick;
    }

    public KeyframeAnimation getData() {
        return data;
    }

    @Override
    public void tick() {
        if (isActive()) currentTick++;
    }

    @Override
    public boolean isActive() {
        return data.isInfinite || currentTick < data.stopTick;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return value0;
    }
}
