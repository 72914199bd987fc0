// Stand-in for Minecraft net.minecraft.client.resources.model.ModelManager (not rebuilt here): only what the mod calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Holds one named model per registered id (ModelEvent.RegisterAdditional); others give the missing model. */
public class ModelManager {
    /** Readable: a model that only knows its id. */
    public record NamedModel(ResourceLocation id) implements BakedModel {
    }

    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new NamedModel(new ResourceLocation("minecraft", "missing"));

    /** Readable: registers an additional model id (what the model bakery would bake). */
    public void registerAdditional(ResourceLocation id) {
        models.put(id, new NamedModel(id));
    }

    /** Forge: getModel(ResourceLocation) */
    public BakedModel getModel(ResourceLocation id) {
        return models.getOrDefault(id, missing);
    }
}
