/*
 * Starts the plugin through StandInPlay against one temporary server folder more than once to
 * check how config files behave across starts. A first run that only stops writes the default data
 * files; the test edits config.yml on disk and starts again, reading the value back as an op
 * through /mh config.
 */
package com.syvolor.jmanhunt.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigRegistrarTest {

    @Test
    void firstStartWritesTheDefaultsAndASecondStartReadsAHandEditBack(@TempDir Path server) throws Exception {
        // A run of only "stop" lets startup write the defaults with no player action in between.
        StandInPlay.play(server, "stop");
        Path data = server.resolve("plugins/JManhunt");
        for (String file : new String[] {"config.yml", "sounds.yml", "playlists.yml", "lobbies.yml", "lang/en-us.yml"}) {
            assertTrue(Files.exists(data.resolve(file)), file);
        }
        Path config = data.resolve("config.yml");
        String text = Files.readString(config);
        // The newline is part of the match, so the edit replaces the whole line and not a longer
        // value that starts with 10.
        assertTrue(text.contains("limbo-broadcast-interval: 10\n"), text);
        Files.writeString(config, text.replace("limbo-broadcast-interval: 10\n", "limbo-broadcast-interval: 25\n"));

        // Reading with /mh config and no value prints the stored setting, which must be the
        // hand-edited 25 from disk.
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh config settings.match.leaving.limbo-broadcast-interval", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] settings.match.leaving.limbo-broadcast-interval = 25"), out);
    }

    @Test
    void aPremiumValueEditedInByHandReadsAsTheFreeValueFromTheStart(@TempDir Path server) throws Exception {
        StandInPlay.play(server, "stop");
        Path config = server.resolve("plugins/JManhunt/config.yml");
        // SCATTER is a premium value; on the free edition the next start must read it as SPIRAL.
        Files.writeString(config, Files.readString(config).replace("cell-layout: SPIRAL", "cell-layout: SCATTER"));

        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh config world-engine.general.cell-layout", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] world-engine.general.cell-layout = SPIRAL"), out);
        // The file itself is written back to SPIRAL, not just the value held in memory.
        assertTrue(Files.readString(config).contains("cell-layout: SPIRAL"));
    }
}
