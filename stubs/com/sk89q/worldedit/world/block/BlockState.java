// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.world.block;

public record BlockState(BlockType getBlockType) {
}
