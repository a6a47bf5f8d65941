package com.syvolor.jmanhunt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JManhuntTest {

    @Test
    void startsOnTheStandInServerAndPlaysAShortMatchToItsEnd(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server,
                "join Alice", "join Bob", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 700",
                "Alice die Bob", "tick 20", "stop");
        // Each assertion passes the full transcript as its message, so a failure shows everything
        // the server and players printed.
        assertTrue(out.contains("[server] JManhunt enabled"), out);
        assertTrue(out.contains("[Bob] chat: [Manhunt] You are Hunter in lobby 1."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Speedrunner Alice was eliminated by Hunter Bob."), out);
        assertTrue(out.contains("[Bob] chat: [Manhunt] Hunters win the match!"), out);
        assertTrue(out.contains("[server] JManhunt disabled"), out);
        // The first start wrote the settings into the data folder.
        assertTrue(Files.exists(server.resolve("plugins/JManhunt/config.yml")));
    }
}
