/*
 * Tests /mh modifiers against YAML modifier and preset files written into the plugin's mods folder
 * before the server runs. Each test writes its files, plays a script with StandInPlay.play and
 * reads the transcript. The first test plays the same directory a second time to show that toggles
 * persist, and the last starts a match to see an enabled modifier's setting reach its ON_START
 * command.
 */
package com.syvolor.jmanhunt.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifiersCommandTest {

    /**
     * The server directory, shared by write and by every play call within a test; JUnit gives each
     * test a new one.
     */
    @TempDir
    Path server;

    /**
     * Writes plugins/JManhunt/mods/modifiers/<id>.yml, creating the folders first so that the
     * first file in a fresh directory can be written.
     */
    private void write(String id, String text) throws Exception {
        Path file = server.resolve("plugins/JManhunt/mods/modifiers").resolve(id + ".yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void listsEnablesAndDisablesModifiersUpToTheFreeEditionsCap() throws Exception {
        // Four modifiers against a free cap of three. With a, b and c on, enabling d is refused;
        // turning a off frees a slot, so toggling d then turns it on.
        for (String id : new String[] {"a", "b", "c", "d"}) {
            write(id, "meta:\n  name: Mod " + id.toUpperCase() + "\n");
        }
        String out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh modifiers",
                "Alice /mh modifiers a on", "Alice /mh modifiers b on", "Alice /mh modifiers c on",
                "Alice /mh modifiers d on", "Alice /mh modifiers a off", "Alice /mh modifiers d toggle",
                "Alice /mh modifiers ghost on");
        assertTrue(out.contains("Modifiers (4): a, b, c, and d"), out);
        for (String reply : new String[] {"a on\n[Alice] chat: [Manhunt] Modifier Mod A is on.",
                "c on\n[Alice] chat: [Manhunt] Modifier Mod C is on.",
                "d on\n[Alice] chat: [Manhunt] Enabling 'Mod D' needs premium: free limit 3 mods.",
                "a off\n[Alice] chat: [Manhunt] Modifier Mod A is off.",
                "d toggle\n[Alice] chat: [Manhunt] Modifier Mod D is on.",
                "ghost on\n[Alice] chat: [Manhunt] Unknown modifier ghost. Known: a, b, c, and d"}) {
            // Matching the echoed input together with the line after it ties each reply to the
            // command that caused it.
            assertTrue(out.contains("> Alice /mh modifiers " + reply), reply + " in\n" + out);
        }
        // The toggles outlast a restart.
        out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh modifiers a", "Alice /mh modifiers d");
        assertTrue(out.contains("Modifier Mod A is off.") && out.contains("Modifier Mod D is on."), out);
    }

    @Test
    void listsEnablesAndDisablesPresetsThroughTheirMembersUnderTheSameCap() throws Exception {
        for (String id : new String[] {"a", "b", "c", "d"}) {
            write(id, "meta:\n  name: Mod " + id.toUpperCase() + "\n");
        }
        Path presets = server.resolve("plugins/JManhunt/mods/presets");
        Files.createDirectories(presets);
        // pair holds two modifiers and all holds four, one more than the cap.
        Files.writeString(presets.resolve("pair.yml"), "meta:\n  name: Pair\nmodifiers: [a, b]\n");
        Files.writeString(presets.resolve("all.yml"), "meta:\n  name: All\nmodifiers: [a, b, c, d]\n");
        String out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh modifiers pair on",
                "Alice /mh modifiers", "Alice /mh modifiers pair toggle", "Alice /mh modifiers b",
                "Alice /mh modifiers all on", "Alice /mh modifiers c");
        assertTrue(out.contains("modifiers\n[Alice] chat: [Manhunt] Modifiers (4): a, b, c, and d\n"
                + "[Alice] chat: [Manhunt] Presets (2): all and pair"), out);
        // "pair on" switches a and b on, and "toggle" switches both off again, which b then
        // reports. "all on" would need four mods against a limit of three, so it is refused and c
        // stays off.
        for (String reply : new String[] {"pair on\n[Alice] chat: [Manhunt] Preset Pair is on.",
                "pair toggle\n[Alice] chat: [Manhunt] Preset Pair is off.",
                "b\n[Alice] chat: [Manhunt] Modifier Mod B is off.",
                "all on\n[Alice] chat: [Manhunt] Enabling the 'All' preset needs premium: free limit 3 mods.",
                // The refused preset switched none of its members on.
                "c\n[Alice] chat: [Manhunt] Modifier Mod C is off."}) {
            assertTrue(out.contains("> Alice /mh modifiers " + reply), reply + " in\n" + out);
        }
    }

    @Test
    void anEnabledModifiersSettingTakesEffectInTheNextMatch() throws Exception {
        // greet declares a string setting, line, defaulting to "Hello there"; on match start, its
        // console command broadcasts that setting's value.
        write("greet", """
                config:
                  settings:
                    line:
                      def:
                        value:
                          type: STRING
                          default: Hello there
                behavior:
                  start:
                    runs-on: [ON_START]
                    commands:
                      console: ["<gmsg:<setting:line>>"]
                """);
        // quiet is left disabled, so its broadcast text must never appear.
        write("quiet", """
                behavior:
                  start:
                    runs-on: [ON_START]
                    commands:
                      console: ["<gmsg:Not enabled>"]
                """);
        // The setting is changed to "Run fast!" before the match, so the start broadcast must show
        // the new value, not the default and not quiet's text.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh modifiers greet on",
                "Alice /mh modifiers config greet setting line Run fast!",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
                "Alice /mh start", "tick 5");
        assertTrue(out.contains("[Alice] chat: Run fast!"), out);
        assertFalse(out.contains("Hello there"), out);
        assertFalse(out.contains("Not enabled"), out);
    }
}
