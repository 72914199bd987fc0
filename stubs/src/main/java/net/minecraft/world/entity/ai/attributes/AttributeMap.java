// Stand-in for Minecraft net.minecraft.world.entity.ai.attributes.AttributeMap (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** The attributes an entity has (vanilla's AttributeSupplier folded in). */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /** readable: gives the entity this attribute with the given base value */
    public AttributeInstance register(Attribute attribute, double baseValue) {
        AttributeInstance instance = instances.computeIfAbsent(attribute, AttributeInstance::new);
        instance.m_22100_(baseValue);
        return instance;
    }

    /** getInstance */
    @Nullable public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); }
    /** getValue */
    public double m_22181_(Attribute attribute) {
        AttributeInstance i = instances.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return i.m_22135_();
    }
}
