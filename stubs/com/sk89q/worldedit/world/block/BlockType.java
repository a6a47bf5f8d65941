// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.world.block;

import org.bukkit.Material;

public record BlockType(Material material) {
    public BlockState getDefaultState() {
        return new BlockState(this);
    }
}
