// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

/** A number an entity has, with its default and the range its value is held to. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String m_22087_() {
        return descriptionId;
    }

    public double m_22082_() {
        return defaultValue;
    }

    public double m_6740_(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
