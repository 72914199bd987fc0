// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Holds templates by id. No .nbt files are read: a test puts the templates it builds. */
public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    /** get */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { return Optional.ofNullable(templates.get(id)); }

    /** getOrCreate: an empty template is stored for an unknown id */
    public StructureTemplate m_230359_(ResourceLocation id) { return templates.computeIfAbsent(id, key -> new StructureTemplate()); }

    public void put(ResourceLocation id, StructureTemplate template) { templates.put(id, template); }
}
