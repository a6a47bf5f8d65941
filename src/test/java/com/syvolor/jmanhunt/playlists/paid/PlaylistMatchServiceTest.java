/*
 * Exercises the premium playlist queues that a PaidBench builds: matchmaking on casual and ranked
 * playlists, the quick-match pads, party queueing and the queue actionbar. It also covers Elo
 * changes after ranked games and tournament brackets, leave penalties and the tournament browser
 * menus. Each test starts a fresh bench in a temporary folder; the folder is kept so one test can
 * close the bench and open a new one on the same data, as a server restart would. Matches are
 * moved along by ticking the bench server, 900 ticks at a time, after which the tests expect a
 * game instance to exist. Helpers register a ranked bracket, finish its one live game with a
 * runner win and read a player's season Elo.
 */
package com.syvolor.jmanhunt.playlists.paid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.api.event.TournamentRunEndEvent;
import com.syvolor.jmanhunt.api.model.TournamentRunResult;
import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.units.TournamentUnit;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.playlists.ExtraPadHandler;
import com.syvolor.jmanhunt.playlists.LeaveCause;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.TournamentFacade;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.TournamentLedgerStore;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The premium playlist queues, built behind the gate as MatchModule builds them. */
class PlaylistMatchServiceTest {

    PaidBench bench;
    /**
     * The queues, parties and penalties taken from this object all come from one bench, so a party
     * made through it is seen by the queue facade.
     */
    PaidBench.PaidQueues paid;
    PlaylistQueueFacade queues;
    Player alice;
    Player bob;
    Player carol;

    /**
     * Kept after setup so the restart test can open a new PaidBench on the same folder and its
     * stored data.
     */
    Path dir;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        this.dir = dir;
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
        // joinPlaylist returns true on entry; with one of two places taken, the queue only waits.
        assertTrue(queues.joinPlaylist(alice, "standard-1v1"));
        String got = PaidBench.received(alice);
        assertTrue(got.contains("Entered the Standard 1v1 queue."), got);
        assertEquals("QUEUEING", queues.stats("standard-1v1").state());
        assertTrue(queues.joinPlaylist(bob, "standard-1v1"));
        // The second player fills the 1v1 queue and its state moves straight to STARTING.
        assertEquals("STARTING", queues.stats("standard-1v1").state());
        // A queued player cannot queue twice.
        assertFalse(queues.joinPlaylist(alice, "standard-2v2"));
        for (int i = 0; i < 900; i++) {
            bench.server.tick();
        }
        GameManager game = bench.get(GameManager.class);
        // On failure, Alice's received chat is shown to explain why no game began.
        assertTrue(game.parts().store().instanceOf(alice.getUniqueId()).isPresent(), PaidBench.received(alice));
        assertTrue(game.parts().store().instanceOf(bob.getUniqueId()).isPresent());
        // Once their game exists, the matched players are no longer counted as queued.
        assertFalse(queues.isQueued(alice.getUniqueId()));
    }

    @Test
    void joiningAnyCasualPlaylistPicksTheOpenQueueClosestToFull() {
        queues.joinPlaylist(alice, "standard-2v2");
        queues.joinPlaylist(bob, "standard-2v2");
        // The 2v2 queue holds 2 of 4 and the 1v1 queue holds none, so the 2v2 queue is the one
        // closest to full and Carol lands there, making 3.
        assertTrue(queues.joinAny(carol, false));
        assertEquals(3, queues.stats("standard-2v2").queued());
        assertEquals(0, queues.stats("standard-1v1").queued());
    }

    @Test
    void theQuickMatchPadsQueueForAnyPlaylistOfTheirCategoryUntilThePlayerStepsOff() {
        World lobby = bench.get(WorldEngineService.class).ensureLobbyWorld().orElseThrow();
        // White concrete at 4,63,4 is a pad; the stone at 6,63,6 is the control case that must
        // return no pad.
        lobby.getBlockAt(4, 63, 4).setType(Material.WHITE_CONCRETE);
        lobby.getBlockAt(6, 63, 6).setType(Material.STONE);
        ExtraPadHandler pads = queues.extraPadHandler();
        assertTrue(pads.padAt(alice, lobby, 6, 63, 6).isEmpty());
        // padAt returns the id of the pad under the player, which onEnter and onExit then take.
        String pad = pads.padAt(alice, lobby, 4, 63, 4).orElseThrow();
        pads.onEnter(alice, pad);
        // The sum is checked because the pad may pick either playlist of its category; either way
        // exactly one entry exists.
        assertEquals(1, queues.stats("standard-1v1").queued() + queues.stats("standard-2v2").queued());
        pads.onExit(alice, pad);
        // Stepping off the pad takes Alice back out of whichever queue it chose.
        assertFalse(queues.isQueued(alice.getUniqueId()));
    }

    @Test
    void aPartyQueuesTogetherAndOnlyItsLeaderMayQueueIt() {
        paid.parties().create(alice);
        paid.parties().setMode(alice, "public");
        paid.parties().join(bob, "Alice");
        // Bob is a member rather than the leader, so his queue attempt is refused.
        assertFalse(queues.joinPlaylist(bob, "standard-2v2"));
        assertTrue(queues.joinPlaylist(alice, "standard-2v2"));
        // The leader's join brings the whole party in, so Bob is queued too and the count is 2.
        assertTrue(queues.isQueued(bob.getUniqueId()));
        assertEquals(2, queues.stats("standard-2v2").queued());
        // One member leaving takes the whole party out of the queue, Alice included.
        queues.leaveQueue(bob.getUniqueId(), com.syvolor.jmanhunt.playlists.LeaveCause.EXIT);
        assertFalse(queues.isQueued(alice.getUniqueId()));
    }

    @Test
    void queuedPlayersSeeTheQueueActionbar() {
        queues.joinPlaylist(alice, "standard-2v2");
        // Alice's chat from joining is read and dropped, so the next read covers only the ticks.
        PaidBench.received(alice);
        for (int i = 0; i < 10; i++) {
            bench.server.tick();
        }
        String got = PaidBench.received(alice);
        // "(1/4)" is one queued player out of the four a 2v2 needs.
        assertTrue(got.contains("actionbar:") && got.contains("(1/4)"), got);
    }

    @Test
    void rankedQueuesMatchOnlyWithinTheEloGateAndRefuseAPenalisedPlayer() throws Exception {
        // Bob is stored at 1500 Elo, while Alice keeps the starting rating, which is 300 going by
        // the later tests.
        bench.get(EloStore.class).save(bob.getUniqueId(), "Bob", 1500, 5, "1");
        assertTrue(queues.joinPlaylist(alice, "ranked-1v1"));
        assertTrue(queues.joinPlaylist(bob, "ranked-1v1"));
        // The two ratings lie too far apart for the Elo gate, so the queue reports a countdown of
        // 0 rather than pairing them.
        assertEquals(0, queues.stats("ranked-1v1").countdown());
        assertTrue(queues.joinPlaylist(carol, "ranked-1v1"));
        // Carol has Alice's rating, so a pairing inside the gate exists and the countdown reads 2.
        assertEquals(2, queues.stats("ranked-1v1").countdown());

        queues.leaveQueue(bob.getUniqueId(), com.syvolor.jmanhunt.playlists.LeaveCause.EXIT);
        // A recorded strike puts Bob on a cooldown for ranked queues.
        paid.penalties().record(bob.getUniqueId());
        PaidBench.received(bob);
        assertFalse(queues.joinPlaylist(bob, "ranked-1v1"));
        assertTrue(PaidBench.received(bob).contains("must wait"));
        // The cooldown applies only to ranked playlists, so the casual 1v1 still accepts Bob.
        assertTrue(queues.joinPlaylist(bob, "standard-1v1"));
    }

    @Test
    void aFinishedRankedMatchRatesBothSidesOnTheLadder() {
        queues.joinPlaylist(alice, "ranked-1v1");
        queues.joinPlaylist(bob, "ranked-1v1");
        tick(900);
        // The stakes panel was sent as the match started.
        String got = PaidBench.received(alice);
        assertTrue(got.contains("RANKED INFO"), got);
        GameManager game = bench.get(GameManager.class);
        var instance = game.parts().store().instanceOf(alice.getUniqueId()).orElseThrow();
        assertTrue(queues.isRankedMatch(instance.matchId()));
        // Which side Alice plays is decided at the match start, so the expected change is worked
        // out from her role.
        boolean aliceRuns = bench.get(com.syvolor.jmanhunt.player.PlayerStateStore.class).role(alice.getUniqueId())
                == com.syvolor.jmanhunt.player.Role.SPEEDRUNNER;
        game.finish(instance, com.syvolor.jmanhunt.player.Role.HUNTER, true, null);
        // Hunters win, so as runner Alice loses 20 and Bob gains 20; as hunter the signs flip.
        // Either way the two changes sum to zero.
        int aliceChange = aliceRuns ? -20 : 20;
        var history = queues.historyFor(instance.matchId()).orElseThrow();
        assertEquals(java.util.Map.of(alice.getUniqueId(), aliceChange, bob.getUniqueId(), -aliceChange),
                history.eloChange());
        // Her season rating is 300 plus that change, for example 280 when she was the runner.
        assertEquals(300 + aliceChange, queues.seasonStanding(alice.getUniqueId()).orElseThrow().elo());
    }

    @Test
    void aFiveEntryRankedBracketPlacesEveryEntryCountsByesAsLossesAndPoolsTheElo() {
        List<Player> entrants = List.of(alice, bob, carol, bench.join("Dave"), bench.join("Erin"));
        int id = rankedTournament(entrants);
        List<TournamentRunResult> ends = new ArrayList<>();
        // Collects the result of every TournamentRunEndEvent so placements and Elo figures can be
        // compared after the final.
        bench.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(TournamentRunEndEvent event) {
                ends.add(event.getResult());
            }
        }, bench.plugin);
        // Runners (the first entry of each pairing) win: Alice-Bob, Carol-Dave, Erin's bye; then
        // Alice-Erin with Carol's bye (not Erin's second); then the final Alice-Carol.
        playRunnerWin(id, 1);
        // Alice's win is pooled, not rated; Bob's elimination settles his pool.
        assertEquals(300, elo(alice));
        // Bob is out after one loss, so his pool settles at once: no gains and a loss of 20 leave
        // him at 280.
        assertEquals(280, elo(bob));
        assertTrue(PaidBench.received(bob).contains("Elo settled: +0 -20 = -20."));
        // Round 1 is passed again because it has a second game, Carol against Dave, and each call
        // finishes exactly one live game.
        for (int round : new int[] {1, 2, 3}) {
            playRunnerWin(id, round);
        }
        String byes = PaidBench.received(carol);
        // Carol's bye won her 20 and lost 20 at settlement, a net of 0.
        assertTrue(byes.contains("Bye settled your pool: +20 -20 = 0."), byes);
        assertEquals(Optional.of("FINISHED"), queues.tournaments().tournamentReads().stateOf(id));
        Map<String, String> places = new HashMap<>();
        ends.forEach(r -> places.put(r.playerName(), r.placement() + " " + r.matchesWon() + "-" + r.matchesLost()
                + " byes " + r.byes() + " played " + r.matchesPlayed()));
        // Both first-round losers, Bob and Dave, share fourth place with one game played and one
        // lost.
        assertEquals(Map.of("Alice", "1 3-0 byes 0 played 3", "Carol", "2 1-2 byes 1 played 2",
                "Erin", "3 0-2 byes 1 played 1", "Bob", "4 0-1 byes 0 played 1", "Dave", "4 0-1 byes 0 played 1"), places);
        TournamentRunResult champion = ends.stream().filter(r -> r.playerName().equals("Alice")).findFirst().orElseThrow();
        assertEquals(TournamentRunResult.Result.WIN, champion.result());
        assertEquals(0, champion.lossApplied());
        // Alice won three games, so her pooled gains exceed 40. With no loss applied, her net
        // change equals those gains and is added to the starting 300.
        assertTrue(champion.pooledGains() > 40 && champion.netChange().equals(champion.pooledGains()));
        assertEquals(300 + champion.netChange(), elo(alice));
        // Carol ends at 280: the bye settled to 0 and the lost final takes 20.
        assertEquals(280, elo(carol));
        String summary = PaidBench.received(alice);
        assertTrue(summary.contains("TOURNAMENT SUMMARY") && summary.contains("Result: Champion, placed #1"), summary);
        // The stored history, rendered for Alice, must include a settled line of +20 -40 = -20.
        assertTrue(queues.tournaments().renderHistory(queues.tournaments().storedHistoryView(id).orElseThrow(),
                alice.getUniqueId()).stream().map(org.bukkit.Server::plain).anyMatch(l -> l.contains("Elo +20 -40 = -20")));
    }

    @Test
    void aLeaveSettlesWithALossAndAPoolACrashLeftOpenIsSettledWithItsGainsOnTheNextStart() throws Exception {
        Player dave = bench.join("Dave");
        int id = rankedTournament(List.of(alice, bob, carol, dave));
        // Alice's first-round win is only pooled, so her rating stays at 300 until the pool
        // settles.
        playRunnerWin(id, 1);
        assertEquals(300, elo(alice));
        // Dave leaves before his game: a loss at even odds, and Carol advances by walkover.
        assertTrue(queues.tournaments().leaveTournament(dave.getUniqueId(), LeaveCause.EXIT));
        // Leaving settles Dave's pool with a loss of 20 at even odds, taking him to 280.
        assertTrue(PaidBench.received(dave).contains("Elo pool settled: +0 -20 = -20."));
        assertEquals(280, elo(dave));
        // The server goes down with Alice's +20 pooled; the next start settles it.
        bench.close();
        bench = new PaidBench(dir);
        queues = bench.paidQueues().queues();
        // The new bench on the same folder settles the open pool on start: 300 plus 20 is 320.
        assertEquals(320, queues.seasonStanding(alice.getUniqueId()).orElseThrow().elo());
        // After that settlement, no unsettled live entry remains in the ledger.
        assertTrue(new TournamentLedgerStore(bench.get(EloStore.class).repository()).liveUnsettled().isEmpty());
    }

    @Test
    void playersBrowseTheTournamentsAndOpenOnesPanelOfMatchCards() {
        // With three entries, Carol draws a first-round bye.
        int id = rankedTournament(List.of(alice, bob, carol));
        playRunnerWin(id, 1);
        // After the ticks the final between Alice and Carol is running, which is what the glow
        // marks check.
        tick(900);
        MessageService messages = bench.get(MessageService.class);
        // Runs the "tournament history" command as Alice would, on a TournamentUnit built with the
        // bench's services.
        new TournamentUnit(new TournamentUnit.TournamentDeps(queues, Edition.PAID, bench.handle, bench.get(LobbyService.class)),
                new TournamentUnit.TournamentTexts(messages, messages.command(), messages.tournament(),
                        new CommandSupport(messages, bench.get(SoundService.class))))
                .execute(alice, new String[] {"tournament", "history"});
        // The tournament with a game running glows, and so does the running final on its panel.
        assertEquals("Tournaments | Ranked 1v1 #1* / Single Elimination · Ranked · 1v1 / Leader: Alice (0 pts)"
                + " / 1 live · 1 played | Cancel", shown(alice));
        // Clicking the item named "Ranked" opens that tournament's panel of match cards.
        bench.click(alice, "Ranked");
        assertEquals("Ranked 1v1 #1 | Alice 1-0 Bob Alice / Round 1 | Carol: bye (counts as a loss) / Round 1"
                + " | Alice 0-0 Carol * / Round 2 | Cancel", shown(alice));
    }

    /** The open menu's title, then each named item with its lore. */
    static String shown(Player player) {
        // Reads the top inventory, the menu shown above the player's own inventory.
        var top = player.getOpenInventory().getTopInventory();
        StringBuilder out = new StringBuilder(org.bukkit.Server.plain(top.title()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            var meta = top.getItem(slot) == null ? null : top.getItem(slot).getItemMeta();
            // Empty slots, items without a name and items whose name is blank are skipped, so only
            // labelled entries appear.
            if (meta != null && meta.hasDisplayName() && !org.bukkit.Server.plain(meta.displayName()).isBlank()) {
                out.append(" | ").append(org.bukkit.Server.plain(meta.displayName()))
                        .append(Boolean.TRUE.equals(meta.getEnchantmentGlintOverride()) ? "*" : "");
                (meta.lore() == null ? List.<net.kyori.adventure.text.Component>of() : meta.lore())
                        .forEach(line -> out.append(" / ").append(org.bukkit.Server.plain(line)));
            }
        }
        return out.toString();
    }

    /** Registers the players as entries of a started ranked single-game bracket. */
    int rankedTournament(List<Player> entrants) {
        var def = bench.get(ConfigRegistrar.class).getPlaylists().getMultilobbies().getPlaylists().get("ranked-1v1");
        // Tournaments must be enabled on the playlist before startTournament will accept it.
        def.getTournament().setEnabled(true);
        def.getTournament().setBestOf(-1);
        // The entries are registered by queueing each player on the playlist before the bracket
        // starts.
        entrants.forEach(player -> queues.joinPlaylist(player, "ranked-1v1"));
        return queues.tournaments().startTournament("ranked-1v1", 1).tournamentId();
    }

    void playRunnerWin(int id, int round) {
        // The ticks let the round's next game get under way so it appears as live.
        tick(900);
        List<Long> live = queues.tournaments().tournamentReads().liveMatchesOf(id, round);
        // Exactly one live game is expected per call, which keeps the order of finished games
        // fixed.
        assertEquals(1, live.size(), "round " + round);
        GameManager game = bench.get(GameManager.class);
        // Finishing with the speedrunner side winning gives the win to the first entry of the
        // pairing.
        game.finish(game.parts().store().instance(live.get(0)).orElseThrow(), Role.SPEEDRUNNER, true, null);
    }

    int elo(Player player) {
        return queues.seasonStanding(player.getUniqueId()).orElseThrow().elo();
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
        // The penalty clock is a counter the test moves forward, so hours and days pass without
        // any waiting.
        long start = bench.penaltyClock.get();
        // The first strike gives a cooldown of 5 minutes from now.
        assertEquals(start + 5 * minute, penalties.record(id).orElseThrow().cooldownUntilMillis());
        bench.penaltyClock.addAndGet(10 * minute);
        // 10 minutes later the 5 minute cooldown has run out, so there is no expiry to report.
        assertEquals(java.util.OptionalLong.empty(), queues.rankedPenaltyExpiryMillis(id));
        assertEquals(2, penalties.record(id).orElseThrow().strikes());
        // The second strike inside the window raises the cooldown to 30 minutes from the current
        // clock.
        assertEquals(bench.penaltyClock.get() + 30 * minute, queues.rankedPenaltyExpiryMillis(id).getAsLong());
        // Past the window (21 days from the last strike) the count starts over.
        bench.penaltyClock.addAndGet(21L * 24 * 60 * minute);
        // 21 days after the last strike the count has lapsed to 0.
        assertEquals(0, queues.rankedPenaltyStrikes(id));
        // With the count lapsed, a new strike counts as the first again.
        assertEquals(1, penalties.record(id).orElseThrow().strikes());
    }

    @Test
    void aTournamentRegistersEntriesAndRunsItsFirstGame() {
        bench.get(ConfigRegistrar.class).getPlaylists().getMultilobbies().getPlaylists().get("standard-1v1")
                .getTournament().setEnabled(true);
        assertTrue(queues.joinPlaylist(alice, "standard-1v1"));
        TournamentFacade.StartAttempt tooFew = queues.tournaments().startTournament("standard-1v1", 1);
        // A single entry is too few for a bracket, so the start is refused with TOO_FEW.
        assertEquals(TournamentFacade.StartResult.TOO_FEW, tooFew.result());
        assertTrue(queues.joinPlaylist(bob, "standard-1v1"));
        TournamentFacade.StartAttempt started = queues.tournaments().startTournament("standard-1v1", 1);
        assertEquals(TournamentFacade.StartResult.STARTED, started.result());
        var reads = queues.tournaments().tournamentReads();
        // A started tournament reads as RUNNING.
        assertEquals(java.util.Optional.of("RUNNING"), reads.stateOf(started.tournamentId()));
        for (int i = 0; i < 900; i++) {
            bench.server.tick();
        }
        // After 900 ticks its first round has a live game; on failure, Alice's chat is shown.
        assertFalse(reads.liveMatchesOf(started.tournamentId(), 1).isEmpty(), PaidBench.received(alice));
    }
}
