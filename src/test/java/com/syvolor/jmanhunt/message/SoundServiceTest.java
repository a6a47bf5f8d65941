/*
 * Checks that sounds.yml sets what players hear. A first run, stopped at once, leaves the file on
 * disk, and its click sound is replaced. In the second run the new sound must play at volume 0.6
 * and pitch 1.0 on the line right after the lobby-joined message, and entity.villager.no must play
 * for the "settings.nope" config command.
 */
package com.syvolor.jmanhunt.message;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundServiceTest {

    @Test
    void theSoundOfTheSoundsFilePlaysToThePlayer(@TempDir Path server) throws Exception {
        StandInPlay.play(server, "stop");
        Path sounds = server.resolve("plugins/JManhunt/sounds.yml");
        Files.writeString(sounds, Files.readString(sounds).replace("sound: ui.button.click", "sound: block.note_block.pling"));

        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh lobby join 1 Alice", "Alice /mh config settings.nope", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] You joined lobby 1.\n[Alice] sound: block.note_block.pling 0.6 1.0\n"), out);
        assertTrue(out.contains("[Alice] sound: entity.villager.no 0.8 1.0"), out);
    }
}
