// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;

public class World {
    private final org.bukkit.World world;

    public World(org.bukkit.World world) {
        this.world = world;
    }

    public BlockState getBlock(BlockVector3 at) {
        // This gives the type's default state and drops properties such as facing, unlike
        // WorldEdit, which returns the block's full state.
        return new BlockType(world.getType(at.x(), at.y(), at.z())).getDefaultState();
    }

    public void setBlock(BlockVector3 at, BlockState block) {
        world.setType(at.x(), at.y(), at.z(), block.getBlockType().material());
    }
}
