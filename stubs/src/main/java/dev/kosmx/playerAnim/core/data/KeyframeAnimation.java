// Stand-in for PlayerAnimator dev.kosmx.playerAnim.core.data.KeyframeAnimation (not rebuilt here): only what the mod calls.
package dev.kosmx.playerAnim.core.data;

/** An animation's timing (no keyframes are kept in the stand-in). */
public class KeyframeAnimation {
    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final boolean isInfinite;

    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite) {
        this.beginTick = beginTick;
        this.endTick = endTick;
        this.stopTick = stopTick;
        this.isInfinite = isInfinite;
    }
}
