/*
 * Checks how CommandSupport.selectPlayers turns a player argument into a list of online players.
 * Selectors resolve against the sender, and names are matched without regard to case. An unknown
 * name gives an empty list, and an argument that is neither a selector nor a name gives null.
 */
package com.syvolor.jmanhunt.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandSupportTest {

    @Test
    void aPlayerArgumentExpandsSelectorsAndNamesToTheOnlinePlayers() {
        Server server = new Server();
        Bukkit.setServer(server);
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        Player carl = server.join("Carl");
        // Alice is moved far away and Carl near the origin, so the nearest-player selector has
        // distinct distances.
        alice.teleport(new Location(alice.getWorld(), 100, 64, 100));
        carl.teleport(new Location(carl.getWorld(), 3, 64, 0));
        CommandSender console = server.getConsoleSender();

        assertEquals(List.of(alice, bob, carl), CommandSupport.selectPlayers(console, "@a"));
        assertEquals(List.of(bob), CommandSupport.selectPlayers(bob, "@s"));
        // The console is no player, so @s selects nobody.
        assertEquals(List.of(), CommandSupport.selectPlayers(console, "@s"));
        // Carl stands at his own location, which makes him the nearest player to himself.
        assertEquals(List.of(carl), CommandSupport.selectPlayers(carl, "@p"));
        assertTrue(List.of(alice, bob, carl).containsAll(CommandSupport.selectPlayers(console, "@r")));
        // A lower-case name still finds Bob.
        assertEquals(List.of(bob), CommandSupport.selectPlayers(alice, "bob"));
        assertEquals(List.of(), CommandSupport.selectPlayers(alice, "Zed"));
        // An unknown selector, a name with invalid characters and a blank argument all give null,
        // unlike an unknown valid name.
        assertNull(CommandSupport.selectPlayers(alice, "@x"));
        assertNull(CommandSupport.selectPlayers(alice, "not-a-name!"));
        assertNull(CommandSupport.selectPlayers(alice, " "));
    }
}
