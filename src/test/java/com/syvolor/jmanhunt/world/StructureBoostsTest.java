/*
 * Checks that switching a structure boost on through /mh config writes its datapack under the main
 * world's datapacks folder, and that switching it off deletes only that pack. The standin.worlds
 * property places the worlds in the temp folder and is cleared afterwards.
 */
package com.syvolor.jmanhunt.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StructureBoostsTest {

    @Test
    void eachStructureBoostThatIsOnPutsItsDatapackInTheMainWorld(@TempDir Path server) throws Exception {
        Path datapacks = server.resolve("worlds/world/datapacks");
        System.setProperty("standin.worlds", server.resolve("worlds").toString());
        try {
            // The hook runs for each script line; at "tick", both boosts are on and both
            // structure-set files must exist.
            String out = StandInPlay.play(server, line -> {
                if (line.equals("tick")) {
                    assertTrue(Files.isRegularFile(
                            datapacks.resolve("jmanhunt-nether-boost/data/minecraft/worldgen/structure_set/nether_complexes.json")));
                    assertTrue(Files.isRegularFile(
                            datapacks.resolve("jmanhunt-overworld-boost/data/minecraft/worldgen/structure_set/villages.json")));
                }
            }, "join Alice", "op Alice", "Alice /mh config settings.match.gameplay.game-boosts.nether-structures.enabled true",
                    "Alice /mh config settings.match.gameplay.game-boosts.overworld-structures.enabled true", "tick",
                    "Alice /mh config settings.match.gameplay.game-boosts.nether-structures.enabled false", "stop");
            assertTrue(out.contains("from true to false"), out);
            // Turning off the nether boost removes its folder, while the overworld pack stays with
            // its pack.mcmeta.
            assertFalse(Files.exists(datapacks.resolve("jmanhunt-nether-boost")));
            assertTrue(Files.exists(datapacks.resolve("jmanhunt-overworld-boost/pack.mcmeta")));
        } finally {
            System.clearProperty("standin.worlds");
        }
    }
}
