// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.regions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public class CuboidRegion implements Region {
    private final World world;
    private final BlockVector3 min;
    private final BlockVector3 max;

    public CuboidRegion(World world, BlockVector3 pos1, BlockVector3 pos2) {
        this.world = world;
        this.min = BlockVector3.at(Math.min(pos1.x(), pos2.x()), Math.min(pos1.y(), pos2.y()), Math.min(pos1.z(), pos2.z()));
        this.max = BlockVector3.at(Math.max(pos1.x(), pos2.x()), Math.max(pos1.y(), pos2.y()), Math.max(pos1.z(), pos2.z()));
    }

    public World getWorld() {
        return world;
    }

    @Override
    public Iterator<BlockVector3> iterator() {
        return new Iterator<>() {
            private int x = min.x();
            private int y = min.y();
            private int z = min.z();

            @Override
            public boolean hasNext() {
                return y <= max.y();
            }

            @Override
            public BlockVector3 next() {
                if (!hasNext()) throw new NoSuchElementException();
                BlockVector3 at = BlockVector3.at(x, y, z);
                if (++x > max.x()) {
                    x = min.x();
                    if (++z > max.z()) {
                        z = min.z();
                        y++;
                    }
                }
                return at;
            }
        };
    }
}
