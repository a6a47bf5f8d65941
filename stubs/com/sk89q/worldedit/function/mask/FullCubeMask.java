// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
// A full cube is a block with collision in the stand-in.
package com.sk89q.worldedit.function.mask;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;

public class FullCubeMask implements Mask {
    private final Extent extent;

    public FullCubeMask(Extent extent) {
        this.extent = extent;
    }

    @Override
    public boolean test(BlockVector3 at) {
        return extent.getBlock(at).getBlockType().material().isSolid();
    }
}
