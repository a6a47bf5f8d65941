// Stand-in for the Paper API: dyeable leather armour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ArmorMeta {
    private Color color;

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
}
