/*
 * Runs scripted StandInPlay sessions that walk Alice to the Prepare Timeout setting and answer its
 * chat prompt, then reads config.yml to see what was saved. Every session starts with the fixed
 * TO_PROMPT steps, so the first answer always arrives while the prompt is open. Each reply's
 * effect is found by slicing the transcript between echoed inputs.
 */
package com.syvolor.jmanhunt.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class SettingDialogTest {

    /** Settings, World Engine, Preloading, then a click on Prepare Timeout. */
    private static final String[] TO_PROMPT = {"join Alice", "op Alice",
        "Alice /mh", "Alice click 11", "Alice click 0", "Alice click 2", "Alice click 9"};

    @Test
    void aValueTypedInChatIsApplied(@TempDir Path server) throws Exception {
        // The setting starts at 30; the one answer 45 is applied and the dialog reopens
        // Preloading.
        String out = play(server, "Alice chat 45");
        assertTrue(out.contains("[Alice] chat: Enter Prepare Timeout"), out);
        String answer = out.substring(out.indexOf("> Alice chat 45"));
        assertTrue(answer.contains("Set world-engine.preloading.prepare-timeout-seconds from 30 to 45."), answer);
        assertTrue(answer.contains("[Alice] menu: Preloading |"), answer);
        // The answer is taken by the dialog, not broadcast.
        assertFalse(answer.contains("<Alice> 45"), answer);
        assertEquals(45, prepareTimeout(server));
    }

    @Test
    void aRefusedValueIsAskedAgainAndCancelLeavesTheSetting(@TempDir Path server) throws Exception {
        // "soon" is no number, so the prompt is asked again. "cancel" then closes it with no
        // change, and "50" arrives with nothing open.
        String out = play(server, "Alice chat soon", "Alice chat cancel", "Alice chat 50");
        String refused = out.substring(out.indexOf("> Alice chat soon"), out.indexOf("> Alice chat cancel"));
        assertTrue(refused.contains("[Alice] chat: Enter Prepare Timeout"), refused);
        String cancelled = out.substring(out.indexOf("> Alice chat cancel"), out.indexOf("> Alice chat 50"));
        assertTrue(cancelled.contains("[Alice] menu: Preloading |"), cancelled);
        // With no question open, the next line is plain chat.
        assertTrue(out.substring(out.indexOf("> Alice chat 50")).contains("<Alice> 50"), out);
        // The value stays at 30, since neither the refused nor the cancelled answer was applied,
        // and the later "50" went to chat.
        assertEquals(30, prepareTimeout(server));
    }

    private static String play(Path server, String... answers) throws Exception {
        // The answers are placed after TO_PROMPT in one array, so StandInPlay runs the navigation
        // first and the answers in their given order.
        String[] lines = new String[TO_PROMPT.length + answers.length];
        System.arraycopy(TO_PROMPT, 0, lines, 0, TO_PROMPT.length);
        System.arraycopy(answers, 0, lines, TO_PROMPT.length, answers.length);
        return StandInPlay.play(server, lines);
    }

    @SuppressWarnings("unchecked")
    private static Object prepareTimeout(Path server) throws Exception {
        Map<String, Object> node;
        try (Reader in = Files.newBufferedReader(server.resolve("plugins/JManhunt/config.yml"))) {
            node = new Yaml().load(in);
        }
        // Walks world-engine then preloading; the casts assume both are maps in the saved file,
        // and a missing section would throw here.
        node = (Map<String, Object>) ((Map<String, Object>) node.get("world-engine")).get("preloading");
        // Returned as Object, so assertEquals compares it with the boxed Integer that SnakeYAML
        // loads for a whole number; a value saved as text would not match.
        return node.get("prepare-timeout-seconds");
    }
}
