/*
 * Writes a modifier whose ON_START behavior runs AFTER the pre-start with a 40-tick delay and one
 * command list each for the console, speedrunners and hunters, then plays a match in which both
 * sides' headstarts hold a player. The transcript is cut at the echoed tick lines, so each assert
 * sees only what one stretch of ticks printed.
 */
package com.syvolor.jmanhunt.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The after-pre-start ON_START behaviours of a modifier, when both sides' headstarts hold someone. */
class MatchStartRunsTest {

    @Test
    void eachReleaseRunsItsPlayersListsAndTheConsoleOnceAfterTheDelay(@TempDir Path server) throws Exception {
        // The modifier file goes into the mods folder before the session starts.
        Path mods = Files.createDirectories(server.resolve("plugins/JManhunt/mods/modifiers"));
        // The delay of 40 ticks is added after each release: the runners' release at 200 ticks
        // puts their lines at 240, the hunters' at 600 puts theirs at 640.
        Files.writeString(mods.resolve("after-echo.yml"), String.join("\n", "enabled: true", "meta:", "  name: After Echo",
                "behavior:", "  after:", "    runs-on: [ON_START]", "    on-start:", "      pre-start-order: AFTER",
                "    options:", "      delay: 40", "    commands:", "      console: ['<gmsg:console after>']",
                "      speedrunner: ['<gmsg:runner after>']", "      hunter: ['<gmsg:hunter after>']", ""));
        // The runners are released after 10 s, the hunters after 30 s.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice", "Alice /mh lobby join 1 @a",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh config settings.match.headstart.hunter.enabled true",
                "Alice /mh config settings.match.headstart.hunter.delay-seconds 10",
                "Alice /mh start", "tick 230", "tick 20", "tick 370", "tick 40", "stop");
        // Ticks 230 then 20 bring the clock from 230 to 250, so the slice between the two tick
        // echoes holds the runner release's output at 240.
        String runners = out.substring(out.indexOf("> tick 20\n"), out.indexOf("> tick 370"));
        // The console list runs before the runner list; Bob sees both.
        assertTrue(runners.contains("[Bob] chat: console after\n[Bob] chat: runner after"), out);
        // Ticks 370 and 40 bring the clock from 620 to 660, bracketing the hunter lines at 640.
        assertTrue(out.substring(out.indexOf("> tick 40\n")).contains("[Bob] chat: hunter after"), out);
        for (String line : new String[] {"console after", "runner after", "hunter after"}) {
            // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the
            // number of matches even when a match ends the transcript.
            assertEquals(1, out.split("\\[Bob] chat: " + line, -1).length - 1, out);
        }
    }
}
