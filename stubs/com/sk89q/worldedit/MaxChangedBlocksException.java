// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit;

public class MaxChangedBlocksException extends WorldEditException {
    /**
     * Keeps no limit, unlike WorldEdit's getBlockLimit().
     */
    public MaxChangedBlocksException(int max) {
        super("Max blocks changed in an operation reached (" + max + ").");
    }
}
