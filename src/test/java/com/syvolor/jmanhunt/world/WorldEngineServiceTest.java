/*
 * Checks the world engine in three ways. One test drives a whole server session through
 * StandInPlay's scripted lines and then inspects the worlds it left and the respawn points it
 * recorded. The other two build a premium-edition engine with paidEngine and call it directly. One
 * makes reserveMatchCell pick cells by nearby structures. The other has discardMatchCell flag a
 * cell for careTick to delete region files from a temporary worlds folder.
 */
package com.syvolor.jmanhunt.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.DevConfigRegistrar;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.world.cell.CellOrigin;
import com.syvolor.jmanhunt.world.teleport.LobbyWorldService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.generator.structure.Structure;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldEngineServiceTest {

    @Test
    void theEngineMakesTheMatchWorldAndPlacesEachMatchInItsOwnCell(@TempDir Path server) throws Exception {
        List<Location> respawns = new java.util.ArrayList<>();
        // The callback sees each scripted line as it runs. The returned string is the session's
        // log, which the assertions below search.
        String out = StandInPlay.play(server, line -> {
            // "tick 20" appears once in the script, after Alice enters the End portal in the
            // second match, so exactly two respawn points are recorded, one per player.
            if (line.equals("tick 20")) {
                List.of("Alice", "Bob").forEach(name -> respawns.add(Bukkit.getPlayerExact(name).getRespawnLocation()));
            }
        }, "join Alice", "join Bob", "op Alice",
                "Alice /mh config world-engine.enabled true", "Alice /mh config world-engine.general.world-name arena",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 5", "Alice /mh end", "tick 5",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 5", "Alice portal end", "tick 20", "Alice /mh end", "tick 5", "stop");
        assertTrue(out.contains("[Bob] chat: [Manhunt] You are Hunter in lobby 1."), out);
        // Three free Ends were kept ready: the match took the oldest and a fourth was made.
        assertTrue(out.contains("[server] portal -> Location{world=jmh_end_0,"), out);
        assertNotNull(Bukkit.getWorld("jmh_end_3"), "the End buffer was not topped up");
        assertNull(Bukkit.getWorld("jmh_end_0"), "the finished match's End stayed loaded");
        assertNotNull(Bukkit.getWorld("arena"), "the match world was not made");
        assertEquals(Boolean.TRUE, Bukkit.getWorld("arena").getGameRuleValue(GameRules.SPECTATORS_GENERATE_CHUNKS));
        // The second match got the next cell (10000 blocks east); its players respawn at its centre.
        for (Location respawn : respawns) {
            assertEquals("arena", respawn.getWorld().getName());
            // Cell 1's origin is x 10000, and the extra 0.5 places the respawn point in the middle
            // of the block, just as 0.5 does for z below.
            assertEquals(10000.5, respawn.getX());
            assertEquals(0.5, respawn.getZ());
        }
    }

    @Test
    void thePremiumStructureSearchKeepsTheFirstCellWithAListedStructureNearItsCentre(@TempDir Path dir)
            throws Exception {
        try (PaidBench bench = new PaidBench(dir)) {
            JManhuntConfig root = bench.get(ConfigRegistrar.class).getRoot();
            root.getWorldEngine().setEnabled(true);
            root.getWorldEngine().getSpawnpointAlgorithm().getSpawnCloseToStructure().setEnabled(true);
            // No state repository is passed here, since this test only reserves cells. The cleanup
            // test opens one under dir/state.
            WorldEngineService engine = paidEngine(bench, dir, null);
            World world = bench.server.getWorld("world");
            Registry<Structure> kinds = Registry.of(Structure.ALL);
            // Cell 1 (x 10000) has a village 130 blocks off, past max-distance 125; cell 2 (10000, 10000) has
            // one 100 blocks off; a temple (not listed) sits at cell 0's centre.
            world.placeStructure(kinds.get(NamespacedKey.minecraft("desert_pyramid")), 0, 0);
            world.placeStructure(kinds.get(NamespacedKey.minecraft("village_plains")), 10_130, 0);
            world.placeStructure(kinds.get(NamespacedKey.minecraft("village_taiga")), 10_060, 10_080);
            // Cell 0 fails because the pyramid is not a listed kind. Cell 1 fails because its
            // village is 130 blocks from its centre. Cell 2's village is offset by (60, 80), which
            // is sqrt(60² + 80²) = 100 blocks, within 125, so it is kept.
            assertEquals(new CellOrigin(2, 10_000, 10_000), engine.reserveMatchCell().orElseThrow());
            // With no such cell among the three looked at, the last one is kept.
            assertEquals(5, engine.reserveMatchCell().orElseThrow().index());
        }
    }

    @Test
    void thePremiumCleanupPrunesTheRegionsWhollyInsideFlaggedCellsOnLoadThenOnItsSchedule(@TempDir Path dir)
            throws Exception {
        // The property is set before the bench starts, so that world folders land under
        // dir/worlds, where the region folder below is created.
        System.setProperty("standin.worlds", dir.resolve("worlds").toString());
        try (PaidBench bench = new PaidBench(dir)) {
            JManhuntConfig root = bench.get(ConfigRegistrar.class).getRoot();
            root.getWorldEngine().setEnabled(true);
            root.getWorldEngine().getCleanup().setEnabled(true);
            root.getWorldEngine().getGeneral().setCellSize(1500);
            WorldEngineService engine = paidEngine(bench, dir, EngineStateRepository.open(dir.resolve("state").toFile()));
            // Cell 1 spans x 750..2250 and z -750..750: of these regions only x 2..3, z -1..0 lie wholly inside it.
            Path regions = Files.createDirectories(dir.resolve("worlds/world/region"));
            // A region file covers 512 blocks per axis. For example, r.2.0 spans x 1024..1535 and
            // z 0..511, which fits inside cell 1. r.1.0 starts at x 512, below 750. r.4.0 starts
            // at x 2048 and ends at 2559, past 2250. r.2.1 spans z 512..1023, past 750.
            List<String> files = List.of("r.2.0.mca", "r.3.-1.mca", "r.1.0.mca", "r.4.0.mca", "r.2.1.mca");
            for (String file : files) {
                Files.createFile(regions.resolve(file));
            }
            // Flagging the cell only marks it. Files are deleted by the careTick that follows.
            engine.discardMatchCell(engine.cellOrigin(1));
            // This is the first tick after load, so cleanup runs at once and deletes r.2.0 and
            // r.3.-1.
            engine.careTick();
            assertEquals(List.of("r.1.0.mca", "r.2.1.mca", "r.4.0.mca"), sorted(regions));
            // The next cycle waits for the schedule (every third day at midnight).
            Files.createFile(regions.resolve("r.2.0.mca"));
            engine.discardMatchCell(engine.cellOrigin(1));
            // The cleanup schedule is not due on this tick, so the recreated r.2.0 stays even
            // though the cell is flagged again.
            engine.careTick();
            assertEquals(List.of("r.1.0.mca", "r.2.0.mca", "r.2.1.mca", "r.4.0.mca"), sorted(regions));
        } finally {
            // Clearing the property in finally keeps the worlds path from leaking into later
            // tests, even when an assertion fails.
            System.clearProperty("standin.worlds");
        }
    }

    private static List<String> sorted(Path folder) throws Exception {
        // Files.list holds an open directory stream, which the try-with-resources closes. Sorting
        // the names makes the comparison independent of listing order.
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(file -> file.getFileName().toString()).sorted().toList();
        }
    }

    /** The world engine on the premium edition, built from the bench's collaborators as ServicesModule builds it. */
    private static WorldEngineService paidEngine(PaidBench bench, Path dir, EngineStateRepository state) {
        // Edition.PAID selects the premium paths that both tests exercise. The two lambdas are
        // stubs: one ignores its name and the other returns null for any name. The state argument
        // may be null.
        JManhuntConfig root = bench.get(ConfigRegistrar.class).getRoot();
        MessageService messages = bench.get(MessageService.class);
        return new WorldEngineService(
                new WorldEngineService.EngineEdge(bench.server, dir, bench.get(JManhuntLogger.class), bench.handle,
                        name -> { }, name -> null, Edition.PAID),
                new WorldEngineService.EngineLobby(bench.get(LobbyConfigRegistrar.class).getLobbyConfig(),
                        bench.get(LobbyService.class), bench.get(DevConfigRegistrar.class).getDevConfig()),
                new LobbyWorldService.LobbyWorldTexts(messages, messages.manhunt()),
                new WorldEngineService.EngineState(root.getWorldEngine(),
                        root.getSettings().getMatch().getGameplay().getGameBoosts(), root.getAdvanced().getLobbies(),
                        state, bench.get(PlayerStateStore.class), bench.get(FakeSpectatorService.class)));
    }
}
