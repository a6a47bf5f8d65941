/*
 * Raises a stone ledge over the east part of a radius-5 spread disc and spreads 100 spawns twice
 * with only the height tolerance changed. With a tolerance of 7, every spawn must land on the
 * ground level at y 64. With 17, at least one spawn must reach the ledge top at y 81.
 */
package com.syvolor.jmanhunt.world.teleport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.world.WorldEngineConfig;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MatchTeleportServiceTest {

    @Test
    void spawnsOffTheMedianSurfaceByMoreThanTheToleranceAreRerolled() {
        Server server = new Server();
        Bukkit.setServer(server);
        World world = server.getWorld("world");
        // A ledge 17 blocks up over the east side (x 2..5) of the spread disc: a minority of its surface.
        for (int x = 2; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                for (int y = 64; y <= 80; y++) {
                    world.setType(x, y, z, Material.STONE);
                }
            }
        }
        // One player repeated 100 times gives many draws, so the tolerance-17 run is very likely
        // to put a spawn on the ledge.
        List<Player> hundred = Collections.nCopies(100, server.join("Alice"));
        List<Location> level = MatchTeleportService.spreadSpawnsForConfig(world, 0, 0, 5, hundred,
                new WorldEngineConfig("world", 10_000, 5, 40, 7));
        assertTrue(level.stream().allMatch(spot -> spot.getBlockY() == 64), level.toString());
        // The ledge top is 81 - 64 = 17 blocks above the level ground, which is more than 7, so
        // those spots are rerolled in the first run. It is not more than 17, so in this run they
        // are kept.
        List<Location> anywhere = MatchTeleportService.spreadSpawnsForConfig(world, 0, 0, 5, hundred,
                new WorldEngineConfig("world", 10_000, 5, 40, 17));
        assertTrue(anywhere.stream().anyMatch(spot -> spot.getBlockY() == 81), anywhere.toString());
    }
}
