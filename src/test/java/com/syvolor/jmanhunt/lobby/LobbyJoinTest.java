/*
 * Plays scripted sessions through StandInPlay.play and checks the returned transcript for the
 * effects of the advanced.lobbies.join settings. Those effects are who is told of lobby joins and
 * leaves, whether joining moves the player, and when a late match joiner is let go. Each script
 * line is echoed as "> line" ahead of its output, so the checks cut the transcript at a command's
 * echo and look only at what follows it.
 */
package com.syvolor.jmanhunt.lobby;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The join settings of advanced.lobbies.join, changed with /mh config on the stand-in server. */
class LobbyJoinTest {

    /**
     * Cuts at the first echo of the marker. If it was never echoed, indexOf gives -1 and
     * substring(-1) throws, so a missing command fails the test instead of matching the whole
     * transcript.
     */
    private static String from(String out, String marker) {
        return out.substring(out.indexOf("> " + marker));
    }

    @Test
    void joinsAndLeavesAreAnnouncedToTheSetAudienceAndTeleportOnlyWhenSet(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh config advanced.lobbies.join.announce-lobby-changes ALL",
                "Alice /mh config advanced.lobbies.join.join-teleports-to-lobby false",
                "Carol move world 30 64 30", "Alice /mh lobby join 1 Carol", "Carol where",
                "Alice /mh config advanced.lobbies.join.announce-lobby-changes NONE", "Alice /mh lobby leave Carol", "stop");
        // Bob joins while the audience is still unchanged, and Alice, already in lobby 1, is told
        // of it.
        assertTrue(from(out, "Alice /mh lobby join 1 Bob").startsWith(
                "> Alice /mh lobby join 1 Bob\n[Alice] chat: [Manhunt] Bob joined lobby 1."), out);
        // Carol is outside lobby 1 at that point, so she must not hear Bob's join.
        assertFalse(out.contains("[Carol] chat: [Manhunt] Bob joined lobby 1."), out);
        // With the audience set to ALL, Bob hears Carol's join.
        assertTrue(from(out, "Alice /mh lobby join 1 Carol").contains("[Bob] chat: [Manhunt] Carol joined lobby 1."), out);
        // Join teleporting is off, so Carol stays at 30 64 30, where she moved before joining.
        assertTrue(from(out, "Carol where").contains("[server] Carol is at Location{world=world,x=30.0"), out);
        // The audience is back to NONE before Carol leaves, so no one is told.
        assertFalse(out.contains("Carol left lobby 1."), out);
    }

    @Test
    void anOutsiderJoiningAHeldSideWaitsOutTheHeadstartWhenJoinTimingSaysSo(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice", "Alice /mh lobby join 1 @a",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh config advanced.lobbies.join.join-timing HEADSTART", "Alice /mh start",
                "Alice /mh match join Carol hunter", "Carol move world 60 64 60", "Carol where",
                "tick 700", "Carol move world 60 64 60", "Carol where", "stop");
        // Just after joining, Carol is held, so her move to 60 64 60 does not stick. After 700
        // ticks, 35 s at 50 ms a tick and so past the 30 s headstart, the same move does.
        assertFalse(from(out, "Carol where").startsWith("> Carol where\n[server] Carol is at Location{world=world,x=60.0"), out);
        assertTrue(from(out, "tick 700").contains("[server] Carol is at Location{world=world,x=60.0"), out);
    }
}
