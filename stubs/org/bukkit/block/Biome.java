// Stand-in for the Paper API: a biome; a stand-in world's columns are plains unless set.
package org.bukkit.block;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Biome extends Keyed {
    Biome PLAINS = () -> NamespacedKey.minecraft("plains");
}
