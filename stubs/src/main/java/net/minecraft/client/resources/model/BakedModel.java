// Stand-in for Minecraft net.minecraft.client.resources.model.BakedModel (not rebuilt here): only what the mod calls.
package net.minecraft.client.resources.model;

/** A baked model; the stand-in's models carry only their name. */
public interface BakedModel {
}
