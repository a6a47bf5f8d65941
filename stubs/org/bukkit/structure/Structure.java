// Stand-in for the Paper API: a saved block template, placed by copying its blocks.
package org.bukkit.structure;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.structure.Mirror;
import org.bukkit.block.structure.StructureRotation;

public class Structure {
    private final Map<int[], Material> blocks = new LinkedHashMap<>();

    /** Adds a block at an offset from the placing corner. */
    public void setBlock(int dx, int dy, int dz, Material type) {
        blocks.put(new int[] {dx, dy, dz}, type);
    }

    /**
     * Rotation, mirror, palette and entities are ignored here, unlike Paper.
     */
    public void place(Location at, boolean includeEntities, StructureRotation rotation, Mirror mirror,
                      int palette, float integrity, Random random) {
        for (Map.Entry<int[], Material> e : blocks.entrySet()) {
            if (integrity < 1.0f && random.nextFloat() > integrity) continue;
            int[] d = e.getKey();
            at.getWorld().setType(at.getBlockX() + d[0], at.getBlockY() + d[1], at.getBlockZ() + d[2], e.getValue());
        }
    }
}
