/*
 * Writes a modifier file that reports the player's mobs-killed statistic whenever they break a
 * block, then plays a session where Alice kills two creepers in the lobby, becomes a runner, kills
 * one more in the match and breaks a block.
 */
package com.syvolor.jmanhunt.match;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatisticWipeTest {

    @Test
    void takingAMatchRoleWipesTheStatisticsTheTagsRead(@TempDir Path server) throws Exception {
        // The file name gives the modifier the id t that the script switches on with "/mh
        // modifiers t on".
        Path mod = server.resolve("plugins/JManhunt/mods/modifiers/t.yml");
        Files.createDirectories(mod.getParent());
        // The tags nest: pstat reads the breaker's count and pmsg sends the text to that same
        // player.
        Files.writeString(mod, "behavior:\n  broke:\n    runs-on: [ON_BLOCK_BROKEN]\n    commands:\n      player:\n"
                + "        - '<pmsg:?player?,kills <pstat:?player?,mobs-killed>>'\n");
        // The order matters: both lobby kills come before setplayer, and the match kill comes
        // before the block break that triggers the report.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice", "Alice /mh modifiers t on",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob", "Alice kill creeper", "Alice kill creeper",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "Alice /mh start",
                "Alice kill creeper", "Alice break 0 63 0", "stop");
        // The two lobby kills were wiped when Alice became a runner; the match's one counts.
        assertTrue(out.contains("[Alice] chat: kills 1\n"), out);
    }
}
