// Stand-in for the Paper API: a biome, known by its key; the stand-in's worlds are plains unless a column is set.
package org.bukkit.block;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Biome extends Keyed {
    Biome PLAINS = () -> NamespacedKey.minecraft("plains");
}
