/*
 * Checks through a scripted StandInPlay session that switching the welcome-message modifier back
 * on during a running match does not repeat its start greeting while duplicate toggles are
 * prevented, and does repeat it once that config key is set to false.
 */
package com.syvolor.jmanhunt.match;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifierToggleOnceTest {

    @Test
    void aModifierToggledOnAgainInTheSameMatchStartsOnlyOnceUnlessTheEditorAllowsIt(@TempDir Path server)
            throws Exception {
        // The match is started and given 700 ticks before any toggle, so the toggles on, off, on,
        // then config false, then off, on all happen inside a running match.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "Alice /mh start", "tick 700",
                "Alice /mh modifiers welcome-message on", "Alice /mh modifiers welcome-message off",
                "Alice /mh modifiers welcome-message on",
                "Alice /mh config advanced.misc.modifier-editor.prevent-duplicate-toggle false",
                "Alice /mh modifiers welcome-message off", "Alice /mh modifiers welcome-message on");
        // Cutting at the first toggle leaves earlier output out of the count; splitting with limit
        // -1 keeps a trailing empty piece, so a greeting at the very end is still counted.
        String toggles = out.substring(out.indexOf("> Alice /mh modifiers welcome-message on"));
        // The greeting is the modifier's ON_START line: once while duplicates are prevented, then again.
        assertEquals(2, toggles.split("\\[Alice\\] chat: Good luck, runners!", -1).length - 1, toggles);
        // Searching from index 10 skips the first toggle at index 0, so this slice runs from the
        // second "on" to the config change, the window where duplicates are still prevented.
        String second = toggles.substring(toggles.indexOf("> Alice /mh modifiers welcome-message on", 10),
                toggles.indexOf("> Alice /mh config"));
        assertEquals(-1, second.indexOf("Good luck"), second);
    }
}
