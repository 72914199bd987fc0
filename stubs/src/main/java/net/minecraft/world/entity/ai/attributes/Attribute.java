// Stand-in for Minecraft net.minecraft.world.entity.ai.attributes.Attribute (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute kind with default value and allowed range (vanilla's RangedAttribute folded in). */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue, min, max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    /** getDefaultValue */
    public double m_22082_() { return defaultValue; }
    /** sanitizeValue: clamp into the range */
    public double m_6740_(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
    /** getDescriptionId */
    public String m_22087_() { return descriptionId; }
}
