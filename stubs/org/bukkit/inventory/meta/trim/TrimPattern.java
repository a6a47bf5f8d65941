// Stand-in for the Paper API: an armour trim pattern; the stand-in registry holds these.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimPattern extends Keyed {
}
