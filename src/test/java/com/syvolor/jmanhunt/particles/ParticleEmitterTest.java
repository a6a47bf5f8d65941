package com.syvolor.jmanhunt.particles;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParticleEmitterTest {

    @Test
    void particlesDrawTheHeadstartSphereAndTheCellBorder(@TempDir Path server) throws Exception {
        // Switched on before play so that the cell border exists.
        StandInPlay.worldEngineOn(server);
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 20", "tick 600", "tick 21",
                // Cell 0 is 10000 blocks wide around the origin: its east wall is at x 5000.
                "Alice move world 4995 64 0", "tick 10", "stop");
        // The held hunter sees the sphere he may not leave; the free runner sees none.
        String headstart = between(out, "> tick 20", "> tick 600");
        // Held hunter Bob sees the sphere he may not leave.
        assertTrue(headstart.contains("[Bob] particles: DUST "), out);
        assertFalse(headstart.contains("[Alice] particles"), out);
        // Once the hunters are released the sphere is gone; far from a wall no border shows.
        assertFalse(between(out, "> tick 21", "> Alice move").contains("particles"), out);
        // At x 4995 Alice is 5 blocks from the east wall at 5000, so the border is drawn.
        assertTrue(between(out, "> Alice move", "[server] JManhunt disabled").contains("[Alice] particles: DUST "), out);
    }

    /**
     * Cuts from the first "from" to the next "to" after it. If either is missing, substring throws
     * and the test fails.
     */
    private static String between(String out, String from, String to) {
        int start = out.indexOf(from);
        return out.substring(start, out.indexOf(to, start));
    }
}
