package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.TagFill;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.MaxChangedBlocksException;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.function.mask.BlockTypeMask;
import com.sk89q.worldedit.function.mask.FullCubeMask;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.mask.Masks;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Fill and replace through WorldEdit / FastAsyncWorldEdit edit sessions, kept
 * apart so that a server without WorldEdit never links these classes.
 *
 * <p>A {@code set} fill writes the whole cuboid, or only its six faces when
 * hollow. A {@code replace_non_block} fill replaces only blocks that are not
 * full cubes.
 */
public final class WorldEditSessionApplier implements WorldEditApplier {

    @Override
    public void fill(World world, int x1, int y1, int z1, int x2, int y2, int z2,
                     Material block, TagFill.FillMode mode, boolean hollow,
                     int maxBlocks) throws Failed {
        try {
            // Adapting the world and looking up the block type run inside the try, so any
            // exception from them is wrapped as Failed.
            com.sk89q.worldedit.world.World weWorld = BukkitAdapter.adapt(world);
            // asBlockType can return null for a Material that WorldEdit does not know; that case
            // becomes Failed so the caller falls back to the direct fill.
            BlockType type = BukkitAdapter.asBlockType(block);
            if (type == null) {
                throw new Failed("WorldEdit has no block for " + block);
            }
            BlockVector3 min = BlockVector3.at(
                    Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2));
            BlockVector3 max = BlockVector3.at(
                    Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
            Region cuboid = new CuboidRegion(weWorld, min, max);
            // EditSession is Closeable; try-with-resources flushes the session so
            // the queued block changes actually commit.
            try (EditSession session = WorldEdit.getInstance().newEditSessionBuilder()
                    .world(weWorld)
                    .maxBlocks(maxBlocks)
                    .build()) {
                if (mode == TagFill.FillMode.SET) {
                    applyFill(session, cuboid, wallSlabs(weWorld, min, max), type,
                            hollow, null);
                } else {
                    // replace_non_block needs the FullCubeMask; without it, fall
                    // back to an unmasked fill and report the missing mask.
                    try {
                        // Negating the full-cube mask selects only the blocks that are not full
                        // cubes, such as slabs or air.
                        Mask nonCube = Masks.negate(new FullCubeMask(session));
                        applyFill(session, cuboid, wallSlabs(weWorld, min, max), type,
                                hollow, nonCube);
                    } catch (LinkageError missing) {
                        // The build lacks FullCubeMask: fill with the target block.
                        applyFill(session, cuboid, wallSlabs(weWorld, min, max), type,
                                hollow, null);
                        // The fill has already happened when this throws; the caller treats
                        // MaskUnavailable as success and only warns.
                        throw new MaskUnavailable(String.valueOf(missing.getMessage()));
                    }
                }
            }
        } catch (Failed e) {
            // Rethrown before the general catch, so Failed and MaskUnavailable keep their type and
            // are not wrapped again.
            throw e;
        } catch (Exception e) {
            throw new Failed(String.valueOf(e.getMessage()), e);
        }
    }

    private static void applyFill(EditSession session, Region cuboid,
                                  List<Region> wallSlabs, BlockType type, boolean hollow,
                                  Mask mask) throws MaxChangedBlocksException {
        // The hollow fill writes only the six faces; edges and corners belong to several slabs and
        // are written more than once.
        List<Region> targets = hollow ? wallSlabs : List.<Region>of(cuboid);
        for (Region region : targets) {
            if (mask == null) {
                session.setBlocks(region, type.getDefaultState());
            } else {
                session.replaceBlocks(region, mask, type.getDefaultState());
            }
        }
    }

    /** The six one-block-thick face slabs of a cuboid, written by a hollow fill. */
    private static List<Region> wallSlabs(com.sk89q.worldedit.world.World weWorld,
                                          BlockVector3 min, BlockVector3 max) {
        int x1 = min.x();
        int y1 = min.y();
        int z1 = min.z();
        int x2 = max.x();
        int y2 = max.y();
        int z2 = max.z();
        // The slabs are y1, y2, x1, x2, z1 and z2 in that order; with a width of 1 on some axis,
        // opposite slabs coincide.
        return List.of(
                new CuboidRegion(weWorld, BlockVector3.at(x1, y1, z1), BlockVector3.at(x2, y1, z2)),
                new CuboidRegion(weWorld, BlockVector3.at(x1, y2, z1), BlockVector3.at(x2, y2, z2)),
                new CuboidRegion(weWorld, BlockVector3.at(x1, y1, z1), BlockVector3.at(x1, y2, z2)),
                new CuboidRegion(weWorld, BlockVector3.at(x2, y1, z1), BlockVector3.at(x2, y2, z2)),
                new CuboidRegion(weWorld, BlockVector3.at(x1, y1, z1), BlockVector3.at(x2, y2, z1)),
                new CuboidRegion(weWorld, BlockVector3.at(x1, y1, z2), BlockVector3.at(x2, y2, z2)));
    }

    @Override
    public void replace(World world, int x1, int y1, int z1, int x2, int y2, int z2,
                        Material source, Material target, int maxBlocks) throws Failed {
        try {
            com.sk89q.worldedit.world.World weWorld = BukkitAdapter.adapt(world);
            BlockType sourceType = BukkitAdapter.asBlockType(source);
            BlockType targetType = BukkitAdapter.asBlockType(target);
            // Both types are checked before any write, so an unknown block leaves the world
            // untouched.
            if (sourceType == null) {
                throw new Failed("WorldEdit has no block for " + source);
            }
            if (targetType == null) {
                throw new Failed("WorldEdit has no block for " + target);
            }
            BlockVector3 min = BlockVector3.at(
                    Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2));
            BlockVector3 max = BlockVector3.at(
                    Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
            Region cuboid = new CuboidRegion(weWorld, min, max);
            // Every block of the cuboid that holds the source block becomes the target.
            try (EditSession session = WorldEdit.getInstance().newEditSessionBuilder()
                    .world(weWorld)
                    .maxBlocks(maxBlocks)
                    .build()) {
                try {
                    // BlockTypeMask matches by type only, so every state of the source block is
                    // replaced with the target's default state.
                    Mask fromSource = new BlockTypeMask(session, sourceType);
                    session.replaceBlocks(cuboid, fromSource, targetType.getDefaultState());
                } catch (LinkageError missing) {
                    // A missing mask class is reported as a failure so the caller
                    // falls back to its own replace.
                    throw new Failed("this WorldEdit/FAWE build lacks the block mask ("
                            + missing.getMessage() + ")");
                }
            }
        } catch (Failed e) {
            throw e;
        } catch (Exception e) {
            throw new Failed(String.valueOf(e.getMessage()), e);
        }
    }
}
