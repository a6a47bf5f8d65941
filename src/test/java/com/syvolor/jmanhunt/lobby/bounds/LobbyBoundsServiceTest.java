/*
 * Checks that with debug on, Alice sees dust outlines for a picked corner and for the box between
 * lobby 1's two bounds corners. Bob, who never turned debug on, sees none. Once debug is off, the
 * last tick draws nothing before the plugin shuts down.
 */
package com.syvolor.jmanhunt.lobby.bounds;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LobbyBoundsServiceTest {

    @Test
    void pickedCornersAndLobbyBoxesAreOutlinedForDebugViewersInTheLobbyWorld(@TempDir Path server) throws Exception {
        // The first corner is picked where Alice stands. She then moves to 6 64 4 before setting
        // the second bounds corner, so the box has size.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice", "Alice /mh debug on",
                "Alice /mh dev schem pos1", "tick 10",
                "Alice /mh worldengine bounds 1 pos1", "Alice move world 6 64 4", "Alice /mh worldengine bounds 1 pos2",
                "tick 10", "Alice /mh debug off", "tick 10", "stop");
        // One picked corner is its block's 12 edges; the box of both bounds corners (the lobby's box
        // now too) adds its outline once.
        assertTrue(out.contains("> tick 10\n[Alice] particles: DUST 24\n"), out);
        // With both bounds corners set, that tick's dust count is 128.
        assertTrue(out.contains("> tick 10\n[Alice] particles: DUST 128\n"), out);
        // The shutdown line comes straight after the last tick's echo, so that tick drew nothing
        // once debug was off.
        assertTrue(out.contains("> tick 10\n[server] JManhunt disabled"), out);
        assertFalse(out.contains("[Bob] particles"), out);
    }
}
