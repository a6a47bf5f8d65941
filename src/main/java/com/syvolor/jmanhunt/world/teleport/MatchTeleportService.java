package com.syvolor.jmanhunt.world.teleport;

import com.syvolor.jmanhunt.player.LobbyTeleporter;
import com.syvolor.jmanhunt.world.WorldEngineConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Where players are put: safe spawn checks, spawns spread around a point for a match, and the
 * way back to the lobby.
 */
public final class MatchTeleportService implements LobbyTeleporter {

    private final LobbyWorldService lobbyWorld;

    public MatchTeleportService(LobbyWorldService lobbyWorld) {
        this.lobbyWorld = lobbyWorld;
    }

    @Override
    public boolean teleportToLobby(Player player) {
        return lobbyWorld.teleport(player);
    }

    /**
     * A spawn is safe when it has a world, the player's feet and head are in open non-liquid
     * blocks, and the block below is solid.
     */
    public static boolean isSafeSpawn(Location spot) {
        if (spot == null || spot.getWorld() == null) {
            return false;
        }
        World world = spot.getWorld();
        int x = spot.getBlockX();
        int y = spot.getBlockY();
        int z = spot.getBlockZ();
        // Keeps the block below and the head block inside the world's height range before reading
        // them.
        if (y - 1 < world.getMinHeight() || y + 1 >= world.getMaxHeight()) {
            return false;
        }
        return open(world.getType(x, y, z)) && open(world.getType(x, y + 1, z))
                && world.getType(x, y - 1, z).isSolid();
    }

    /**
     * One spawn per participant, in participant order, each a random surface point within
     * {@code radius} blocks of ({@code cx}, {@code cz}). Each spot is resampled up to the
     * configured retry count until it is safe and within {@code y-tolerance} of the median surface
     * height of the disc; the last sample is kept when none is.
     */
    public static List<Location> spreadSpawnsForConfig(World world, int cx, int cz, int radius,
            List<Player> participants, WorldEngineConfig cfg) {
        // At least one try, so spot is never null when the yaw is set below.
        int tries = 1 + Math.max(0, cfg.maxRetries());
        int median = medianSurface(world, cx, cz, radius);
        List<Location> spots = new ArrayList<>(participants.size());
        for (Player player : participants) {
            Location spot = null;
            for (int attempt = 0; attempt < tries; attempt++) {
                spot = surfacePoint(world, cx, cz, radius);
                if (isSafeSpawn(spot) && Math.abs(spot.getBlockY() - median) <= cfg.yTolerance()) {
                    break;
                }
            }
            // The spawn keeps the direction the player was already facing.
            spot.setYaw(player.getLocation().getYaw());
            spots.add(spot);
        }
        return spots;
    }

    /** The median standing height over 13 points of a grid across the disc, half a radius apart. */
    private static int medianSurface(World world, int cx, int cz, int radius) {
        List<Integer> heights = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // dx and dz from -2 to 2 inside a circle of radius 2 give exactly 13 points;
                // radius 10 puts them 5 blocks apart.
                if (dx * dx + dz * dz <= 4) {
                    heights.add(world.getHighestBlockYAt(cx + dx * radius / 2, cz + dz * radius / 2,
                            HeightMap.MOTION_BLOCKING) + 1);
                }
            }
        }
        Collections.sort(heights);
        // With 13 heights, index 6 is the true median.
        return heights.get(heights.size() / 2);
    }

    /** A random point on the surface within {@code radius} of the centre (uniform over the disc). */
    private static Location surfacePoint(World world, int cx, int cz, int radius) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The square root spreads points evenly over the disc's area rather than crowding the
        // centre; a negative radius collapses to the centre.
        double r = Math.max(0, radius) * Math.sqrt(random.nextDouble());
        double angle = random.nextDouble() * Math.PI * 2;
        int x = cx + (int) Math.round(Math.cos(angle) * r);
        int z = cz + (int) Math.round(Math.sin(angle) * r);
        // One above the highest motion-blocking block, so the feet stand on it.
        int y = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING) + 1;
        // Half-block offsets put the player in the middle of the block.
        return new Location(world, x + 0.5, y, z + 0.5);
    }

    private static boolean open(Material material) {
        return !material.isSolid() && material != Material.WATER && material != Material.LAVA;
    }
}
