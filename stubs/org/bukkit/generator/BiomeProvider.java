// Stand-in for the Paper API: where a world's biomes come from.
package org.bukkit.generator;

import java.util.List;

import org.bukkit.block.Biome;

public abstract class BiomeProvider {
    /** Every biome this provider uses in the world. */
    public abstract List<Biome> getBiomes(WorldInfo worldInfo);
}
