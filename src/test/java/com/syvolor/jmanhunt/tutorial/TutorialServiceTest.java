/*
 * Checks the chat setup guide by playing scripted servers through StandInPlay. The first test
 * answers each step in chat and checks the replies, the config change made by a "yes", and the
 * stored setup-done flag. The second sets the guide timeout to zero, checks the guide closes while
 * ticks run, and checks that later chat passes through as normal.
 */
package com.syvolor.jmanhunt.tutorial;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.config.EngineStateRepository;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TutorialServiceTest {

    @Test
    void setupWalksAnOperatorThroughTheStepsInChat(@TempDir Path server) throws Exception {
        // "maybe" is not an accepted answer, and "hello" is sent after the guide has ended.
        String out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh setup",
                "Alice chat maybe", "Alice chat next", "Alice chat yes", "Alice chat done", "Alice chat skip",
                "Alice chat hello", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] Step 1/4: Welcome"), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Unknown answer maybe."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Answer with yes, no, skip, cancel."), out);
        // The "yes" answer ran its command.
        assertTrue(out.contains("[Alice] chat: [Manhunt] Set world-engine.enabled from false to true."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Step 4/4: Start a match"), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Setup complete."), out);
        // Once the guide is over, chat is chat again.
        assertTrue(out.contains("[Alice] chat: <Alice> hello"), out);
        // The setup-done flag is read back from the plugin folder after the server stopped.
        assertTrue(EngineStateRepository.open(server.resolve("plugins/JManhunt").toFile()).getSetupDone());
    }

    @Test
    void aGuideLeftWithoutAnAnswerTimesOut(@TempDir Path server) throws Exception {
        // A first empty run writes tutorial.yml with its default timeout of 300.
        StandInPlay.play(server, "stop");
        Path file = server.resolve("plugins/JManhunt/tutorial.yml");
        Files.writeString(file, Files.readString(file).replace("timeout-seconds: 300", "timeout-seconds: 0"));
        String out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh setup", "tick 100",
                "Alice chat next", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] Step 1/4"), out);
        // The close notice must appear after "> tick 100" in the output, so it came from the ticks
        // and not from the command.
        assertTrue(out.substring(out.indexOf("> tick 100")).contains("[Alice] chat: [Manhunt] Setup guide closed after no answer."), out);
        assertTrue(out.contains("[Alice] chat: <Alice> next"), out);
    }
}
