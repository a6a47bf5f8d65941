package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.StandInPlay;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shipped free edition answers the premium commands with the upsell text. */
class ManhuntCommandUpsellTest {

    @Test
    void partiesPlaylistsRankedCosmeticsAndLanguageAnswerWithTheUpsell(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh party create", "Alice /mh playlists", "Alice /mh ranked", "Alice /mh cosmetics",
                "Alice /mh language", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] Parties needs premium: party queues."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Playlist management needs premium: playlist queues."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Ranked ladders needs premium: ranked queues."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Cosmetics needs premium: cosmetic effects."), out);
        assertTrue(out.contains("[Alice] chat: [Manhunt] Per-player language needs premium: personal language."), out);
    }
}
