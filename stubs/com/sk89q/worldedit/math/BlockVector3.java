// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {
    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    public BlockVector3 add(BlockVector3 o) {
        return new BlockVector3(x + o.x, y + o.y, z + o.z);
    }
}
