/*
 * Checks the ranked ladder on a PaidBench. Setup takes the ranked config, Elo store and logger
 * from the bench, builds a RankedSeasonService on a controllable clock, builds a RankedEloService
 * over store, settings and seasons, and joins Alice and Bob. Tests settle one-versus-one results
 * with EVEN weights, then read ratings, clamp values, season numbers, the tab score and the
 * weights tuner's fitted base. The season service reads the AtomicLong clock, so the test moves
 * seasons by adding milliseconds. Each test gets a new bench, closed after it.
 */
package com.syvolor.jmanhunt.stats.paid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.RankedConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.StatisticsRepository;
import com.syvolor.jmanhunt.stats.WeightSampleStore;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ranked ladder, built as the premium queue facade wires it onto its backend. */
class RankedLadderTest {

    /**
     * Milliseconds in one day, used to turn the season length in days into clock time.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    PaidBench bench;
    RankedConfig settings;
    EloStore store;
    /**
     * Mutable clock shared with the season service through clock::get.
     */
    AtomicLong clock = new AtomicLong(1_000_000L);
    RankedSeasonService seasons;
    RankedEloService ladder;
    Player alice;
    Player bob;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        bench = new PaidBench(dir);
        settings = bench.get(ConfigRegistrar.class).getPlaylists().getRanked();
        store = bench.get(EloStore.class);
        JManhuntLogger log = bench.get(JManhuntLogger.class);
        seasons = new RankedSeasonService(store, settings, log, clock::get);
        ladder = new RankedEloService(store, settings, seasons,
                bench.get(MessagesRegistrar.class).getMessagesConfig().getRanked(), log);
        alice = bench.join("Alice");
        bob = bench.join("Bob");
    }

    @AfterEach
    void stop() {
        bench.close();
    }

    @Test
    void anEvenMatchMovesBothSidesByHalfTheFactorAndSavesTheNewRatings() {
        // Both players start at 300, so the even match gives Alice +20 and Bob −20, half of a
        // factor of 40.
        Map<java.util.UUID, Integer> changes =
                ladder.settle(List.of(alice.getUniqueId()), List.of(bob.getUniqueId()), true, RankedWeightsTuner.EVEN);
        assertEquals(Map.of(alice.getUniqueId(), 20, bob.getUniqueId(), -20), changes);
        // 300 + 20 = 320, with a second field of 1 after one settled match.
        assertEquals(new RankedEloService.Rating(320, 1), ladder.rating(alice.getUniqueId()));
        assertEquals(new RankedEloService.Rating(280, 1), ladder.rating(bob.getUniqueId()));
        // The favoured side gains less for the same win.
        Map<java.util.UUID, Integer> again =
                ladder.settle(List.of(alice.getUniqueId()), List.of(bob.getUniqueId()), true, RankedWeightsTuner.EVEN);
        // Alice now rates 320 against 280, so the same win moves her by more than 0 but less than
        // 20.
        assertTrue(again.get(alice.getUniqueId()) < 20 && again.get(alice.getUniqueId()) > 0, again.toString());
    }

    @Test
    void theDecisiveLadderStopsShortOfARankAndOnlyAMatchFromTheEdgeCrosses() {
        // Ranks 0, 500, 700, ...
        assertEquals(499, ladder.clamp(490, 20));
        // From the edge at 499 the full +20 crosses 500 to reach 519.
        assertEquals(519, ladder.clamp(499, 20));
        // A loss from 510 stops at the 500 rank, while a loss from 500 itself drops to 480.
        assertEquals(500, ladder.clamp(510, -20));
        assertEquals(480, ladder.clamp(500, -20));
        // A loss below zero is floored at 0.
        assertEquals(0, ladder.clamp(10, -20));
        // Without the decisive ladder the plain sum is used: 490 + 20 = 510.
        settings.setDecisiveLadder(false);
        assertEquals(510, ladder.clamp(490, 20));
        assertEquals(0, ladder.clamp(10, -20));
    }

    @Test
    void aSeasonRollsOverAfterItsLengthAndResetsTheRatings() throws Exception {
        assertEquals(1, seasons.currentSeason());
        ladder.settle(List.of(alice.getUniqueId()), List.of(bob.getUniqueId()), true, RankedWeightsTuner.EVEN);
        // One millisecond short of the season's length, the season stays 1; one more millisecond
        // rolls it to 2.
        clock.addAndGet(settings.getSeasonLengthDays() * DAY - 1);
        assertEquals(1, ladder.season());
        clock.addAndGet(1);
        assertEquals(2, ladder.season());
        // The new season resets Alice to 300 with a second field of 0, and her season-1 rating of
        // 320 is kept in history.
        assertEquals(new RankedEloService.Rating(300, 0), ladder.rating(alice.getUniqueId()));
        assertEquals(320, store.loadHistory(alice.getUniqueId(), 1).orElseThrow().rating());
    }

    @Test
    void theTabNumberShowsTheSeasonEloAndZeroDuringPlacement() {
        // The tab service writes to the main scoreboard's jmh_ranked_elo objective.
        RankedTabService tab = new RankedTabService(ladder, settings);
        ladder.settle(List.of(alice.getUniqueId()), List.of(bob.getUniqueId()), true, RankedWeightsTuner.EVEN);
        tab.update(alice);
        var objective = Bukkit.getScoreboardManager().getMainScoreboard().getObjective("jmh_ranked_elo");
        assertEquals(320, objective.getScore("Alice").getScore());
        // In PLACEMENT_MATCHES start mode the same player shows 0.
        settings.setStartMode("PLACEMENT_MATCHES");
        tab.update(alice);
        assertEquals(0, objective.getScore("Alice").getScore());
    }

    @Test
    void theWeightsTunerFitsTheRunnersBaseOnceEnoughMatchesUnderTheSameRulesAreStored() throws Exception {
        // Samples are stored through the bench's statistics repository and need initialize before
        // use.
        WeightSampleStore samples = new WeightSampleStore(bench.get(StatisticsRepository.class));
        samples.initialize();
        AtomicReference<String> rules = new AtomicReference<>("rules-a");
        // The rules function returns the current label for any id, so changing the reference
        // changes which samples count.
        RankedWeightsTuner tuner = new RankedWeightsTuner(samples, settings, id -> rules.get(),
                bench.get(JManhuntLogger.class));
        // With a minimum of 4 games, three samples are not enough and the base stays EVEN.
        settings.setAutoWeightsMinGames(4);
        for (boolean runnerWon : new boolean[] {true, true, true}) {
            tuner.record("duo", runnerWon, 1, 1, 300, 300);
        }
        assertEquals(RankedWeightsTuner.EVEN, tuner.runnerBase("duo", ladder));
        // The fourth sample is a runner loss, making the runner win rate three in four.
        tuner.record("duo", false, 1, 1, 300, 300);
        double base = tuner.runnerBase("duo", ladder);
        assertTrue(base > 0.7 && base < 0.8, "base " + base);
        // Samples taken under other rules no longer count.
        rules.set("rules-b");
        assertEquals(0, tuner.sampleCount("duo"));
        assertEquals(RankedWeightsTuner.EVEN, tuner.runnerBase("duo", ladder));
    }
}
