// Stand-in for Minecraft net.minecraft.world.entity.HumanoidArm (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

}
