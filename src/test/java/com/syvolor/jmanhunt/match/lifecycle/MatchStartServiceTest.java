/*
 * Plays a session with the world engine on and a lobby world named lobby, then checks Bob's
 * position and game mode at three points. After joining he is in adventure at the lobby spawn.
 * Seven hundred ticks after the start he is in survival in the match world. Three hundred ticks
 * after the end he is back in the lobby in adventure.
 */
package com.syvolor.jmanhunt.match.lifecycle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The match start as the plugin joins it on the stand-in server. */
class MatchStartServiceTest {

    @Test
    void playersHeldInAdventureByTheLobbyWorldPlayTheMatchInSurvivalAndComeBackToAdventure(@TempDir Path server)
            throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh config world-engine.enabled true",
                "Alice /mh config advanced.lobbies.general.lobby-world-name lobby",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Bob where",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "Alice /mh start",
                "tick 700", "Bob where", "Alice /mh end", "tick 300", "Bob where", "stop");
        // This first "Bob where" runs before the match, so the exact lobby spawn is expected here.
        assertTrue(out.contains("[server] Bob is at Location{world=lobby,x=0.5,y=64.0,z=0.5,yaw=0.0,pitch=0.0} (time 0) in ADVENTURE"), out);
        // (?s) lets .* cross line breaks, and searching only after tick 700 keeps the earlier
        // lobby line from matching.
        assertTrue(out.substring(out.indexOf("> tick 700")).matches("(?s).*\\[server] Bob is at Location\\{world=world,[^}]*} \\(time \\d+\\) in SURVIVAL.*"), out);
        // Only output after the end's 300 ticks is searched, so the earlier lobby report cannot
        // satisfy this check.
        String after = out.substring(out.indexOf("> tick 300"));
        assertTrue(after.contains("[server] Bob is at Location{world=lobby,") && after.contains(" in ADVENTURE"), after);
    }
}
