/*
 * Builds a premium-edition CompassManager by hand from the bench's services, starts a two-player
 * match in lobby 1, and then changes signal inaccuracy on the settings object that both this
 * manager and the bench's own CompassManager read. Because that one JManhuntConfig.Compass
 * instance is shared, each setter takes effect on the next refresh with no reload. Each phase
 * calls refreshCompass and then showHeldActionbars before reading Bob's compass target and
 * received text, so the needle and the actionbar are checked from the same refresh.
 */
package com.syvolor.jmanhunt.compass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.bootstrap.PlaceholderHolder;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.CompassSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Signal inaccuracy, premium: the compass built as ServicesModule builds it, behind the gate on premium. */
class SignalInaccuracyTest {

    @Test
    void pastItsRangeTheNeedleWandersUntilTheTargetLingersAndTheFreeBuildStaysExact(@TempDir Path dir) throws Exception {
        // The bench is closed by try-with-resources even when an assertion fails.
        try (PaidBench bench = new PaidBench(dir)) {
            GameManager game = bench.get(GameManager.class);
            LobbyConfigRegistrar lobbies = bench.get(LobbyConfigRegistrar.class);
            OverrideService overrides = new OverrideService(bench.get(ConfigService.class), lobbies.getLobbyConfig(),
                    lobbies.getLobbyConfig()::save, Edition.PAID, bench.handle.logger());
            JManhuntConfig.Compass settings = bench.get(ConfigRegistrar.class).getRoot().getSettings().getCompass();
            // The settings facade gets Edition.PAID and the same settings the bench uses, so only
            // this manager runs the premium inaccuracy path while the config stays shared.
            CompassManager paid = new CompassManager(new CompassSettingsFacade(overrides, settings, Edition.PAID),
                    new CompassManager.ManagerTexts(bench.get(MessageService.class),
                            bench.get(MessagesRegistrar.class).getMessagesConfig().getCompass(), null,
                            bench.get(SoundService.class)),
                    new CompassManager.ManagerPlayers(bench.get(PlayerStateStore.class),
                            bench.get(FakeSpectatorService.class)),
                    new CompassManager.ManagerEdge(bench.handle, bench.get(JManhuntLogger.class),
                            bench.get(PlaceholderHolder.class), new NamespacedKey(bench.plugin, "hunters_compass")));
            // GameManager fills two separate parameters and also supplies the match stat values,
            // flag store, max health and effects, so this manager reads the match that the
            // commands below start.
            paid.setCompassGame(new CompassGame(game, game, game::matchStatValues, game.parts().flagStore(),
                    game.parts().maxHealth(), game.parts().effects()));
            Player alice = bench.join("Alice");
            Player bob = bench.join("Bob");
            // Alice is made op before the loop because every line below is dispatched as her,
            // including the lobby and role commands for Bob.
            alice.setOp(true);
            for (String line : new String[] {"mh lobby join 1 Alice", "mh lobby join 1 Bob",
                    "mh setplayer Alice speedrunner", "mh setplayer Bob hunter", "mh start"}) {
                bench.server.dispatchCommand(alice, line);
            }
            // Runs 700 server ticks after mh start, so the compass is exercised in a running match
            // and not at the moment of starting.
            for (int tick = 0; tick < 700; tick++) {
                bench.server.tick();
            }
            // Bob the hunter stands at the origin and Alice 30 blocks along x, so the true
            // distance is 30, three times the max distance of 10 set below.
            bob.teleport(new Location(bob.getWorld(), 0, 64, 0));
            alice.teleport(new Location(bob.getWorld(), 30, 64, 0));
            JManhuntConfig.Inaccuracy inaccuracy = settings.getSignal().getInaccuracy();
            inaccuracy.setEnabled(true);
            // Range 0 to 10 puts the 30-block target past the cap; drift radius 0.5 of the 30
            // blocks gives the 15-block offset asserted below.
            inaccuracy.getThresholds().setMinDistance(0);
            inaccuracy.getThresholds().setMaxDistance(10);
            inaccuracy.getModel().setDriftRadius(0.5);
            inaccuracy.getModel().setInnerDeadzone(1);
            // Only the needle is made inaccurate, which is why the actionbar still prints the true
            // 30m.
            inaccuracy.getModel().setInaccurateOn("NEEDLE");
            // Reads and drops what Bob received during setup, so the next read shows only this
            // refresh's actionbar.
            PaidBench.received(bob);

            // Past the cap range the needle lands half the range (15 blocks) off; the distance stays true.
            paid.refreshCompass(bob);
            paid.showHeldActionbars(true);
            // Compared as doubles with a 1e-9 tolerance: the needle sits 15 blocks from Alice
            // while the bar reads 0% accuracy.
            assertEquals(15.0, bob.getCompassTarget().distance(alice.getLocation()), 1e-9);
            assertEquals("actionbar: Tracking Alice 0% (30m)", PaidBench.received(bob));

            // Once its only kept spot is where the target stands, the hotspot takes the whole error away.
            JManhuntConfig.AccuracyHotspot hotspot = inaccuracy.getAccuracyHotspot();
            hotspot.setEnabled(true);
            // One kept point, full accuracy within the whole fraction and a full reduction cap
            // mean a sample at the target's spot removes all of the error, shown as 100%.
            hotspot.setMaxPoints(1);
            hotspot.setFullAccuracyFraction(1);
            hotspot.setMaxReduction(1);
            // Sampling must come before the refresh, or the refresh would find no kept spot and
            // keep the 15-block drift.
            paid.sampleHotspots();
            paid.refreshCompass(bob);
            paid.showHeldActionbars(true);
            assertEquals(alice.getLocation(), bob.getCompassTarget());
            assertEquals("actionbar: Tracking Alice 100% (30m)", PaidBench.received(bob));

            // The shipped free compass reads the same settings and stays exact.
            hotspot.setEnabled(false);
            // The bench's registered manager; the hotspot was disabled first, so its exact reading
            // cannot come from the hotspot.
            CompassManager free = bench.get(CompassManager.class);
            free.refreshCompass(bob);
            free.showHeldActionbars(true);
            assertEquals(alice.getLocation(), bob.getCompassTarget());
            String bar = PaidBench.received(bob);
            // Checked by prefix, with no percentage after the name, since the free bar may carry
            // more text after the distance.
            assertTrue(bar.startsWith("actionbar: Tracking Alice (30m)"), bar);
        }
    }
}
