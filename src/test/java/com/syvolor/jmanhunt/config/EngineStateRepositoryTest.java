/*
 * Checks that engine state persists in the plugin's state file across plugin restarts and across
 * fresh opens of the repository. One test starts the same match script twice with the world engine
 * on and reads the cell counter and last-run edition back; the other saves ranked penalties
 * through separate repository opens and loads the last row.
 */
package com.syvolor.jmanhunt.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;

import java.nio.file.Path;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EngineStateRepositoryTest {

    /**
     * Each run joins two players, assigns roles in lobby 1, starts, ticks 5 and stops, so every
     * run allocates one match.
     */
    private static final String[] START = {
            "join Alice", "join Bob", "op Alice",
            "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
            "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter",
            "Alice /mh start", "tick 5", "stop"};

    @Test
    void theLastRunEditionAndTheCellAllocationSurviveARestart(@TempDir Path server) throws Exception {
        // The world engine is switched on before either run, so each match takes a cell.
        StandInPlay.worldEngineOn(server);
        StandInPlay.play(server, START);
        String second = StandInPlay.play(server, START);
        assertTrue(second.contains("[Bob] chat: [Manhunt] You are Hunter in lobby 1."), second);
        EngineStateRepository state = EngineStateRepository.open(server.resolve("plugins/JManhunt").toFile());
        // Each run's match took a fresh cell: the second run counted on from the first one's.
        assertEquals(OptionalLong.of(2L), state.getNextCellIndex());
        // The recorded last run was the free edition, stored as false.
        assertEquals(Optional.of(false), new EditionStateStore(state).getLastRunPaid());
    }

    @Test
    void rankedPenaltiesSurviveReopeningTheStateFile(@TempDir Path folder) throws Exception {
        UUID player = UUID.randomUUID();
        // Every step opens the repository anew, so each read comes from the file; the second save
        // for the same player replaces the first, leaving 3, 2000 and 6000.
        new RankedPenaltyStore(EngineStateRepository.open(folder.toFile())).save(player, 2, 1_000L, 5_000L);
        new RankedPenaltyStore(EngineStateRepository.open(folder.toFile())).save(player, 3, 2_000L, 6_000L);
        assertEquals(Optional.of(new RankedPenaltyStore.RankedPenaltyRow(3, 2_000L, 6_000L)),
                new RankedPenaltyStore(EngineStateRepository.open(folder.toFile())).load(player));
    }
}
