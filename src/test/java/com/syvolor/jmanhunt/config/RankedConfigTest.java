/*
 * Checks the plugin's okaeri file handling on RankedConfig: saving defaults leaves an existing
 * edited file untouched, and an updating load keeps the edited value while writing the keys the
 * file lacked.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.ConfigManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The plugin's file rules on its ranked settings: a user's file is never overwritten, an update adds what is new. */
class RankedConfigTest {
    @TempDir Path dir;

    @Test
    void savingDefaultsKeepsAnEditedFileAndAnUpdatingLoadWritesTheMissingKeys() throws IOException {
        Path file = dir.resolve("ranked.yml");
        // The file holds only the hand-edited start-elo, so any key the config defines besides it
        // is missing.
        Files.writeString(file, "start-elo: 450\n");
        RankedConfig config = ConfigManager.create(RankedConfig.class, it -> it.withBindFile(file.toFile()));
        OkaeriFiles.saveDefaults(config);
        // The byte-for-byte comparison shows saveDefaults wrote nothing into a file that already
        // exists.
        assertEquals("start-elo: 450\n", Files.readString(file));

        // Passing true is the updating load: the value 450 is read and season-length-days is added
        // with its default of 90.
        OkaeriFiles.load(config, true);
        assertEquals(450, config.getStartElo());
        assertTrue(Files.readString(file).contains("season-length-days: 90"));
    }
}
