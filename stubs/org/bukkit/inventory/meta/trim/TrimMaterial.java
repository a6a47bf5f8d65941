// Stand-in for the Paper API: an armour trim material; the stand-in registry holds these.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimMaterial extends Keyed {
}
