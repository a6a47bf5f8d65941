// Stand-in for the Paper API: a display entity showing a block.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    private BlockData block;

    public BlockDisplay(UUID id, Location location) {
        super(id, EntityType.BLOCK_DISPLAY, location);
    }

    public BlockData getBlock() { return block; }
    public void setBlock(BlockData block) { this.block = block; }
}
