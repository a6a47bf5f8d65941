package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.ConfigManager;
import com.syvolor.libs.okaeri.configs.exception.OkaeriException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RankedConfigTest {
    @TempDir Path dir;

    private RankedConfig bound(Path file) {
        return ConfigManager.create(RankedConfig.class, it -> it.withBindFile(file.toFile()));
    }

    @Test
    void defaultsWrittenThenEditedValueReadBack() throws IOException {
        Path file = dir.resolve("ranked.yml");
        OkaeriFiles.saveDefaults(bound(file));
        String text = Files.readString(file);
        assertTrue(text.contains("# Internal elo for players with no ranked matches this season.\nstart-elo: 300\n"));
        Files.writeString(file, text.replace("start-elo: 300", "start-elo: 450"));

        RankedConfig config = bound(file);
        OkaeriFiles.load(config, false);
        assertEquals(450, config.getStartElo());
        assertEquals(List.of(0, 500, 700, 1000, 1400, 1800, 2300), config.getRanks());
    }

    @Test
    void missingKeysKeepDefaultsAndUpdateWritesThem() throws IOException {
        Path file = dir.resolve("ranked.yml");
        Files.writeString(file, "matchmaking:\n  elo-range-interval: 30\nold-key: 1\n");
        RankedConfig config = bound(file);
        OkaeriFiles.load(config, true);
        assertEquals(90, config.getSeasonLengthDays());
        assertEquals(30, config.getMatchmaking().getEloRangeInterval());
        assertEquals(-1, config.getMatchmaking().getEloRangeSteps().getLast());
        String text = Files.readString(file);
        assertTrue(text.contains("season-length-days: 90") && text.contains("old-key: 1"));
    }

    @Test
    void malformedValueFails() throws IOException {
        Path file = dir.resolve("ranked.yml");
        Files.writeString(file, "season-length-days: many\n");
        assertThrows(OkaeriException.class, () -> OkaeriFiles.load(bound(file), false));
    }
}
