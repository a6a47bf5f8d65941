package com.syvolor.jmanhunt.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bare /mh, /mh status of an idle lobby and /mh reload, on the stand-in server. */
class AdminCommandsTest {

    /**
     * Searching from index 1 skips the marker's own echo, so a next that begins like the marker
     * still finds the later line. A missing marker gives -1 and makes substring throw.
     */
    private static String between(String out, String marker, String next) {
        String tail = out.substring(out.indexOf("> " + marker));
        return tail.substring(0, tail.indexOf("> " + next, 1));
    }

    @Test
    void aFreshServerOffersItsAdminsTheSetupGuideUntilItIsFinished(@TempDir Path server) throws Exception {
        String offer = "chat: [Manhunt] This server was never set up: /manhunt setup starts the setup guide.";
        // Bob is not op, so the offer goes to Alice only. Four "chat skip" answers step through
        // the guide until it finishes, after which the final /mh makes no offer.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice", "Bob /mh", "Alice /mh",
                "Alice /mh setup", "Alice chat skip", "Alice chat skip", "Alice chat skip", "Alice chat skip",
                "Alice /mh", "stop");
        assertTrue(between(out, "Alice /mh", "Alice /mh setup").contains("[Alice] " + offer), out);
        assertFalse(out.contains("[Bob] " + offer), out);
        // lastIndexOf picks the final bare /mh, which comes after the guide is done.
        assertFalse(out.substring(out.lastIndexOf("> Alice /mh")).contains(offer), out);
        // Turning the world engine on counts as a setup too.
        out = StandInPlay.play(server.resolve("engine"), "join Alice", "op Alice",
                "Alice /mh config world-engine.enabled true", "Alice /mh", "stop");
        assertFalse(out.contains(offer), out);
    }

    @Test
    void anIdleLobbysStatusShowsItsIdAndAReloadLoadsANewlyNamedLobbyWorld(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh lobby join 1 Alice",
                "Alice /mh status 1", "Alice /mh config world-engine.enabled true",
                "Alice /mh config advanced.lobbies.general.lobby-world-name arena", "Alice /mh worldengine status",
                "Alice /mh reload", "Alice /mh worldengine status", "stop");
        // The lobby id "L1" must be the very next chat line after the status.
        assertTrue(out.contains("[Alice] chat: [Manhunt] Match status: INACTIVE\n[Alice] chat: L1\n"), out);
        // Renaming the lobby world shows as off until the reload, and as on after it.
        assertTrue(between(out, "Alice /mh worldengine status", "Alice /mh reload").contains("Lobby world arena: off."), out);
        assertTrue(out.substring(out.lastIndexOf("> Alice /mh worldengine status")).contains("Lobby world arena: on."), out);
    }
}
