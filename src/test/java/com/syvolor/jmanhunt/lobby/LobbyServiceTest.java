/*
 * Tests lobby membership through /mh lobby commands. Joining and leaving move players in and out,
 * and a repeat join or leave is answered with a notice. The free edition holds a lobby to two
 * speedrunners and allows one lobby. After the script ends, the first test reads player locations
 * straight from Bukkit.
 */
package com.syvolor.jmanhunt.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LobbyServiceTest {

    @Test
    void lobbyJoinAndLeaveMovePlayersInAndOut(@TempDir Path server) throws Exception {
        // Alice joins with no name given, so the command acts on herself. Bob's second join and
        // second leave take the duplicate paths.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice move world 40 70 -40", "Alice /mh lobby join 1",
                "Bob move world 9 64 9", "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Bob",
                "Alice /mh lobby leave Bob", "Alice /mh lobby leave Bob", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] You joined lobby 1."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Bob is already in lobby 1."), out);
        assertTrue(out.contains("[Bob] chat: [Manhunt] You left lobby 1."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Bob is in no lobby."), out);
        // Joining sends the player to the lobby world's spawn.
        Location spawn = Bukkit.getWorld("world").getSpawnLocation();
        // Both players moved away before joining, so finding them at the spawn shows that joining
        // teleported them. Bob is still there after his leave.
        assertEquals(spawn, Bukkit.getPlayerExact("Alice").getLocation());
        assertEquals(spawn, Bukkit.getPlayerExact("Bob").getLocation());
    }

    @Test
    void theFreeEditionCapsRolesPerLobbyAndTheNumberOfLobbies(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Carol",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob speedrunner",
                "Alice /mh setplayer Carol speedrunner",
                "Alice /mh lobby leave Carol", "Alice /mh setplayer Carol speedrunner",
                "Alice /mh lobby join 1 Carol", "Alice /mh lobby join 2 Carol", "stop");
        // A third speedrunner is refused in the lobby, whether set there or joining it.
        String capped = "[Alice] chat: [Manhunt] Speedrunners queue needs premium: free limit 2 speedrunners.";
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of refusals. That number is 2: one for setplayer Carol while she is in
        // lobby 1, and one for Carol, now a speedrunner, rejoining lobby 1.
        assertEquals(2, out.split(java.util.regex.Pattern.quote(capped), -1).length - 1, out);
        // Out of the lobby, setplayer makes Carol a speedrunner without any cap.
        assertTrue(out.contains("[Carol] chat: [Manhunt] Carol is now Speedrunner."), out);
        String afterLeaving = out.substring(out.indexOf("> Alice /mh lobby leave Carol"));
        // Neither join attempt after the leave succeeds, whether to lobby 1 or to lobby 2.
        assertFalse(afterLeaving.contains("[Carol] chat: [Manhunt] You joined lobby"), afterLeaving);
        // A second lobby cannot be opened.
        assertTrue(out.contains("[Alice] chat: [Manhunt] Lobby 2 needs premium: free limit 1 lobby."), out);
    }
}
