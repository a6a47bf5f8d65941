/*
 * Answers the ray tracer's cell reads from a live Bukkit world, and its player bodies from a
 * supplier called on each request.
 */
package com.syvolor.jmanhunt.raycast;

import java.util.List;
import java.util.function.Supplier;

import org.bukkit.World;

/** The live {@link WorldQuery}: single-block Bukkit reads plus supplied player bodies. */
public record BukkitWorldQuery(World world, Supplier<List<PlayerVolume>> bodies) implements WorldQuery {

    @Override
    public boolean occluding(int x, int y, int z) {
        // Shifting by 4 gives the chunk coordinate (block 37 → chunk 2, block -1 → chunk -1); the
        // block itself is read only once height and chunk checks pass.
        return WorldQuery.probe(y >= world.getMinHeight() && y < world.getMaxHeight(),
            world.isChunkLoaded(x >> 4, z >> 4), () -> world.getBlockAt(x, y, z).getType().isOccluding());
    }

    @Override
    public boolean liquid(int x, int y, int z) {
        return WorldQuery.probe(y >= world.getMinHeight() && y < world.getMaxHeight(),
            world.isChunkLoaded(x >> 4, z >> 4), () -> world.getBlockAt(x, y, z).isLiquid());
    }

    @Override
    public List<PlayerVolume> players() {
        // Nothing is cached here.
        return bodies.get();
    }
}
