/*
 * Checks that in SINE_WAVE pulse mode the pseudoborder and headstart sphere particle services draw
 * a moving part of their surface. A PaidBench runs a started match. Both services are built on a
 * TaskScheduler that only collects their timer tasks, and the test runs those tasks by hand,
 * counting the particles sent to each viewer per run. Pulse modes are set in the live config
 * before the services are built.
 */
package com.syvolor.jmanhunt.world.border.paid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.particles.ParticleEmitter;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.world.WorldEngineService;
import com.syvolor.jmanhunt.world.border.HeadstartSphereParticleService;
import com.syvolor.jmanhunt.world.border.PseudoborderParticleService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sine-wave pulse of the cell border and the headstart sphere, built behind the gate. */
class PaidPulseServicesTest {

    @Test
    void theSineWaveSweepsAcrossTheBorderAndTheHeadstartSphere(@TempDir Path dir) throws Exception {
        // The world engine is switched on in the folder before the bench starts.
        StandInPlay.worldEngineOn(dir);
        try (PaidBench bench = new PaidBench(dir)) {
            Player alice = bench.join("Alice");
            Player bob = bench.join("Bob");
            alice.setOp(true);
            for (String command : new String[] {"mh lobby join 1 Alice", "mh lobby join 1 Bob",
                    "mh setplayer Alice speedrunner", "mh setplayer Bob hunter", "mh start"}) {
                bench.server.dispatchCommand(alice, command);
            }
            // 20 ticks let the started match settle before the positions are set.
            for (int i = 0; i < 20; i++) {
                bench.server.tick();
            }
            // The held hunter stands in his sphere; the runner stands by the south wall of cell 0.
            alice.teleport(new Location(alice.getWorld(), 0, 64, 4995));
            JManhuntConfig root = bench.get(ConfigRegistrar.class).getRoot();
            var restrictions = root.getSettings().getMatch().getHeadstarts().getRestrictions();
            restrictions.getSphere().getWave().setPulseMode("SINE_WAVE");
            root.getWorldEngine().getWorldBorder().getParticles().getWave().setPulseMode("SINE_WAVE");
            MatchStore store = bench.get(GameManager.class).parts().store();
            JManhuntLogger log = bench.get(JManhuntLogger.class);
            // The backend finds worlds by name through Bukkit, snapshots online players, returns
            // 25 for any match id and logs warnings.
            ParticleEmitter emitter = new ParticleEmitter(new ParticleEmitter.Backend(
                    name -> Optional.ofNullable(Bukkit.getWorld(name)), () -> List.copyOf(Bukkit.getOnlinePlayers()),
                    matchId -> 25, log::warning));
            List<Runnable> runs = new ArrayList<>();
            // runTimer stores the task and returns null, so nothing is scheduled and the test
            // decides when each run happens.
            TaskScheduler tasks = new TaskScheduler() {
                @Override
                public Plugin plugin() {
                    return bench.plugin;
                }

                @Override
                public BukkitTask runTimer(Runnable task, long delayTicks, long periodTicks) {
                    runs.add(task);
                    return null;
                }
            };
            // Building the services registers their timers through tasks; the objects themselves
            // are not kept.
            new PseudoborderParticleService(tasks, bench.get(FakeSpectatorService.class), root.getWorldEngine(), store,
                    bench.get(WorldEngineService.class), emitter, log, Edition.PAID);
            // The supplier given as () -> null returns null each time it is read.
            new HeadstartSphereParticleService(tasks, restrictions, store, () -> null, emitter, log, Edition.PAID);
            // Each run draws part of the surface, a different part as the wave travels: never
            // nothing (a blink would), never the same count every time (a still surface would).
            for (Player viewer : new Player[] {alice, bob}) {
                HashSet<Integer> counts = new HashSet<>();
                // Eight runs per viewer: each must draw something, and the counts must differ at
                // least once.
                for (int run = 0; run < 8; run++) {
                    int before = viewer.particlesSent();
                    runs.forEach(Runnable::run);
                    int drawn = viewer.particlesSent() - before;
                    assertTrue(drawn > 0, viewer.getName() + " run " + run);
                    counts.add(drawn);
                }
                assertTrue(counts.size() > 1, viewer.getName() + " " + counts);
            }
        }
    }
}
