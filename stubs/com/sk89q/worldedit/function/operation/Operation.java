// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {
    /** Does one step; returns the next operation, or null when done. */
    Operation resume() throws WorldEditException;
}
