// Stand-in for the Paper API: a block state; the stand-in keeps only the material.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material getMaterial) {
}
