/*
 * Fills or replaces blocks in a box one block at a time through Bukkit. Both methods first check
 * the box's volume against the passed limit and throw Failed before any block changes. They then
 * walk each axis from its lower to its higher bound, so corners may come in either order. fill can
 * write only the box's shell, and can skip solid blocks; replace swaps only blocks of the exact
 * source material.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.TagFill;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * The direct Bukkit path of {@code <fill>} and {@code <replace>}, block by block, for servers
 * without WorldEdit. The caller bounds the region; this refuses a region over its limit.
 */
final class BukkitFillApplier implements WorldEditApplier {

    @Override
    public void fill(World world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                     Material material, TagFill.FillMode mode, boolean hollow, int replaceLimit) throws Failed {
        // The limit caps the whole box, not the blocks actually written: a hollow 10x10x10 fill
        // counts 1000 though it writes only 488.
        checkVolume(minX, minY, minZ, maxX, maxY, maxZ, replaceLimit, "fill");
        for (int x = Math.min(minX, maxX); x <= Math.max(minX, maxX); x++) {
            for (int y = Math.min(minY, maxY); y <= Math.max(minY, maxY); y++) {
                for (int z = Math.min(minZ, maxZ); z <= Math.max(minZ, maxZ); z++) {
                    // A box with any axis only 1 or 2 blocks long has no interior, so a hollow
                    // fill then writes every block.
                    if (hollow && !onFace(x, y, z, minX, minY, minZ, maxX, maxY, maxZ)) {
                        continue;
                    }
                    Block block = world.getBlockAt(x, y, z);
                    // REPLACE_NON_BLOCK writes only where nothing solid stands (air, liquids).
                    if (mode == TagFill.FillMode.REPLACE_NON_BLOCK
                            && !block.getType().isAir() && !block.isLiquid()) {
                        continue;
                    }
                    block.setType(material);
                }
            }
        }
    }

    @Override
    public void replace(World world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                        Material from, Material to, int maxChanges) throws Failed {
        // A region is refused on volume alone, even when few of its blocks match from.
        checkVolume(minX, minY, minZ, maxX, maxY, maxZ, maxChanges, "replace");
        for (int x = Math.min(minX, maxX); x <= Math.max(minX, maxX); x++) {
            for (int y = Math.min(minY, maxY); y <= Math.max(minY, maxY); y++) {
                for (int z = Math.min(minZ, maxZ); z <= Math.max(minZ, maxZ); z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType() == from) {
                        block.setType(to);
                    }
                }
            }
        }
    }

    private static void checkVolume(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int limit,
                                    String op) throws Failed {
        // The long cast keeps the product from overflowing int; corners (0,0,0) and (2,1,4) give
        // 3*2*5 = 30 blocks.
        long volume = (long) (Math.abs(maxX - minX) + 1) * (Math.abs(maxY - minY) + 1) * (Math.abs(maxZ - minZ) + 1);
        // A volume equal to the limit still passes.
        if (volume > limit) {
            throw new Failed("Tag <" + op + "> covers " + volume + " blocks, over the direct limit of "
                    + limit + ".");
        }
    }

    private static boolean onFace(int x, int y, int z, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // True when any coordinate sits on its axis's lower or upper bound, which covers all six
        // faces.
        return x == Math.min(minX, maxX) || x == Math.max(minX, maxX)
                || y == Math.min(minY, maxY) || y == Math.max(minY, maxY)
                || z == Math.min(minZ, maxZ) || z == Math.max(minZ, maxZ);
    }
}
