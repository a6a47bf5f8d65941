package com.syvolor.jmanhunt.world.cell;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;

import java.nio.file.Path;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.popcraft.chunky.api.ChunkyAPI;

/** Chunky preloading on the premium edition, with the Chunky stand-in installed on the server. */
class WorldCellChunkyPreloadsTest {

    @Test
    void cellsArePreparedThroughChunkyWhenBufferedOrAtMatchStartAndCanBeCancelled(@TempDir Path dir) throws Exception {
        try (PaidBench bench = new PaidBench(dir)) {
            WorldEngineConfig settings = bench.get(ConfigRegistrar.class).getRoot().getWorldEngine();
            // The free start clamped the locked setting off; a premium server keeps it on.
            settings.getPreloading().getChunky().setEnabled(true);
            WorldCellChunkyPreloads preloads = new WorldCellChunkyPreloads(
                    new WorldCellService.WorldCellEdge(bench.get(JManhuntLogger.class)), settings, Edition.PAID);
            // The world name comes from the world package's WorldEngineConfig, built from these
            // settings.
            String world = com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(settings).worldName();
            // JavaPlugin is abstract, hence the empty anonymous subclass.
            JavaPlugin chunky = new JavaPlugin() { };
            chunky.init("Chunky", "1.4", dir.resolve("plugins/Chunky").toFile());
            bench.server.getPluginManager().addPlugin(chunky);
            ChunkyAPI api = new ChunkyAPI();
            // ChunkyAPI is offered through the services manager, and preloading reaches it there.
            bench.server.getServicesManager().register(ChunkyAPI.class, api);
            // Chunky installed but not enabled: cells start unprepared.
            preloads.preloadChunky(world, new CellOrigin(0, 0, 0));
            assertFalse(api.isRunning(world));

            bench.server.getPluginManager().enablePlugin(chunky);
            // Buffer timing (the default): a freshly buffered cell is prepared at once.
            preloads.preloadChunky(world, new CellOrigin(0, 0, 0));
            assertTrue(api.isRunning(world));
            // The first task has to finish, or isRunning would still be true below for the wrong
            // reason.
            api.finish(world);

            // With ON_MATCH_START, preloadChunky only arms the preload. Nothing starts until
            // beginMatchPreload.
            settings.getPreloading().getChunky().setWhen("ON_MATCH_START");
            preloads.preloadChunky(world, new CellOrigin(1, 2000, 0));
            assertFalse(api.isRunning(world));
            assertTrue(preloads.chunkyMatchPreloadArmed());
            assertTrue(preloads.beginMatchPreload(new CellOrigin(0, 0, 0)));
            assertTrue(api.isRunning(world));
            assertTrue(preloads.matchPreloadRunning());
            // A second start while the first runs is refused.
            assertFalse(preloads.beginMatchPreload(new CellOrigin(1, 2000, 0)));
            // Cancelling stops Chunky's task and clears the running flag together.
            preloads.cancelMatchPreload();
            assertFalse(api.isRunning(world));
            assertFalse(preloads.matchPreloadRunning());
        }
    }
}
