// Stand-in for Minecraft net.minecraft.client.model.Model (not rebuilt here): only what the mod calls.
package net.minecraft.client.model;

public abstract class Model {
}
