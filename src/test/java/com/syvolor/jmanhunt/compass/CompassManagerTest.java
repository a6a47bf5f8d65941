package com.syvolor.jmanhunt.compass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompassManagerTest {

    private static final String[] MATCH = {"join Alice", "join Bob", "join Carol", "join Dave", "op Alice",
            "Alice /mh config world-engine.enabled true",
            "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Carol",
            "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Carol speedrunner",
            "Alice /mh setplayer Bob hunter", "Alice /mh start", "tick 700",
            "Bob move world 0 64 0", "Alice move world 30 64 0", "Carol move world 0 64 40"};

    private static String play(Path server, String... more) throws Exception {
        String[] lines = java.util.Arrays.copyOf(MATCH, MATCH.length + more.length + 1);
        System.arraycopy(more, 0, lines, MATCH.length, more.length);
        lines[lines.length - 1] = "stop";
        return StandInPlay.play(server, lines);
    }

    /** What was printed after the last line starting with {@code > marker}. */
    private static String after(String out, String marker) {
        return out.substring(out.lastIndexOf("> " + marker));
    }

    @Test
    void aHuntersCompassShowsTheNearestRunnerAndTheDistance(@TempDir Path server) throws Exception {
        String out = play(server, "tick 10");
        assertTrue(after(out, "tick 10").contains("[Bob] actionbar: Tracking Alice (30m)"), out);
        // Speedrunners are handed no compass by default, so they get no readout.
        assertFalse(after(out, "tick 700").contains("[Alice] actionbar:"), out);
    }

    @Test
    void theCompassTracksOnlyRunnersOfTheOwnMatchInTheSameWorld(@TempDir Path server) throws Exception {
        String out = play(server,
                // Dave is a speedrunner in no match, standing right by the hunter.
                "Alice /mh setplayer Dave speedrunner", "Dave move world 0 64 2", "tick 10",
                // Alice leaves for the nether: Carol is the one left in the hunter's world.
                "Alice portal nether", "tick 10");
        assertTrue(after(out, "Alice /mh setplayer Dave").contains("[Bob] actionbar: Tracking Alice (30m)"), out);
        assertTrue(after(out, "Alice portal nether").contains("[Bob] actionbar: Tracking Carol (40m)"), out);
    }
}
