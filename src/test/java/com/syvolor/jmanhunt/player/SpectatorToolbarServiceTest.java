package com.syvolor.jmanhunt.player;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpectatorToolbarServiceTest {

    @Test
    void aSpectatorGetsTheToolbarWhosePlayersButtonListsTheMatch(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Carol",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh setplayer Carol spectator", "Alice /mh start", "tick 20", "Carol hold 2", "Carol use", "Alice use",
                "stop");
        assertTrue(out.contains("[Carol] menu: Players (click) | 0: Alice, 1: Bob"), out);
        assertFalse(out.contains("[Alice] menu:"), out);
    }
}
