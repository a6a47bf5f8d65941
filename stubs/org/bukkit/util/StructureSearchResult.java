// Stand-in for the Paper API: the structure a world's structure search found, and where.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.generator.structure.Structure;

public interface StructureSearchResult {
    Structure getStructure();

    Location getLocation();
}
