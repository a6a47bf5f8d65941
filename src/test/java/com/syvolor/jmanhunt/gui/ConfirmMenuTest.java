/*
 * Drives a scripted StandInPlay session and checks that right-clicking a setting asks for
 * confirmation before resetting it. The transcript is cut into windows between echoed input lines,
 * so each assertion sees only the output of one step: the first question, its cancel, and the
 * second question with its confirm.
 */
package com.syvolor.jmanhunt.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfirmMenuTest {

    @Test
    void aResetIsAskedBeforeItRuns(@TempDir Path server) throws Exception {
        // Preloading's Prepare Timeout is set to 45, then right-clicked to reset it.
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh", "Alice click 11", "Alice click 0", "Alice click 2", "Alice click 9", "Alice chat 45",
                "Alice click 9 RIGHT", "Alice click 13", "Alice click 11",
                "Alice click 9 RIGHT", "Alice click 15",
                "Alice /mh config world-engine.preloading.prepare-timeout-seconds");
        // Each search starts from the previous marker, so the second "click 9 RIGHT" is found
        // after the cancel even though the same text occurs twice; without the start index
        // askAgain would equal ask.
        int ask = out.indexOf("> Alice click 9 RIGHT");
        int cancel = out.indexOf("> Alice click 11", ask);
        int askAgain = out.indexOf("> Alice click 9 RIGHT", cancel);
        int confirm = out.indexOf("> Alice click 15", askAgain);
        // Holds the question and the click on its subject at slot 13, up to but not including the
        // Cancel click.
        String asked = out.substring(ask, cancel);
        assertTrue(asked.contains("[Alice] menu: Reset Prepare Timeout? | 11: Cancel, "
                + "13: Reset Prepare Timeout?, 15: Confirm"), asked);
        // Neither opening the question nor clicking its subject changes the value; cancel returns.
        assertFalse(asked.contains("from 45 to 30"), asked);
        // Covers output from Cancel up to the second right-click, so the Preloading menu it
        // returns to is checked here.
        String cancelled = out.substring(cancel, askAgain);
        assertTrue(cancelled.contains("[Alice] menu: Preloading |"), cancelled);
        assertFalse(cancelled.contains("from 45 to 30"), cancelled);
        // Runs to the end of the transcript, so it takes in both the change message and the final
        // /mh config readout of the stored value.
        String confirmed = out.substring(confirm);
        assertTrue(confirmed.contains("Set world-engine.preloading.prepare-timeout-seconds from 45 to 30."), confirmed);
        assertTrue(confirmed.contains("[Alice] menu: Preloading |"), confirmed);
        assertTrue(confirmed.contains("prepare-timeout-seconds = 30"), confirmed);
    }
}
