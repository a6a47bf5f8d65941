/*
 * Tests the spawn-camp guard two ways: once through a scripted match, and once with
 * SpawnCampService built directly on a controllable clock. A hunter who kills the same victim for
 * the third time within a 60 second window is punished; an older kill that falls outside the
 * window does not count, and the gear-wipe punishment strips the hunter's items and leaves their
 * health alone.
 */
package com.syvolor.jmanhunt.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import com.syvolor.jmanhunt.config.ServerSettings;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;

import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnCampServiceTest {

    @Test
    void theThirdKillOfOneVictimByAHunterWithinTheWindowCostsTheHunter(@TempDir Path server) throws Exception {
        // Runner respawn is enabled with lives set to -1 so that Alice keeps coming back after
        // each death, and tick 700 lets the match run past its start before any kills.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh config settings.players.respawn.speedrunner.enabled true",
                "Alice /mh config settings.players.respawn.speedrunner.lives -1",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 700",
                // The runner's kills are not watched (only hunters are monitored).
                "Bob die Alice", "Bob respawn", "Bob die Alice", "Bob respawn", "Bob die Alice", "Bob respawn",
                "Alice die Bob", "Alice respawn", "Alice die Bob", "Alice respawn",
                "Alice die Bob", "stop");
        // The cut ends at the last "> Alice die Bob" echo, so the text covers everything up to
        // Bob's third kill of Alice.
        String beforeThird = out.substring(0, out.lastIndexOf("> Alice die Bob"));
        assertFalse(beforeThird.contains("spawn camping"), beforeThird);
        assertTrue(out.contains("[Bob] chat: [Manhunt] You were killed for spawn camping Alice."), out);
        // Health 0.0 shows the default punishment kills the camper.
        assertEquals(0.0, Bukkit.getPlayerExact("Bob").getHealth());
    }

    @Test
    void onlyKillsWithinTheWindowCountAndGearWipeStripsInsteadOfKilling() {
        // This test builds its own server instead of running a script, so the clock and the
        // punishment setting can be set directly.
        Server server = new Server();
        Bukkit.setServer(server);
        Player hunter = server.join("Bob");
        Player runner = server.join("Alice");
        hunter.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD));
        ServerSettings.AntiSpawnCamp settings = new ServerSettings.AntiSpawnCamp();
        settings.setFirstPunishment("GEAR-WIPE");
        // The clock is kept in a one-element array so the lambda passed below can read a value the
        // test keeps changing.
        long[] now = {0};
        SpawnCampService guard = new SpawnCampService(Logger.getAnonymousLogger(), settings, new MessageService(),
                new GameMessages(), () -> now[0]);
        // Three kills, but the first falls out of the 60 s window before the third.
        for (long at : new long[] {0, 40_000, 70_000}) {
            now[0] = at;
            // The third kill at 70_000 ms comes 70 s after the first, which is past the 60 s
            // window, so only the kills at 40_000 and 70_000 count and no punishment follows.
            assertFalse(guard.handleKill(1, hunter, runner, Role.HUNTER, Role.SPEEDRUNNER));
        }
        now[0] = 80_000;
        // At 80_000 ms the kills at 40_000, 70_000 and 80_000 all lie within 60 s, which makes
        // three, so the guard punishes and returns true.
        assertTrue(guard.handleKill(1, hunter, runner, Role.HUNTER, Role.SPEEDRUNNER));
        // firstEmpty of 0 means slot 0, where the sword was, is now empty.
        assertEquals(0, hunter.getInventory().firstEmpty(), "the camper keeps their gear");
        // Full health (20.0) shows the gear wipe replaced the kill.
        assertEquals(20.0, hunter.getHealth());
        // The gear wipe is not treated as a quiet punishment for this hunter.
        assertFalse(guard.isQuietPunishment(hunter.getUniqueId()));
    }
}
