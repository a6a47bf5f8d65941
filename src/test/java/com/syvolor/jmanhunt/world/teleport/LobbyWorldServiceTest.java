package com.syvolor.jmanhunt.world.teleport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The way back to the lobby, from the commands and the match end on the stand-in server. */
class LobbyWorldServiceTest {

    @Test
    void theLobbyTeleportPointTakesJoinersSentPlayersAndTheEndOfAMatch(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh config world-engine.enabled true", "Alice move world 100 70 100",
                "Alice /mh worldengine settp 1", "Alice move world 0 70 0",
                "Alice /mh lobby join 1 Alice", "Alice where", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "Alice /mh start", "tick 700",
                "Alice /mh worldengine send Bob", "Bob where", "Alice die Bob", "tick 220", "Alice where", "stop");
        // The expected text stops after z, so it matches whatever rotation fields follow in the
        // location's printed form.
        String point = " is at Location{world=world,x=100.0,y=70.0,z=100.0";
        assertTrue(out.contains("> Alice where\n[server] Alice" + point), out);
        assertTrue(out.contains("> Bob where\n[server] Bob" + point), out);
        // Only the transcript after the tick 220 step is searched, so Alice's earlier lobby-join
        // line cannot satisfy the end-of-match check.
        assertTrue(out.substring(out.indexOf("> tick 220")).contains("[server] Alice" + point), out);
    }
}
