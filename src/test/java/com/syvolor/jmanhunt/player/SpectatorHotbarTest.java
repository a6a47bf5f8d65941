package com.syvolor.jmanhunt.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The spectator toolbar (settings.players.spectator): its layout and items, the snowball, following and travel. */
class SpectatorHotbarTest {

    /**
     * Prefix for toolbar settings; each use appends the key and its value.
     */
    static final String TOOLBAR = "Alice /mh config settings.players.spectator.toolbar.";

    /** Alice (runner), Bob (hunter) and Carol join lobby 1; then {@code setup}, the start and {@code more}. */
    static String[] match(String carol, List<String> setup, String... more) {
        // Setup lines run before the start so configuration changes are in place for the match;
        // the remaining lines follow the start.
        return Stream.of(Stream.of("join Alice", "join Bob", "join Carol", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Alice /mh lobby join 1 Carol",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh setplayer Carol " + carol), setup.stream(), Stream.of("Alice /mh start"), Stream.of(more))
                .flatMap(lines -> lines).toArray(String[]::new);
    }

    @Test
    void aPlayerSwitchedToSpectatorMidMatchGetsTheToolbarAndTheSnowballRecharges(@TempDir Path server) throws Exception {
        // Carol starts as a hunter and only becomes a spectator after the match has begun.
        String out = StandInPlay.play(server, match("hunter", List.of(), "tick 700", "Alice /mh setplayer Carol spectator",
                "Carol hotbar", "Carol hold 6", "Carol use", "tick 59", "Carol hotbar", "tick 1", "Carol hotbar",
                "Carol use block", "stop"));
        String switched = out.substring(out.indexOf("> Alice /mh setplayer Carol spectator"), out.indexOf("> Carol hold"));
        // The sender hears the match's announcement only.
        assertEquals(1, switched.split("\\[Alice\\] chat: \\[Manhunt\\] Carol is now Spectator\\.", -1).length - 1, switched);
        String full = "[Carol] hotbar: 0: COMPASS Matches (click), 2: BLAZE_ROD Players (click), "
                + "6: SNOWBALL Lock on a player (throw), 8: PAPER Leave the match (click)\n";
        assertTrue(switched.contains(full), switched);
        // The newline keeps the search from stopping at a tick command whose count merely begins
        // with 1.
        String thrown = out.substring(out.indexOf("> Carol use"), out.indexOf("> tick 1\n"));
        assertTrue(thrown.contains("[server] Carol threw a snowball"), thrown);
        // Thrown, the snowball comes back after its 3 second cooldown.
        assertTrue(thrown.contains("[Carol] hotbar: 0: COMPASS Matches (click), 2: BLAZE_ROD Players (click), "
                + "8: PAPER Leave the match (click)\n"), thrown);
        // 59 ticks leave the snowball away; the 60th, 3 seconds at 20 ticks per second, brings it
        // back.
        assertTrue(out.substring(out.indexOf("> tick 1\n")).contains(full), out);
        // The snowball thrown at a block leaves the block unused, as the fake-spectator rules want.
        String atBlock = out.substring(out.indexOf("> Carol use block"));
        assertTrue(atBlock.contains("[server] block use cancelled\n[server] Carol threw a snowball"), atBlock);
    }

    @Test
    void theLayoutPlacesEachLetterAsItsConfiguredItem(@TempDir Path server) throws Exception {
        // Ten letters for nine slots, so the final p is dropped; the back button's unknown item
        // falls back to PAPER in slot 0.
        String out = StandInPlay.play(server, match("spectator", List.of(TOOLBAR + "controls.layout bp#sXq_cpp",
                TOOLBAR + "snowball.enabled false", TOOLBAR + "items.players ENDER_EYE", TOOLBAR + "items.back NOT_AN_ITEM"),
                "Carol hotbar", "stop"));
        // Unknown letters and a switched-off snowball leave their slot empty, an unknown item falls back to
        // the button's default, and the letters past the ninth are left out.
        assertTrue(out.contains("[Carol] hotbar: 0: PAPER Leave the match (click), 1: ENDER_EYE Players (click), "
                + "7: COMPASS Matches (click), 8: ENDER_EYE Players (click)\n"), out);
    }

    @Test
    void aFollowedPlayerIsKeptInRangeAndARoamingSpectatorIsPulledBack(@TempDir Path server) throws Exception {
        List<Location> seen = new ArrayList<>();
        // Each "# name" script line records that player's position at that moment: Carol after
        // Alice moves 2 blocks, Carol after 10, then Dave after roaming to 500.
        StandInPlay.play(server, line -> {
            if (line.startsWith("# ")) {
                seen.add(Bukkit.getPlayerExact(line.substring(2)).getLocation());
            }
        }, match("spectator", List.of("join Dave", "Alice /mh lobby join 1 Dave", "Alice /mh setplayer Dave spectator"),
                "tick 700", "Alice move world 0 64 0", "Carol hold 2", "Carol use", "Carol click 0", "Alice move world 2 64 0", "tick 5", "# Carol",
                "Alice move world 10 64 0", "tick 5", "# Carol", "Dave move world 500 64 0", "tick 5", "# Dave",
                "stop"));
        // Within the 3 block follow range Carol stays where she joined Alice; beyond it she is brought to Alice.
        assertEquals(List.of(0.0, 10.0), List.of(seen.get(0).getX(), seen.get(1).getX()), seen.toString());
        // Dave, following no one, roamed past the 128 block limit and is back at the nearest player, Alice.
        assertEquals(seen.get(1), seen.get(2));
    }
}
