// Stand-in for the Paper API: what is known of a world; a stand-in world is its own.
package org.bukkit.generator;

public interface WorldInfo {
    /** The biomes the world generates without a custom generator. */
    BiomeProvider vanillaBiomeProvider();
}
