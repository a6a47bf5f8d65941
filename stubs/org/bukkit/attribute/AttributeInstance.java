// Stand-in for the Paper API: an entity's value of one attribute.
package org.bukkit.attribute;

public class AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
        this.defaultValue = baseValue;
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { this.baseValue = value; }
    public double getValue() { return baseValue; }
    /** The value the attribute starts from (the one it was created with). */
    public double getDefaultValue() { return defaultValue; }
}
