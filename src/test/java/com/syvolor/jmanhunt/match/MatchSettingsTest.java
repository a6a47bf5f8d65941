/*
 * Plays scripted server sessions through StandInPlay and asserts on the printed transcript to
 * check that /mh config changes reach a running match. The match helper builds the fixed team
 * set-up, adds each setting as a config line before /mh start, then the test's own lines and a
 * closing stop. The from helper cuts the transcript at the echo of one played line, so an assert
 * sees only what that line and the later ones printed.
 */
package com.syvolor.jmanhunt.match;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Match settings changed with /mh config and seen in a match on the stand-in server: Alice runs,
 * Bob and Carol hunt in lobby 1, held by the runners' 30 s headstart (600 ticks).
 */
class MatchSettingsTest {

    /** The teams, the setting lines, the start, then the lines of the match. */
    private static String match(Path server, List<String> settings, String... during) throws Exception {
        // Order matters: every player joins, Alice is made operator before she issues /mh
        // commands, and the lobby and roles are set before any config line and before the start.
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh lobby join 1 @a", "Alice /mh setplayer Alice speedrunner",
                "Alice /mh setplayer Bob hunter", "Alice /mh setplayer Carol hunter"));
        settings.forEach(line -> lines.add("Alice /mh config " + line));
        lines.add("Alice /mh start");
        lines.addAll(List.of(during));
        // Each session ends with stop, whatever lines the test adds.
        lines.add("stop");
        return StandInPlay.play(server, lines.toArray(String[]::new));
    }

    private static String from(String out, String marker) {
        // Played lines are echoed after "> "; if the marker never appears, indexOf gives -1 and
        // substring throws, failing the test.
        return out.substring(out.indexOf("> " + marker));
    }

    @Test
    void aLeaverWatchesTheMatchUnlessLeaversGoToTheLobby(@TempDir Path server) throws Exception {
        // Carol leaves under the default destination and remains as a spectator; only after the
        // destination is switched to LOBBY does Bob, the last hunter, leave.
        String out = match(server, List.of(), "Alice /mh match leave Carol", "Alice /mh status", "Carol where",
                "Alice /mh config settings.match.leaving.destination LOBBY", "Alice /mh match leave Bob", "Bob where");
        assertTrue(from(out, "Alice /mh status").contains("[Alice] chat: Spectators (1): Carol"), out);
        assertTrue(from(out, "Carol where").contains(" in ADVENTURE, invisibility 0"), out);
        // With both hunters gone, Bob's leaving hands the match to the speedrunners.
        assertTrue(from(out, "Alice /mh match leave Bob").contains("[Bob] chat: [Manhunt] Speedrunners win the match!"), out);
        // Under LOBBY the leaver is moved, here to 0.5, 64, 0.5 in world.
        assertTrue(from(out, "Bob where").contains("[server] Bob is at Location{world=world,x=0.5,y=64.0,z=0.5"), out);
    }

    @Test
    void heldPlayersSeeOnlyTheTitledSecondsAndTheMatchHearsTheBroadcasts(@TempDir Path server) throws Exception {
        // A broadcast every 12 s and titles for the last 3 s; tick 700 runs past the 600-tick
        // hold, so chat shows 24 s and 12 s left and never off-grid values such as 18 s or 4 s.
        String out = match(server, List.of("settings.match.leaving.limbo-broadcast-interval 12",
                "settings.match.leaving.limbo-countdown-titled-seconds 3"), "tick 700");
        assertTrue(out.contains("[Alice] chat: [Manhunt] 2 Hunters are released in 24s."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] 2 Hunters are released in 12s."), out);
        assertFalse(out.contains("released in 4s") || out.contains("released in 18s"), out);
        assertTrue(out.contains("[Carol] title: Hold on | You are released in 3s"), out);
        // A separate folder below server keeps this second session's data apart from the first;
        // with the countdown off and interval 0, neither titles nor broadcasts appear.
        String untitled = match(server.resolve("off"), List.of("settings.match.leaving.limbo-countdown-enabled false",
                "settings.match.leaving.limbo-broadcast-interval 0"), "tick 700");
        assertFalse(untitled.contains("title: Hold on") || untitled.contains("are released in"), untitled);
    }

    @Test
    void theManagedGameRulesHoldForTheMatchWhichStartsAtDaybreak(@TempDir Path server) throws Exception {
        // The config file is written before the session starts, putting keep_inventory under
        // advanced-match-controls game rules.
        Files.writeString(Files.createDirectories(server.resolve("plugins/JManhunt")).resolve("config.yml"),
                "advanced:\n  advanced-match-controls:\n    game-rules:\n      rules:\n        keep_inventory: true\n");
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice", "Alice /mh lobby join 1 @a",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "tick 500", "Alice where",
                "Alice /mh start", "Alice where", "Bob die Alice", "Bob respawn", "Alice /mh end", "Bob die", "stop");
        // After tick 500 the world time reads 500; /mh start resets it to 0.
        assertTrue(out.contains(" (time 500) in SURVIVAL"), out);
        assertTrue(from(out, "Alice /mh start").contains(" (time 0) in SURVIVAL"), out);
        // During the match the rule keeps Bob's inventory; after /mh end the same kind of death
        // shows the rule no longer applies.
        assertTrue(out.contains("> Bob die Alice\n[server] Bob died, keeping the inventory\n"), out);
        assertTrue(out.contains("> Bob die\n[server] Bob died\n"), out);
    }

    @Test
    void theHeadstartEffectHasTheSetAmplifier(@TempDir Path server) throws Exception {
        String out = match(server, List.of("settings.match.headstart.restrictions.effects.enabled true",
                "settings.match.headstart.restrictions.effects.effect SPEED",
                "settings.match.headstart.restrictions.effects.amplifier 3"), "Bob where");
        // Held by the headstart, Bob waits as a fake spectator with the effect.
        assertTrue(from(out, "Bob where").contains(", speed 3;"), out);
    }
}
