// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

public interface Extent {
    BlockState getBlock(BlockVector3 at);

    void setBlock(BlockVector3 at, BlockState block) throws WorldEditException;
}
