/*
 * Checks how the headstart hold treats hunters, using scripted sessions from StandInPlay.play. The
 * script lines run in order, and the callback sees each line before it runs, so "# look" lines are
 * points where the test reads player state. The returned log echoes each script line with "> " and
 * records what players and the server got as "[name] kind: text". The tests assert on that state
 * and on where events fall in the log, often searching only after a given echoed line.
 */
package com.syvolor.jmanhunt.match.prestart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrestartServiceTest {

    @Test
    void theWaitingSideWaitsAsFakeSpectatorsUntilTheHeadstartEnds(@TempDir Path server) throws Exception {
        // Gets one "gamemode invisible allowFlight" entry for each "# look" line, in script order:
        // one inside the headstart and one after the 700 ticks.
        List<String> bob = new ArrayList<>();
        String out = StandInPlay.play(server, line -> {
            if (line.equals("# look")) {
                Player held = Bukkit.getPlayerExact("Bob");
                bob.add(held.getGameMode() + " " + (held.getPotionEffect(PotionEffectType.INVISIBILITY) != null)
                        + " " + held.getAllowFlight());
            }
        }, "join Alice", "join Bob", "op Alice", "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "Alice /mh start", "# look",
                "Bob damage 1 Alice", "tick 700", "# look", "Bob damage 1 Alice", "stop");
        // The runners' headstart holds hunter Bob as a fake spectator: unhurt, invisible, on the ground.
        assertEquals(List.of("ADVENTURE true false", "SURVIVAL false false"), bob);
        // Bob's first hit falls inside the headstart, so its "damage cancelled" must appear before
        // the "tick 700" echo.
        assertTrue(out.indexOf("[server] damage cancelled") < out.indexOf("> tick 700"), out);
        // The second hit, after the release, lands: 1 damage takes Alice from 20 to 19.0 health.
        assertTrue(out.substring(out.indexOf("> tick 700")).contains("[server] health 19.0"), out);
    }

    @Test
    void aHoldEffectNamedWithItsNamespaceIsGivenAndTakenBack(@TempDir Path server) throws Exception {
        List<Boolean> slowed = new ArrayList<>();
        String out = StandInPlay.play(server, line -> {
            if (line.equals("# look")) {
                // Bob is checked for slowness once during the hold and once after it. The effect
                // is set by its namespaced name "minecraft:slowness" through the config commands
                // below.
                slowed.add(Bukkit.getPlayerExact("Bob").getPotionEffect(PotionEffectType.SLOWNESS) != null);
            }
        }, "join Alice", "join Bob", "op Alice", "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh config settings.match.headstart.restrictions.effects.enabled true",
                "Alice /mh config settings.match.headstart.restrictions.effects.effect minecraft:slowness",
                "Alice /mh start", "# look", "tick 700", "# look", "stop");
        // true then false: the effect is given when the hold starts and taken away when it ends.
        assertEquals(List.of(true, false), slowed);
        assertTrue(out.contains("[Bob] chat: [Manhunt] The headstart is over: the Hunters are released!"), out);
    }

    /**
     * Shared setup: four players in lobby 1, with Alice and Eve as speedrunners and Bob and Carol
     * as hunters. Alice is op and sends every command.
     */
    private static final String[] FOUR = {"join Alice", "join Bob", "join Carol", "join Eve", "op Alice",
        "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Carol",
        "Alice /mh lobby join 1 Eve", "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Eve speedrunner",
        "Alice /mh setplayer Bob hunter", "Alice /mh setplayer Carol hunter"};

    /**
     * Returns a new array of FOUR followed by the given lines. FOUR itself is copied into a list
     * and never changed.
     */
    private static String[] with(String... lines) {
        List<String> all = new ArrayList<>(List.of(FOUR));
        all.addAll(List.of(lines));
        return all.toArray(String[]::new);
    }

    @Test
    void aHeldHunterWhoLeavesForTheLobbyIsFreeOfTheHoldAtOnce(@TempDir Path server) throws Exception {
        List<String> carol = new ArrayList<>();
        String out = StandInPlay.play(server, line -> {
            // The callback fires as "tick 600" is reached, before those ticks run. So Carol is
            // checked 20 ticks into the headstart, right after leaving, while Bob is still held.
            if (line.equals("tick 600")) {
                Player left = Bukkit.getPlayerExact("Carol");
                carol.add(left.getGameMode() + " " + (left.getPotionEffect(PotionEffectType.INVISIBILITY) != null));
            }
        }, with("Alice /mh config settings.match.leaving.destination LOBBY", "Alice /mh start", "tick 20",
                "Alice /mh match leave Carol", "tick 600", "stop"));
        assertEquals(List.of("SURVIVAL false"), carol);
        // Only the log after the leave is searched, since Carol was held and shown titles before
        // it.
        String after = out.substring(out.indexOf("> Alice /mh match leave Carol"));
        assertFalse(after.contains("[Carol] title: Hold on"), after);
        // Bob alone waits now: no count of two.
        assertFalse(after.contains("2 Hunters are released"), after);
        // Bob still gets the countdown title, so the hold goes on for the hunter who stayed.
        assertTrue(after.contains("[Bob] title: Hold on | You are released in 5s"), after);
    }

    @Test
    void aHeldHunterSwitchedToSpectatorWatchesAtOnceAndStaysASpectatorAfterTheRelease(@TempDir Path server)
            throws Exception {
        // Carol turns spectator 100 ticks into the headstart. The 600 ticks after that carry past
        // the release, so the "where" and damage lines show her state once the hunters are free.
        String out = StandInPlay.play(server, with("Alice /mh start", "tick 100",
                "Alice /mh setplayer Carol spectator", "tick 5", "Carol hotbar", "tick 600", "Carol where",
                "Carol damage 2 Bob", "stop"));
        String after = out.substring(out.indexOf("> Alice /mh setplayer Carol spectator"));
        // After the switch, slot 0 of her hotbar holds the Matches compass.
        assertTrue(after.contains("[Carol] hotbar: 0: COMPASS Matches (click)"), after);
        assertFalse(after.contains("[Carol] title: Hold on") || after.contains("2 Hunters are released"), after);
        // Her position report must name ADVENTURE mode with "invisibility 0" after the release.
        assertTrue(after.contains("[server] Carol is at ") && after.contains("in ADVENTURE, invisibility 0;"), after);
        assertTrue(after.substring(after.indexOf("> Carol damage")).contains("[server] damage cancelled"), after);
    }
}
