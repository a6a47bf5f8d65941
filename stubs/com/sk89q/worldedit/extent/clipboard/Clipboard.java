// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.extent.clipboard;

import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

/** Blocks by their offset from the clipboard's origin. */
public record Clipboard(Map<BlockVector3, BlockState> blocks) {
}
