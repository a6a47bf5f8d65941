package com.syvolor.jmanhunt.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldEngineServiceTest {

    @Test
    void theEngineMakesTheMatchWorldAndPlacesEachMatchInItsOwnCell(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh config world-engine.enabled true", "Alice /mh config world-engine.general.world-name arena",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 5", "Alice /mh end", "tick 5",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 5", "stop");
        assertTrue(out.contains("[Bob] chat: [Manhunt] You are Hunter in lobby 1."), out);
        assertNotNull(Bukkit.getWorld("arena"), "the match world was not made");
        assertEquals(Boolean.TRUE, Bukkit.getWorld("arena").getGameRuleValue(GameRules.SPECTATORS_GENERATE_CHUNKS));
        // The second match got the next cell (10000 blocks east); its players respawn at its centre.
        for (String name : new String[] {"Alice", "Bob"}) {
            Location respawn = Bukkit.getPlayerExact(name).getRespawnLocation();
            assertEquals("arena", respawn.getWorld().getName());
            assertEquals(10000.5, respawn.getX());
            assertEquals(0.5, respawn.getZ());
        }
    }
}
