/*
 * Assembles PaidAutostartService by hand from PaidBench's parts on the PAID edition and drives it
 * directly. With the hunter side empty, update starts nothing and two back-to-back shortfall
 * broadcasts reach the lobby as one chat line. Once Bob is a hunter, update begins a 3-second
 * VERSUS countdown whose text reaches Bob after one tick. Further ticking then starts a match
 * holding both players.
 */
package com.syvolor.jmanhunt.match.autostart.paid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfigRegistrar;
import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Autostart on the premium edition, built as MatchAssembly builds it behind the gate. */
class PaidAutostartServiceTest {

    @Test
    void aLobbyMeetingItsMinimumsCountsDownAndStartsItsMatch(@TempDir Path dir) throws Exception {
        // try-with-resources closes the bench even when an assertion fails.
        try (PaidBench bench = new PaidBench(dir)) {
            GameManager game = bench.get(GameManager.class);
            MatchSettings settings = bench.get(ConfigRegistrar.class).getRoot().getSettings().getMatch();
            MessageService messages = bench.get(MessageService.class);
            // The lobby overrides gate locked settings by edition too, so they are built on premium as well.
            LobbyConfigRegistrar lobbies = bench.get(LobbyConfigRegistrar.class);
            // The override service takes the lobby config together with its save method, so any
            // override it writes can be persisted.
            OverrideService overrides = new OverrideService(bench.get(ConfigService.class), lobbies.getLobbyConfig(),
                    lobbies.getLobbyConfig()::save, Edition.PAID, bench.handle.logger());
            // AutoConfig carries settings access, the plugin handle and the match countdowns;
            // AutoMatch carries player state, lobbies, worlds, the match store and the game
            // manager used to start matches.
            PaidAutostartService autostart = new PaidAutostartService(
                    new PaidAutostartService.AutoConfig(
                            new MatchSettingsFacade(overrides, settings, Edition.PAID),
                            bench.handle, game.parts().countdowns()),
                    new PaidAutostartService.AutoMatch(bench.get(PlayerStateStore.class), bench.get(LobbyService.class),
                            bench.get(WorldEngineService.class), game.parts().store(), game),
                    messages, game.parts().messaging(), messages.manhunt());
            // The facade wraps this same settings object, so these values, set after construction,
            // are what the service reads on update.
            settings.getStart().getAutostart().setEnabled(true);
            settings.getStart().getAutostart().getTiming().setCountdownSeconds(3);
            Player alice = bench.join("Alice");
            Player bob = bench.join("Bob");
            // Op lets the commands dispatched as Alice below pass their permission checks.
            alice.setOp(true);
            // Only a runner is assigned, so the hunter side stays empty.
            for (String line : new String[] {"mh lobby join 1 Alice", "mh lobby join 1 Bob",
                    "mh setplayer Alice speedrunner"}) {
                bench.server.dispatchCommand(alice, line);
            }
            // One side is still empty: nothing starts, and the lobby hears what it lacks once per interval.
            autostart.update();
            // After 100 ticks Alice still has no match instance, which shows a lobby short of its
            // minimums does not start.
            tick(bench, 100);
            assertTrue(game.parts().store().instanceOf(alice.getUniqueId()).isEmpty());
            // This read discards the messages from the earlier commands, so the next read holds
            // only the shortfall broadcasts.
            PaidBench.received(alice);
            // The second call comes right after the first, inside the same interval, so only one
            // chat line is expected.
            autostart.broadcastShortfalls();
            autostart.broadcastShortfalls();
            String shortfall = PaidBench.received(alice);
            assertEquals(1, shortfall.lines().filter(l -> l.startsWith("chat:")).count(), shortfall);

            bench.server.dispatchCommand(alice, "mh setplayer Bob hunter");
            // The style is set before update so the countdown announces in the "hunters vs
            // speedrunners" form.
            settings.getStart().getAutostart().getTiming().setCountdownStyle("VERSUS");
            autostart.update();
            tick(bench, 1);
            assertTrue(PaidBench.received(bob).contains("1 hunters vs 1 speedrunners: the match starts in 3s."));
            // 800 ticks runs well past the 3-second countdown, which is 60 ticks at the game's 20
            // ticks a second.
            tick(bench, 800);
            assertTrue(game.parts().store().instanceOf(alice.getUniqueId()).isPresent(), PaidBench.received(alice));
            assertTrue(game.parts().store().instanceOf(bob.getUniqueId()).isPresent());
            assertFalse(PaidBench.received(bob).isEmpty());
        }
    }

    /**
     * Advances the server one tick per loop, so a count of zero or less does nothing.
     */
    static void tick(PaidBench bench, int ticks) {
        for (int i = 0; i < ticks; i++) {
            bench.server.tick();
        }
    }
}
