// Stand-in for the Paper API: the block kind of a material.
package org.bukkit.block;

import org.bukkit.Material;

public record BlockType(Material material) {
    public boolean isAir() {
        return material.isAir();
    }

    public boolean hasCollision() {
        return material.isSolid();
    }
}
