/*
 * Checks through scripted sessions that the lobby world cancels block breaking, block placing and
 * damage for a player in no match. It also checks that players in a running match may break blocks
 * and hurt each other there.
 */
package com.syvolor.jmanhunt.lobby;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LobbyProtectionServiceTest {

    @Test
    void theLobbyWorldRefusesBreakingPlacingAndDamage(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "Alice break 1 60 1", "Alice place STONE 1 65 1",
                "Alice damage 4", "stop");
        // Alice has only joined and is in no match, so each of her three actions is answered with
        // its cancel line.
        assertTrue(out.contains("> Alice break 1 60 1\n[server] break cancelled"), out);
        assertTrue(out.contains("> Alice place STONE 1 65 1\n[server] place cancelled"), out);
        assertTrue(out.contains("> Alice damage 4\n[server] damage cancelled"), out);
    }

    @Test
    void playersInAMatchMayBuildAndFightInThatWorld(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 700",
                "Alice break 1 60 1", "Alice damage 4 Bob", "stop");
        // The 700 ticks let the headstart pass. A damage line names the one hurt first and the
        // striker last, so Alice takes 4 from Bob and goes from 20 to 16.0.
        assertTrue(out.contains("> Alice break 1 60 1\n[server] broken"), out);
        assertTrue(out.contains("> Alice damage 4 Bob\n[server] health 16.0"), out);
    }
}
