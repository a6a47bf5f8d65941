// Stand-in for the Paper API: an entity attribute.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Attribute extends Keyed {
    Attribute MAX_HEALTH = () -> NamespacedKey.minecraft("max_health");
}
