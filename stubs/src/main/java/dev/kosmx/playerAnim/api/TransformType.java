// Stand-in for PlayerAnimator dev.kosmx.playerAnim.api.TransformType (not rebuilt here): only what the mod calls.
package dev.kosmx.playerAnim.api;

public enum TransformType {
    POSITION, ROTATION, SCALE, BEND
}
