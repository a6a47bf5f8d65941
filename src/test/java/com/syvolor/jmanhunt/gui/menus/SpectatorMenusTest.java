/*
 * Runs a full match through StandInPlay with Alice as speedrunner, Bob as hunter and Carol as
 * spectator. It then checks that only Carol's held item in slot 2 opens the players menu, and that
 * choosing a player closes it. The transcript is sliced between echoed inputs to see each step's
 * output.
 */
package com.syvolor.jmanhunt.gui.menus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpectatorMenusTest {

    @Test
    void aSpectatorsToolbarOpensThePlayersMenu(@TempDir Path server) throws Exception {
        // Alice adds all three to lobby 1 and sets their roles, then starts the match; 700 ticks
        // pass before anyone uses an item.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Carol",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh setplayer Carol spectator", "Alice /mh start", "tick 700",
                "Alice use", "Carol hold 2", "Carol use", "Carol click 0");
        // A runner's use opens no players menu; the fake spectator's players button (slot 2) does.
        assertFalse(out.substring(out.indexOf("> Alice use"), out.indexOf("> Carol use")).contains("Players"), out);
        // Covers only Carol's use, up to her first click.
        String opened = out.substring(out.indexOf("> Carol use"), out.indexOf("> Carol click 0"));
        // The two other players fill slots 0 and 1 in join order with Cancel at 13; Carol is not
        // listed.
        assertTrue(opened.contains("[Carol] menu: Players (click) | 0: Alice, 1: Bob, 13: Cancel"), opened);
        // Picking a player closes the menu.
        assertFalse(out.substring(out.indexOf("> Carol click 0")).contains("[Carol] menu:"), out);
    }
}
