package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.TagFill;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * The {@code fill} tag verb's WorldEdit surface: fills and replaces cuboids
 * through a WorldEdit-compatible plugin.
 */
public interface WorldEditApplier {

    /**
     * Fills the cuboid with {@code material} according to {@code mode}.
     *
     * @throws Failed when the fill cannot be carried out
     * @throws MaskUnavailable when a replace-mode mask cannot be built
     */
    void fill(World world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
              Material material, TagFill.FillMode mode, boolean hollow, int replaceLimit) throws Failed;

    /**
     * Replaces {@code from} with {@code to} inside the cuboid. Unsupported
     * unless an implementation overrides it.
     */
    default void replace(World world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                         Material from, Material to, int maxChanges) throws Failed {
        // The default throws, so callers get a warning-level failure rather than a silent no-op
        // when an applier lacks replace.
        throw new Failed("Tag <replace> is not supported by this applier.");
    }

    /** A WorldEdit operation failure. */
    class Failed extends Exception {
        Failed(String detail) {
            super(detail);
        }

        Failed(String detail, Throwable cause) {
            super(detail, cause);
        }
    }

    /** The replace-mode mask could not be built. */
    final class MaskUnavailable extends Failed {
        /**
         * A subclass of Failed, so callers that catch only Failed also handle mask failures.
         */
        MaskUnavailable(String detail) {
            super(detail);
        }
    }
}
