// Stand-in for Minecraft net.minecraft.client.player.Input (not rebuilt here): only what the mod calls.
package net.minecraft.client.player;

/** Movement input of the local player. */
public class Input {
    /** leftImpulse */
    public float f_108566_;
    /** forwardImpulse */
    public float f_108567_;
    /** jumping */
    public boolean f_108572_;
}
