// Stand-in for the Paper API: a biome; the stand-in's flat worlds are all plains.
package org.bukkit.block;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Biome extends Keyed {
    Biome PLAINS = () -> NamespacedKey.minecraft("plains");
}
