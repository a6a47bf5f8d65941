package com.syvolor.jmanhunt.match;

import java.nio.file.Path;

import org.bukkit.World;

/**
 * Pastes schematic files through a WorldEdit-compatible plugin — the
 * schematic counterpart of {@link WorldEditApplier}.
 */
public interface SchemPasteApplier {

    /**
     * Pastes {@code file} with its origin at the block {@code (x,y,z)} in
     * {@code world}.
     *
     * @throws Failed when the paste cannot be carried out
     */
    void paste(World world, Path file, int x, int y, int z) throws Failed;

    /** A schematic paste failure, reported to the caller as a warning. */
    class Failed extends Exception {
        /**
         * The constructors are package-private, so only appliers in this package can throw this
         * type.
         */
        Failed(String detail) {
            super(detail);
        }

        Failed(String detail, Throwable cause) {
            super(detail, cause);
        }
    }
}
