/*
 * Checks that the premium scatter layout mints one scatter seed on first use and stores it in the
 * engine state repository. It then checks that cell 0 sits at that seed's spiral slot, scaled to
 * blocks. A second service built over the same state stands for a restart: it must give the same
 * origin and leave the stored seed unchanged.
 */
package com.syvolor.jmanhunt.world.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldCellServiceTest {

    @Test
    void thePremiumScatterLayoutMintsOneSeedAndKeepsItAcrossRestarts(@TempDir Path dir) throws Exception {
        try (PaidBench bench = new PaidBench(dir)) {
            WorldEngineConfig settings = bench.get(ConfigRegistrar.class).getRoot().getWorldEngine();
            settings.getGeneral().setCellLayout("SCATTER");
            EngineStateRepository state = EngineStateRepository.open(dir.resolve("state").toFile());
            WorldCellService.WorldCellEdge edge = new WorldCellService.WorldCellEdge(bench.get(JManhuntLogger.class));
            CellOrigin first = new WorldCellService(edge, settings, state, Edition.PAID, cell -> true).origin(0);
            long seed = state.getScatterSeed().getAsLong();
            long[] slot = WorldCellService.spiral(seed);
            // Each spiral slot component is multiplied by 10,000, so a slot of {2, -1} expects
            // origin x 20,000 and z -10,000 at y 0.
            assertEquals(new CellOrigin(0, (int) slot[0] * 10_000, (int) slot[1] * 10_000), first);
            // The new service reads the stored seed instead of minting another one, which is why
            // both origins match.
            assertEquals(first, new WorldCellService(edge, settings, state, Edition.PAID, cell -> true).origin(0));
            assertEquals(seed, state.getScatterSeed().getAsLong());
        }
    }
}
