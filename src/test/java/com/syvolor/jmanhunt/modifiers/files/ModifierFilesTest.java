/*
 * Checks ModifierFiles.load, which reads data/mods/<kind>/<id>.yml into a ModLoadResult of
 * modifiers, presets and problem lines. The tests cover the free edition's limits on file length
 * and preset count, its warning for premium tags, a parse error reported with its position, and an
 * unknown runs-on trigger, all measured against what the paid edition loads.
 */
package com.syvolor.jmanhunt.modifiers.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.edition.Edition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifierFilesTest {

    private static final Logger LOG = Logger.getLogger("ModifierFilesTest");

    @TempDir
    Path data;

    /**
     * Writes data/mods/<kind>/<id>.yml, making the folders first. Checked exceptions pass straight
     * to the test.
     */
    private void write(String kind, String id, String text) throws Exception {
        Path file = data.resolve("mods").resolve(kind).resolve(id + ".yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void freeEditionSkipsLongFilesAndPresetsPastItsCapAndWarnsOfPremiumTags() throws Exception {
        // edge has 2 lines plus 198, which is 200 and exactly at the free limit, so it loads. long
        // has 2 plus 199, which is 201, so it is skipped with that count in the message.
        write("modifiers", "edge", "meta:\n  name: Edge\n" + "# filler\n".repeat(198));
        write("modifiers", "long", "meta:\n  name: Long\n" + "# filler\n".repeat(199));
        // The <gitemkeep:...> tag in a console command is premium content. The free edition still
        // loads the modifier but warns that the tag stays as written.
        write("modifiers", "shiny", "behavior:\n  b:\n    runs-on: [ON_START]\n    commands:\n      console: [\"<gitemkeep:DIAMOND>\"]\n");
        // Six presets against a free limit of five: p1 to p5 load and p6 is skipped.
        for (int n = 1; n <= 6; n++) {
            write("presets", "p" + n, "modifiers: []\n");
        }
        ModLoadResult free = new ModifierFiles(data).load(Edition.FREE, LOG);
        assertEquals(List.of("edge", "shiny"), List.copyOf(free.modifiers().keySet()), free.problems().toString());
        assertEquals(List.of("p1", "p2", "p3", "p4", "p5"), List.copyOf(free.presets().keySet()));
        String problems = String.join("\n", free.problems());
        assertTrue(problems.contains("Skipping modifier 'long': 201 lines, past this edition's limit of 200"), problems);
        assertTrue(problems.contains("Modifier 'shiny' uses premium content (<gitemkeep>) that the free edition leaves as written."), problems);
        assertTrue(problems.contains("at most 5 presets; skipping 'p6'"), problems);

        // On the paid edition neither limit applies: all three modifiers and all six presets load.
        ModLoadResult paid = new ModifierFiles(data).load(Edition.PAID, LOG);
        assertEquals(3, paid.modifiers().size(), paid.problems().toString());
        assertEquals(6, paid.presets().size());
    }

    @Test
    void brokenFileIsReportedWithItsLineAndSkipped() throws Exception {
        write("modifiers", "good", "meta:\n  name: Good\n");
        // The unclosed "[" makes only this file fail, so good still loads and one problem names
        // broken with its position.
        write("modifiers", "broken", "meta:\n  name: [Broken\n  author: x\n");
        ModLoadResult result = new ModifierFiles(data).load(Edition.FREE, LOG);
        assertEquals(List.of("good"), List.copyOf(result.modifiers().keySet()));
        assertEquals(1, result.problems().size(), result.problems().toString());
        assertTrue(result.problems().get(0).startsWith("Skipping modifier 'broken'"), result.problems().get(0));
        assertTrue(result.problems().get(0).contains("line 3, column 9"), result.problems().get(0));
    }

    @Test
    void aRunsOnTriggerThatNeverFiresIsWarnedAndTheModifierStillLoads() throws Exception {
        // ON_START is a known trigger and ON_TELEPORT is not. That gives one warning, and the
        // modifier still loads.
        write("modifiers", "stale", "behavior:\n  b:\n    runs-on: [ON_START, ON_TELEPORT]\n");
        ModLoadResult result = new ModifierFiles(data).load(Edition.FREE, LOG);
        assertEquals(List.of("stale"), List.copyOf(result.modifiers().keySet()));
        assertEquals(1, result.problems().size(), result.problems().toString());
        assertTrue(result.problems().get(0).startsWith("Unknown trigger 'ON_TELEPORT', it never fires."),
                result.problems().get(0));
    }
}
