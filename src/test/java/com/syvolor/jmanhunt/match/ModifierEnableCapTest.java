/*
 * Checks that enabled modifiers are held to a cap of three at start-up, through a running match
 * and across a reload. Five enabled modifier files are written before the session, and a handler
 * collects the JManhunt log messages. The session switches m3 off, starts a match and toggles
 * modifiers, while a line callback drops in m6 just before the reload. Each modifier's start line
 * prints "<id> runs", so the transcript shows which ones a match ran.
 */
package com.syvolor.jmanhunt.match;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifierEnableCapTest {

    /**
     * A fresh folder per test, used as the server's root.
     */
    @TempDir
    Path server;

    /**
     * Writes an enabled modifier whose ON_START console line sends "<id> runs" as a global
     * message.
     */
    private void writeOn(String id) {
        Path file = server.resolve("plugins/JManhunt/mods/modifiers").resolve(id + ".yml");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, "enabled: true\nmeta:\n  name: Mod " + id + "\nbehavior:\n  start:\n"
                    + "    runs-on: [ON_START]\n    commands:\n      console: [\"<gmsg:" + id + " runs>\"]\n");
        } catch (IOException failed) {
            // Wrapped unchecked so writeOn can be called from the play callback, which cannot
            // throw a checked exception.
            throw new UncheckedIOException(failed);
        }
    }

    @Test
    void theFreeCapOfThreeEnabledModifiersHoldsAtStartUpThroughAMatchAndOnReload() throws Exception {
        // CopyOnWriteArrayList lets the handler add while the asserts read it without a
        // ConcurrentModificationException.
        List<String> logged = new CopyOnWriteArrayList<>();
        Logger.getLogger("JManhunt").addHandler(new Handler() {
            // Keeps each record's raw message text, without formatting, so asserts match the exact
            // text.
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        // Five enabled files against a cap of three, so start-up switches two of them off.
        for (String id : new String[] {"m1", "m2", "m3", "m4", "m5"}) {
            writeOn(id);
        }
        // The callback sees each line before it is played, so m6's file exists by the time the
        // reload reads the folder.
        String out = StandInPlay.play(server, line -> {
            if (line.equals("Alice /mh reload")) {
                writeOn("m6");
            }
        }, "join Alice", "join Bob", "op Alice", "Alice /mh modifiers m3 off",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 5",
                // The match starts with m1 and m2 and takes m4 as its third.
                "Alice /mh modifiers m4 on", "Alice /mh modifiers m4 off", "Alice /mh modifiers m3 on",
                "Alice /mh modifiers m4 on", "Alice /mh reload", "tick 5", "Alice /mh modifiers m6");
        // Start-up switched the fourth and fifth off.
        assertTrue(logged.contains("Enabling 2 more mods needs premium: free limit 3 mods."), logged.toString());
        // The refusal is the reply to this exact line: the expected text follows its echo
        // directly.
        assertTrue(out.contains("> Alice /mh modifiers m3 on\n"
                + "[Alice] chat: [Manhunt] Enabling 'Mod m3' needs premium: free limit 3 mods."), out);
        // A modifier the match already ran comes back.
        assertNotEquals(out.indexOf("m4 runs"), out.lastIndexOf("m4 runs"), out);
        // A reload brings m6 in switched on; the clamp takes it off before the match runs it.
        assertTrue(out.contains("Modifier Mod m6 is off."), out);
        // Neither m5, switched off at start-up, nor m6, clamped after the reload, ever runs.
        assertFalse(out.contains("m5 runs") || out.contains("m6 runs"), out);
    }
}
