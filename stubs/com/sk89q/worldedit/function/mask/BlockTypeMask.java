// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.function.mask;

import java.util.Set;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockType;

public class BlockTypeMask implements Mask {
    private final Extent extent;
    private final Set<BlockType> types;

    public BlockTypeMask(Extent extent, BlockType... types) {
        this.extent = extent;
        this.types = Set.of(types);
    }

    @Override
    public boolean test(BlockVector3 at) {
        return types.contains(extent.getBlock(at).getBlockType());
    }
}
