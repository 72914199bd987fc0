// Stand-in for PlayerAnimator dev.kosmx.playerAnim.api.layered.ModifierLayer (not rebuilt here): only what the mod calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import javax.annotation.Nullable;

/** A slot holding one animation that can be swapped. */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    @Nullable private T animation;

    public ModifierLayer() {
    }

    public ModifierLayer(@Nullable T animation) {
        this.animation = animation;
    }

    public void setAnimation(@Nullable T animation) {
        this.animation = animation;
    }

    @Nullable
    public T getAnimation() {
        return animation;
    }

    @Override
    public boolean isActive() {
        return animation != null && animation.isActive();
    }

    @Override
    public void tick() {
        if (animation != null) animation.tick();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        // No modifiers are kept, so the result is the held animation's transform alone.
        // PlayerAnimator's ModifierLayer also runs the modifiers added to it.
        return animation == null ? value0 : animation.get3DTransform(modelName, type, tickDelta, value0);
    }
}
