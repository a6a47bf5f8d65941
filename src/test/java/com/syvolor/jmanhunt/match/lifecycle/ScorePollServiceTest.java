/*
 * Checks that the score poller records the biome and the structure a runner stands in. It starts a
 * two-player match by commands, moves runner Alice onto a desert block inside a placed village,
 * ticks the server for one poll period, and then reads her entry from the match's score ledger.
 */
package com.syvolor.jmanhunt.match.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.score.PlayerScore;
import com.syvolor.jmanhunt.score.ScoreService;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.Structure;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScorePollServiceTest {

    @Test
    void theBiomeAndTheStructureARunnerStandsInScore(@TempDir Path dir) throws Exception {
        try (PaidBench bench = new PaidBench(dir)) {
            Player alice = bench.join("Alice");
            Player bob = bench.join("Bob");
            alice.setOp(true);
            // The commands are sent as Alice, who was made op just above. They run in this order
            // so that both players are in lobby 1 and have roles before "mh start".
            for (String line : List.of("mh lobby join 1 Alice", "mh lobby join 1 Bob", "mh setplayer Alice speedrunner",
                    "mh setplayer Bob hunter", "mh start")) {
                bench.server.dispatchCommand(alice, line);
            }
            World world = bench.server.createWorld("arena", World.Environment.NORMAL);
            world.setBiome(300, 64, 40, () -> NamespacedKey.minecraft("desert"));
            // The village is placed at x 290, z 35, near the desert block at 300, 64, 40. The test
            // expects Alice's spot at 300.5, 64, 40.5 to count as inside both.
            world.placeStructure(Registry.of(Structure.ALL).get(NamespacedKey.minecraft("village_plains")), 290, 35);
            alice.teleport(new Location(world, 300.5, 64, 40.5));
            // Exactly POLL_TICKS ticks run after the teleport, so one poll period passes before
            // the ledger is read.
            for (int tick = 0; tick < ScorePollService.POLL_TICKS; tick++) {
                bench.server.tick();
            }
            // The match id comes from the game instance Alice is in. orElseThrow fails the test if
            // she is in none.
            long match = bench.get(GameManager.class).instanceOf(alice.getUniqueId()).orElseThrow().matchId();
            PlayerScore score = bench.get(ScoreService.class).ledger(match).scores().get(alice.getUniqueId());
            // Both sets are compared whole, so any extra biome or structure would also fail. Keys
            // are kept as namespaced strings.
            assertEquals(Set.of("minecraft:desert"), score.biomes);
            assertEquals(Set.of("minecraft:village_plains"), score.structures);
        }
    }
}
