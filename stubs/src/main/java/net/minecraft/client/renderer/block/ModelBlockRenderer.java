// Stand-in for Minecraft net.minecraft.client.renderer.block.ModelBlockRenderer (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/** Draws nothing; records the models it was given. */
public class ModelBlockRenderer {
    private final List<BakedModel> rendered = new ArrayList<>();

    /** renderModel */
    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float r, float g, float b, int light, int overlay) {
        rendered.add(model);
    }

    public List<BakedModel> rendered() {
        return rendered;
    }
}
