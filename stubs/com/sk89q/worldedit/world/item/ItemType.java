// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.world.item;

import org.bukkit.Material;

public record ItemType(Material material) {
    /** The namespaced id, such as minecraft:wooden_axe. */
    public String id() {
        return material.getKey().toString();
    }
}
