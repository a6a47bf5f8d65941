// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
// Changes are queued and written to the world when the session closes.
package com.sk89q.worldedit;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

public class EditSession implements Extent, AutoCloseable {
    private final World world;
    private final int maxBlocks;
    private final Map<BlockVector3, BlockState> queued = new LinkedHashMap<>();

    EditSession(World world, int maxBlocks) {
        this.world = world;
        this.maxBlocks = maxBlocks;
    }

    @Override
    public BlockState getBlock(BlockVector3 at) {
        BlockState q = queued.get(at);
        return q != null ? q : world.getBlock(at);
    }

    /**
     * Unlike WorldEdit, whose setBlock returns whether the block changed, this stub returns
     * nothing and only queues the block.
     */
    @Override
    public void setBlock(BlockVector3 at, BlockState block) throws MaxChangedBlocksException {
        if (maxBlocks >= 0 && !queued.containsKey(at) && queued.size() >= maxBlocks) {
            throw new MaxChangedBlocksException(maxBlocks);
        }
        queued.put(at, block);
    }

    public int setBlocks(Region region, BlockState block) throws MaxChangedBlocksException {
        return replaceBlocks(region, at -> true, block);
    }

    public int replaceBlocks(Region region, Mask mask, BlockState block) throws MaxChangedBlocksException {
        int changed = 0;
        for (BlockVector3 at : region) {
            if (mask.test(at)) {
                setBlock(at, block);
                changed++;
            }
        }
        return changed;
    }

    @Override
    public void close() {
        queued.forEach(world::setBlock);
        queued.clear();
    }
}
