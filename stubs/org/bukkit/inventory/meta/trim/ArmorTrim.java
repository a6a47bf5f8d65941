// Stand-in for the Paper API: an armour trim.
package org.bukkit.inventory.meta.trim;

public record ArmorTrim(TrimMaterial getMaterial, TrimPattern getPattern) {
}
