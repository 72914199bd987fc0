// Stand-in for Minecraft net.minecraft.world.entity.ai.attributes.AttributeInstance (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.annotation.Nullable;

/** One attribute of one entity: base value plus modifiers keyed by UUID. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new java.util.HashSet<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    /** setBaseValue */
    public void m_22100_(double value) { baseValue = value; }
    /** getModifier(UUID) */
    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    /** addTransientModifier: a second modifier with the same UUID is refused, as in the host */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    /** addPermanentModifier */
    public void m_22125_(AttributeModifier modifier) { m_22118_(modifier); permanent.add(modifier.m_22209_()); }
    /** removeModifier(UUID) */
    public void m_22120_(UUID id) { modifiers.remove(id); permanent.remove(id); }

    /** getValue: (base + additions) * (1 + sum of multiply-base) * product of (1 + multiply-total), clamped */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : byOp(AttributeModifier.Operation.ADDITION)) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : byOp(AttributeModifier.Operation.MULTIPLY_BASE)) value += base * m.m_22218_();
        for (AttributeModifier m : byOp(AttributeModifier.Operation.MULTIPLY_TOTAL)) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }

    private Set<AttributeModifier> byOp(AttributeModifier.Operation op) {
        return modifiers.values().stream().filter(m -> m.m_22217_() == op).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }
}
