/*
 * Plays a scripted server session in which an operator assigns roles with /mh setplayer. It then
 * checks the role announcements and each player's player-list colour: green for the speedrunner,
 * red for the hunter and gray for the spectator. Carol is set to hunter and then to spectator, so
 * her gray colour shows that the later assignment replaces the earlier one.
 */
package com.syvolor.jmanhunt.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RoleTeamServiceTest {

    @Test
    void setPlayerGivesRolesAndTheNameColoursFollow(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh setplayer Carol hunter", "Alice /mh setplayer Carol spectator", "stop");
        assertTrue(out.contains("[Bob] chat: [Manhunt] Bob is now Hunter."), out);
        assertTrue(out.contains("[Carol] chat: [Manhunt] Carol is now Spectator."), out);
        assertEquals(NamedTextColor.GREEN, Bukkit.getPlayerExact("Alice").playerListName().color());
        assertEquals(NamedTextColor.RED, Bukkit.getPlayerExact("Bob").playerListName().color());
        assertEquals(NamedTextColor.GRAY, Bukkit.getPlayerExact("Carol").playerListName().color());
    }
}
