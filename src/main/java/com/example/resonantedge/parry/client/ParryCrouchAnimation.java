/*
 * Plays a keyframe animation for one player, and while that player's m_6047_() returns true it
 * filters the animation's output per model part. It discards the animation's position for every
 * part but body and its rotation for head, legs and torso, and it adds 0.4 to the X rotation of
 * both arms.
 */
package com.example.resonantedge.parry.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.player.AbstractClientPlayer;

public final class ParryCrouchAnimation extends KeyframeAnimationPlayer {
    private final AbstractClientPlayer player;

    public ParryCrouchAnimation(KeyframeAnimation animation, AbstractClientPlayer player) {
        super(animation);
        this.player = player;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        // The animation's value is computed first so it can be kept, adjusted or dropped below;
        // value0 is the value passed in before this animation applied.
        Vec3f value = super.get3DTransform(modelName, type, tickDelta, value0);
        if (!this.player.m_6047_()) {
            return value;
        }
        // Returning value0 leaves the incoming position untouched, so only the body's position
        // follows the animation.
        if (type == TransformType.POSITION && !modelName.equals("body")) {
            return value0;
        }
        if (type == TransformType.ROTATION) {
            if (modelName.equals("head") || modelName.equals("leftLeg") || modelName.equals("rightLeg")) {
                return value0;
            }
            if (modelName.equals("torso")) {
                return value0;
            }
            if (modelName.equals("leftArm") || modelName.equals("rightArm")) {
                // Adds 0.4 to the animated X rotation, e.g. an animated X of -1.2 becomes -0.8; Y
                // and Z pass through.
                return new Vec3f(value.getX() + 0.4F, value.getY(), value.getZ());
            }
        }
        // Any other part or transform type, including body rotation, keeps the animation's value.
        return value;
    }
}
