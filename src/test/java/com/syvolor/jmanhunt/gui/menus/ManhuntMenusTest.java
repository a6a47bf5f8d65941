/*
 * Runs StandInPlay sessions that move through the /mh root, settings and modifiers menus by
 * clicks, chat, lore reads and /mh config commands. It checks the printed transcript and the files
 * written under plugins/JManhunt. Menus print as "menu: title | slot: name, ..." and lore lines
 * are joined with " | ", so the assertions pin exact slot layouts and wording. These sessions show
 * premium-locked entries answering with a "needs premium" message rather than opening.
 */
package com.syvolor.jmanhunt.gui.menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class ManhuntMenusTest {

    /**
     * Settings sits at 11, Modifiers at 15 and Cancel at 22; the "click 11" and "click 15" steps
     * in every test rely on these slots.
     */
    private static final String ROOT = "menu: Manhunt | 11: Settings, 15: Modifiers, 22: Cancel";

    @Test
    void mhWithoutArgumentsOpensTheRootMenuAndItsEntriesNeedTheirPermission(@TempDir Path server) throws Exception {
        // Carol joins but is never made operator, so her click tests the permission check.
        String out = StandInPlay.play(server, "join Alice", "join Carol", "op Alice",
                "Alice /mh", "Carol /mh", "Carol click 11");
        assertTrue(out.contains("[Alice] " + ROOT), out);
        // Carol is no operator: the settings entry refuses her and her root menu stays open.
        String carolClick = out.substring(out.indexOf("> Carol click 11"));
        // The refusal is a chat message; the root menu is printed again after it.
        assertTrue(carolClick.contains("[Carol] chat: [Manhunt] You do not have permission"), carolClick);
        assertTrue(carolClick.contains("[Carol] " + ROOT), carolClick);
    }

    @Test
    void clickingThroughChangesASettingAndTogglesAModifierAndAPreset(@TempDir Path server) throws Exception {
        // First path: Settings, World Engine, then slot 9, the change reported for
        // world-engine.enabled. Second path: Modifiers, Death Echo at slot 0, the lore of the
        // Starter preset at 9, then a click on it.
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh", "Alice click 11", "Alice click 0", "Alice click 9",
                "Alice /mh", "Alice click 15", "Alice click 0", "Alice lore 9", "Alice click 9",
                "Alice /mh modifiers death-echo");
        assertTrue(out.contains("[Alice] menu: Settings | 0: World Engine, 1: Advanced, 2: Settings, 13: Back"), out);
        // false to true means the click flips the stored boolean rather than prompting for a
        // value.
        assertTrue(out.contains("[Alice] chat: [Manhunt] Set world-engine.enabled from false to true."), out);
        assertTrue(out.contains("[Alice] menu: Modifiers | 0: Death Echo, 1: Welcome Message, 9: Starter, "
                + "18: Mod Creator, 19: Share strings, 31: Back"), out);
        // Slot 0 of the Modifiers menu is Death Echo, so the single click turns it on.
        assertTrue(out.contains("[Alice] chat: [Manhunt] Modifier Death Echo is on."), out);
        // A preset row tells what it holds, and a click turns on all its members.
        assertTrue(out.contains("[Alice] lore 9: A greeting at the start and an echo on every death. |  - Welcome Message"
                + " |  - Death Echo | Off"), out);
        // The preset is reported on as a whole after one click on slot 9.
        assertTrue(out.contains("[Alice] chat: [Manhunt] Preset Starter is on."), out);
        // The setting went through ConfigService into config.yml.
        assertEquals(true, read(server, "world-engine", "enabled"));
    }

    @Test
    void settingsShowTheNameAndDescriptionOfTheMessageFileWithTheirBoundsAndPremiumOptions(@TempDir Path server)
            throws Exception {
        // The language file renames one setting; the others keep their built-in names.
        Path lang = Files.createDirectories(server.resolve("plugins/JManhunt/lang"));
        // The language file is written before the session starts; its keys use slashes between
        // path segments, here world-engine/general/cell-size.
        Files.writeString(lang.resolve("en-us.yml"), "setting-names:\n  world-engine/general/cell-size: Cell Width\n");
        // Navigation reaches General and reads the lore of slots 1 to 3. Then three /mh config
        // commands try a role list with an unknown entry, a valid list in reverse order, and a
        // negative retry count.
        String out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh", "Alice click 11",
                "Alice click 0", "Alice click 0", "Alice lore 1", "Alice lore 2", "Alice lore 3",
                "Alice /mh config settings.server.anti-spawn-camp.monitored-roles hunter,bogus",
                "Alice /mh config settings.server.anti-spawn-camp.monitored-roles speedrunner,hunter",
                "Alice /mh config world-engine.spawnpoint-algorithm.search.max-retries -1");
        assertTrue(out.contains("menu: General | 0: World Name, 1: Cell Width, 2: Tp Spread Radius, 3: Cell Layout"), out);
        // Cell size is 10000 in the range 1 to 50000; the lore lists description, value, type and
        // bounds in that order.
        assertTrue(out.contains("lore 1: Spiral cell size in blocks; max 50000. | Value: 10000 | Type: Whole number"
                + " | Allowed: 1 to 50000"), out);
        // The spread's upper bound is half the cell size.
        assertTrue(out.contains("Allowed: 0 to 5000"), out);
        // Cell Layout's choices are listed one per lore line, with the premium-only one marked.
        assertTrue(out.contains("|  - SPIRAL |  - SCATTER (premium) |"), out);
        // A refused value is told its bounds in the same words, an open side left out.
        assertTrue(out.contains("[Alice] chat: [Manhunt] The value must be at least 0."), out);
        // A multi-choice list takes only its choices, stored in their order.
        assertTrue(out.contains("[Alice] chat: [Manhunt] Pick one of: HUNTER, SPEEDRUNNER."), out);
        // The previous value is HUNTER, so the list with "bogus" was refused whole.
        // "speedrunner,hunter" is upper-cased and reordered to the choices' order.
        assertTrue(out.contains("monitored-roles from HUNTER to HUNTER,SPEEDRUNNER."), out);
    }

    @Test
    void rightClickEditsAModifiersValueNotItsDefaultAndTheCreatorAndShareStringsAreLocked(@TempDir Path server)
            throws Exception {
        // Modifiers, then the locked Mod Creator (18) and Share strings (19). A right-click on
        // Welcome Message (slot 1) then leads on to its Chat greeting, which is answered "Hello
        // hunters".
        String out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh", "Alice click 15",
                "Alice click 18", "Alice click 19", "Alice click 1 RIGHT", "Alice click 11", "Alice click 0",
                "Alice click 0", "Alice chat Hello hunters", "Alice lore 0");
        assertTrue(out.contains("The Mod Creator GUI needs premium: GUI mod creation."), out);
        assertTrue(out.contains("String import and export needs premium: modifier share strings."), out);
        // No authoring on the free edition: no stick to add a setting.
        assertTrue(out.contains("[Alice] menu: Settings | 0: Chat, 13: Back"), out);
        // Value shows the typed text while Default keeps the original, so the edit went to the
        // value.
        assertTrue(out.contains("lore 0: The line everyone reads at the start. | Value: Hello hunters | Type: STRING"
                + " | Default: Good luck, runners!"), out);
        // The modifier file on disk still holds the original default line.
        assertTrue(Files.readString(server.resolve("plugins/JManhunt/mods/modifiers/welcome-message.yml"))
                .contains("default: Good luck, runners!"));
    }

    @Test
    void lockedEntriesOnTheFreeEditionAnswerWithTheUpsell(@TempDir Path server) throws Exception {
        // In Preloading, slot 1 is the locked chunky group. Then 22, 0 and 3 lead to General's
        // Cell Layout, the slot-3 entry seen in the settings test.
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh", "Alice click 11", "Alice click 0", "Alice click 2", "Alice click 1",
                "Alice click 22", "Alice click 0", "Alice click 3",
                "Alice /mh config world-engine.general.cell-layout");
        // A locked group does not open.
        String group = out.substring(out.indexOf("> Alice click 1"), out.indexOf("> Alice click 22"));
        // Only the upsell follows the click; the same Preloading menu is printed again.
        assertTrue(group.contains("'world-engine.preloading.chunky' settings group needs premium"), group);
        assertTrue(group.contains("[Alice] menu: Preloading |"), group);
        // A choice whose only other option is premium does not cycle.
        String option = out.substring(out.indexOf("> Alice click 3"));
        assertTrue(option.contains("needs premium"), option);
        // The readout still shows SPIRAL, since its only other choice, SCATTER, is premium.
        assertTrue(option.contains("world-engine.general.cell-layout = SPIRAL"), option);
    }

    /** The value at {@code keys} in the server's config.yml. */
    @SuppressWarnings("unchecked")
    private static Object read(Path server, String... keys) throws Exception {
        // Each key steps one map deeper; a missing key gives null, and any further key then throws
        // on the null.
        Object node;
        try (Reader in = Files.newBufferedReader(server.resolve("plugins/JManhunt/config.yml"))) {
            node = new Yaml().load(in);
        }
        for (String key : keys) node = ((Map<String, Object>) node).get(key);
        return node;
    }
}
