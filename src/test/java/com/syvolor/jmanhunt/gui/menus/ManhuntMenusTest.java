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

    private static final String ROOT = "menu: Manhunt | 11: Settings, 15: Modifiers, 22: Cancel";

    @Test
    void mhWithoutArgumentsOpensTheRootMenuAndItsEntriesNeedTheirPermission(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Carol", "op Alice",
                "Alice /mh", "Carol /mh", "Carol click 11");
        assertTrue(out.contains("[Alice] " + ROOT), out);
        // Carol is no operator: the settings entry refuses her and her root menu stays open.
        String carolClick = out.substring(out.indexOf("> Carol click 11"));
        assertTrue(carolClick.contains("[Carol] chat: [Manhunt] You do not have permission"), carolClick);
        assertTrue(carolClick.contains("[Carol] " + ROOT), carolClick);
    }

    @Test
    void clickingThroughChangesASettingAndTogglesAModifier(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh", "Alice click 11", "Alice click 0", "Alice click 9",
                "Alice /mh", "Alice click 15", "Alice click 0",
                "Alice /mh modifiers death-echo");
        assertTrue(out.contains("[Alice] menu: Settings | 0: World Engine, 1: Advanced, 2: Settings, 13: Back"), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Set world-engine.enabled from false to true."), out);
        assertTrue(out.contains("[Alice] menu: Modifiers | 0: Death Echo, 1: Welcome Message, 13: Back"), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Modifier Death Echo is on."), out);
        // The setting went through ConfigService into config.yml.
        assertEquals(true, read(server, "world-engine", "enabled"));
    }

    @Test
    void lockedEntriesOnTheFreeEditionAnswerWithTheUpsell(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh", "Alice click 11", "Alice click 0", "Alice click 2", "Alice click 1",
                "Alice click 22", "Alice click 0", "Alice click 3",
                "Alice /mh config world-engine.general.cell-layout");
        // A locked group does not open.
        String group = out.substring(out.indexOf("> Alice click 1"), out.indexOf("> Alice click 22"));
        assertTrue(group.contains("'world-engine.preloading.chunky' settings group needs premium"), group);
        assertTrue(group.contains("[Alice] menu: Preloading |"), group);
        // A choice whose only other option is premium does not cycle.
        String option = out.substring(out.indexOf("> Alice click 3"));
        assertTrue(option.contains("needs premium"), option);
        assertTrue(option.contains("world-engine.general.cell-layout = SPIRAL"), option);
    }

    /** The value at {@code keys} in the server's config.yml. */
    @SuppressWarnings("unchecked")
    private static Object read(Path server, String... keys) throws Exception {
        Object node;
        try (Reader in = Files.newBufferedReader(server.resolve("plugins/JManhunt/config.yml"))) {
            node = new Yaml().load(in);
        }
        for (String key : keys) node = ((Map<String, Object>) node).get(key);
        return node;
    }
}
