/*
 * Checks the chat replies to /mh config when reading a whole setting group and when changing a
 * value that other operators are told about.
 */
package com.syvolor.jmanhunt.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The replies to /mh config on the stand-in server; Alice and Bob are admins, Carol is not. */
class SettingFeedbackTest {

    @Test
    void aGroupShowsItsValuesAndChangesAreToldToTheOtherAdminsWhileAnnounced(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "join Bob", "join Carol", "op Alice", "op Bob",
                "Alice /mh config settings.match.headstart.hunter", "Alice /mh config settings.match.headstart.hunter.enabled true",
                "Alice /mh config settings.server.announce.config-changes false",
                "Alice /mh config settings.match.headstart.hunter.enabled false", "stop");
        // Asking for a group path lists its children with their current values as a map.
        assertTrue(out.contains("[Alice] chat: [Manhunt] settings.match.headstart.hunter = {enabled=false, delay-seconds=30}"), out);
        assertTrue(out.contains("[Bob] chat: [Manhunt] Alice set settings.match.headstart.hunter.enabled from false to true."), out);
        // Carol, who is not op, gets no chat at all. Once config-change announcements are off, the
        // second change (true to false) is reported to no other admin.
        assertFalse(out.contains("[Carol] chat:") || out.contains("Alice set settings.match.headstart.hunter.enabled from true"), out);
    }
}
