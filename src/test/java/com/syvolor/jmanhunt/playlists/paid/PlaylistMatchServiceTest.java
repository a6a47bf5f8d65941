package com.syvolor.jmanhunt.playlists.paid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.playlists.ExtraPadHandler;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.TournamentFacade;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The premium playlist queues, built behind the gate as MatchModule builds them. */
class PlaylistMatchServiceTest {

    PaidBench bench;
    PaidBench.PaidQueues paid;
    PlaylistQueueFacade queues;
    Player alice;
    Player bob;
    Player carol;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        bench = new PaidBench(dir);
        paid = bench.paidQueues();
        queues = paid.queues();
        alice = bench.join("Alice");
        bob = bench.join("Bob");
        carol = bench.join("Carol");
    }

    @AfterEach
    void stop() {
        bench.close();
    }

    @Test
    void twoPlayersOnAOneVersusOnePlaylistAreMatchedCountedDownAndStarted() {
        assertTrue(queues.joinPlaylist(alice, "standard-1v1"));
        String got = PaidBench.received(alice);
        assertTrue(got.contains("Entered the Standard 1v1 queue."), got);
        assertEquals("QUEUEING", queues.stats("standard-1v1").state());
        assertTrue(queues.joinPlaylist(bob, "standard-1v1"));
        assertEquals("STARTING", queues.stats("standard-1v1").state());
        // A queued player cannot queue twice.
        assertFalse(queues.joinPlaylist(alice, "standard-2v2"));
        for (int i = 0; i < 900; i++) {
            bench.server.tick();
        }
        GameManager game = bench.get(GameManager.class);
        assertTrue(game.parts().store().instanceOf(alice.getUniqueId()).isPresent(), PaidBench.received(alice));
        assertTrue(game.parts().store().instanceOf(bob.getUniqueId()).isPresent());
        assertFalse(queues.isQueued(alice.getUniqueId()));
    }

    @Test
    void joiningAnyCasualPlaylistPicksTheOpenQueueClosestToFull() {
        queues.joinPlaylist(alice, "standard-2v2");
        queues.joinPlaylist(bob, "standard-2v2");
        assertTrue(queues.joinAny(carol, false));
        assertEquals(3, queues.stats("standard-2v2").queued());
        assertEquals(0, queues.stats("standard-1v1").queued());
    }

    @Test
    void theQuickMatchPadsQueueForAnyPlaylistOfTheirCategoryUntilThePlayerStepsOff() {
        World lobby = bench.get(WorldEngineService.class).ensureLobbyWorld().orElseThrow();
        lobby.getBlockAt(4, 63, 4).setType(Material.WHITE_CONCRETE);
        lobby.getBlockAt(6, 63, 6).setType(Material.STONE);
        ExtraPadHandler pads = queues.extraPadHandler();
        assertTrue(pads.padAt(alice, lobby, 6, 63, 6).isEmpty());
        String pad = pads.padAt(alice, lobby, 4, 63, 4).orElseThrow();
        pads.onEnter(alice, pad);
        assertEquals(1, queues.stats("standard-1v1").queued() + queues.stats("standard-2v2").queued());
        pads.onExit(alice, pad);
        assertFalse(queues.isQueued(alice.getUniqueId()));
    }

    @Test
    void aPartyQueuesTogetherAndOnlyItsLeaderMayQueueIt() {
        paid.parties().create(alice);
        paid.parties().setMode(alice, "public");
        paid.parties().join(bob, "Alice");
        assertFalse(queues.joinPlaylist(bob, "standard-2v2"));
        assertTrue(queues.joinPlaylist(alice, "standard-2v2"));
        assertTrue(queues.isQueued(bob.getUniqueId()));
        assertEquals(2, queues.stats("standard-2v2").queued());
        queues.leaveQueue(bob.getUniqueId(), com.syvolor.jmanhunt.playlists.LeaveCause.EXIT);
        assertFalse(queues.isQueued(alice.getUniqueId()));
    }

    @Test
    void queuedPlayersSeeTheQueueActionbar() {
        queues.joinPlaylist(alice, "standard-2v2");
        PaidBench.received(alice);
        for (int i = 0; i < 10; i++) {
            bench.server.tick();
        }
        String got = PaidBench.received(alice);
        assertTrue(got.contains("actionbar:") && got.contains("(1/4)"), got);
    }

    @Test
    void rankedQueuesMatchOnlyWithinTheEloGateAndRefuseAPenalisedPlayer() throws Exception {
        bench.get(EloStore.class).save(bob.getUniqueId(), "Bob", 1500, 5, "1");
        assertTrue(queues.joinPlaylist(alice, "ranked-1v1"));
        assertTrue(queues.joinPlaylist(bob, "ranked-1v1"));
        assertEquals(0, queues.stats("ranked-1v1").countdown());
        assertTrue(queues.joinPlaylist(carol, "ranked-1v1"));
        assertEquals(2, queues.stats("ranked-1v1").countdown());

        queues.leaveQueue(bob.getUniqueId(), com.syvolor.jmanhunt.playlists.LeaveCause.EXIT);
        paid.penalties().record(bob.getUniqueId());
        PaidBench.received(bob);
        assertFalse(queues.joinPlaylist(bob, "ranked-1v1"));
        assertTrue(PaidBench.received(bob).contains("must wait"));
        assertTrue(queues.joinPlaylist(bob, "standard-1v1"));
    }

    @Test
    void aFinishedRankedMatchRatesBothSidesOnTheLadder() {
        queues.joinPlaylist(alice, "ranked-1v1");
        queues.joinPlaylist(bob, "ranked-1v1");
        tick(900);
        GameManager game = bench.get(GameManager.class);
        var instance = game.parts().store().instanceOf(alice.getUniqueId()).orElseThrow();
        assertTrue(queues.isRankedMatch(instance.matchId()));
        boolean aliceRuns = bench.get(com.syvolor.jmanhunt.player.PlayerStateStore.class).role(alice.getUniqueId())
                == com.syvolor.jmanhunt.player.Role.SPEEDRUNNER;
        game.finish(instance, com.syvolor.jmanhunt.player.Role.HUNTER, true, null);
        int aliceChange = aliceRuns ? -20 : 20;
        var history = queues.historyFor(instance.matchId()).orElseThrow();
        assertEquals(java.util.Map.of(alice.getUniqueId(), aliceChange, bob.getUniqueId(), -aliceChange),
                history.eloChange());
        assertEquals(300 + aliceChange, queues.seasonStanding(alice.getUniqueId()).orElseThrow().elo());
    }

    @Test
    void aThreeEntryBracketGivesOneEntryAByeAndFinishesAfterTheFinal() {
        var def = bench.get(ConfigRegistrar.class).getPlaylists().getMultilobbies().getPlaylists().get("standard-1v1");
        def.getTournament().setEnabled(true);
        def.getTournament().setBestOf(-1);
        for (Player player : new Player[] {alice, bob, carol}) {
            queues.joinPlaylist(player, "standard-1v1");
        }
        int id = queues.tournaments().startTournament("standard-1v1", 1).tournamentId();
        var reads = queues.tournaments().tournamentReads();
        GameManager game = bench.get(GameManager.class);
        for (int round = 1; round <= 2; round++) {
            tick(900);
            List<Long> live = reads.liveMatchesOf(id, round);
            assertEquals(1, live.size(), "round " + round);
            var instance = game.parts().store().instance(live.get(0)).orElseThrow();
            game.finish(instance, com.syvolor.jmanhunt.player.Role.SPEEDRUNNER, true, null);
        }
        tick(40);
        assertEquals(java.util.Optional.of("FINISHED"), reads.stateOf(id));
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            bench.server.tick();
        }
    }

    @Test
    void eachLeaveStrikeLengthensTheCooldownUntilItsWindowLapses() {
        RankedPenaltyService penalties = paid.penalties();
        java.util.UUID id = alice.getUniqueId();
        long minute = 60_000L;
        long start = bench.penaltyClock.get();
        assertEquals(start + 5 * minute, penalties.record(id).orElseThrow().cooldownUntilMillis());
        bench.penaltyClock.addAndGet(10 * minute);
        assertEquals(java.util.OptionalLong.empty(), queues.rankedPenaltyExpiryMillis(id));
        assertEquals(2, penalties.record(id).orElseThrow().strikes());
        assertEquals(bench.penaltyClock.get() + 30 * minute, queues.rankedPenaltyExpiryMillis(id).getAsLong());
        // Past the window (21 days from the last strike) the count starts over.
        bench.penaltyClock.addAndGet(21L * 24 * 60 * minute);
        assertEquals(0, queues.rankedPenaltyStrikes(id));
        assertEquals(1, penalties.record(id).orElseThrow().strikes());
    }

    @Test
    void aTournamentRegistersEntriesAndRunsItsFirstGame() {
        bench.get(ConfigRegistrar.class).getPlaylists().getMultilobbies().getPlaylists().get("standard-1v1")
                .getTournament().setEnabled(true);
        assertTrue(queues.joinPlaylist(alice, "standard-1v1"));
        TournamentFacade.StartAttempt tooFew = queues.tournaments().startTournament("standard-1v1", 1);
        assertEquals(TournamentFacade.StartResult.TOO_FEW, tooFew.result());
        assertTrue(queues.joinPlaylist(bob, "standard-1v1"));
        TournamentFacade.StartAttempt started = queues.tournaments().startTournament("standard-1v1", 1);
        assertEquals(TournamentFacade.StartResult.STARTED, started.result());
        var reads = queues.tournaments().tournamentReads();
        assertEquals(java.util.Optional.of("RUNNING"), reads.stateOf(started.tournamentId()));
        for (int i = 0; i < 900; i++) {
            bench.server.tick();
        }
        assertFalse(reads.liveMatchesOf(started.tournamentId(), 1).isEmpty(), PaidBench.received(alice));
    }
}
