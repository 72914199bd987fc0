// Stand-in for Minecraft net.minecraft.client.model.PlayerModel (not rebuilt here): only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final boolean slim;

    public PlayerModel(boolean slim) {
        this.slim = slim;
    }

    /** Readable: slim arms. */
    public boolean slim() {
        return slim;
    }
}
