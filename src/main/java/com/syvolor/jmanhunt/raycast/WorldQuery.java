package com.syvolor.jmanhunt.raycast;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ray tracer's view of a world: per-cell material reads plus the player bodies to
 * intersect.
 */
public interface WorldQuery {

    /** Whether the block at an integer cell occludes the ray. */
    boolean occluding(int x, int y, int z);

    /** Whether the cell holds a liquid. */
    boolean liquid(int x, int y, int z);

    /** Player bodies for the ray sweep. */
    List<PlayerVolume> players();

    /**
     * A cell counts only when it is inside the vertical build range, its chunk is loaded,
     * and the material test holds. The material test runs last, so no block is read outside
     * the range or in an unloaded chunk.
     */
    static boolean probe(boolean inBuildRange, boolean chunkLoaded, BooleanSupplier materialMatches) {
        // Every condition must hold; an unloaded chunk or a cell outside the vertical range never
        // counts as a hit.
        return inBuildRange && chunkLoaded && materialMatches.getAsBoolean();
    }
}
