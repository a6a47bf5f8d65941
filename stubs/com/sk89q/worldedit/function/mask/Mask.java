// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.function.mask;

import com.sk89q.worldedit.math.BlockVector3;

public interface Mask {
    boolean test(BlockVector3 at);
}
