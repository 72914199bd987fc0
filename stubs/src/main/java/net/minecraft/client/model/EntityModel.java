// Stand-in for Minecraft net.minecraft.client.model.EntityModel (not rebuilt here): only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
}
