/*
 * Records each closed match as a MatchSnapshot and keeps in-memory lifetime counters, per-lobby
 * totals, last-match ids and a career leaderboard alongside it. finishMatch and cancelMatch
 * finalize the score ledger and both funnel into capture, which caches the snapshot, folds
 * counters and hands the snapshot to the repository on a background future; cancelled sessions
 * skip the score, totals and board folds. preloadAsync seeds the same state off-thread from the
 * repository. Shared fields are read and written under the instance monitor. Background futures
 * are tracked so flush can wait on them, and repository failures collapse into one warning until a
 * save succeeds.
 */
package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.FinalizeOutcome;
import com.syvolor.jmanhunt.score.MatchScoreLedger;
import com.syvolor.jmanhunt.score.MvpService;
import com.syvolor.jmanhunt.score.PlayerScore;
import com.syvolor.jmanhunt.score.ScoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Authority for match history. Every finished match is snapshotted once, cached,
 * and persisted on a background thread. Persistence is best effort: a missing or
 * broken database degrades history to memory-only rather than breaking the live
 * game. Lifetime aggregates fold the snapshots in memory.
 */
public final class MatchHistoryService {
    /**
     * Upper bound on cached snapshots: once a put makes the size 33, the map below evicts the
     * entry inserted longest ago.
     */
    private static final int CACHE_SIZE = 32;

    private final StatisticsRepository repository;
    private final ScoreService scores;
    private final StatsManager stats;
    private final JManhuntLogger log;

    /**
     * Insertion-ordered, so recentMatchIds can list newest-inserted first; caching an id that is
     * already present keeps its original position.
     */
    private final Map<Long, MatchSnapshot> snapshots = new LinkedHashMap<>() {
        @Override protected boolean removeEldestEntry(Map.Entry<Long, MatchSnapshot> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    /**
     * Lobby id to summed snapshot scores. Seeded values and captured matches add together through
     * merge.
     */
    private final Map<Integer, Long> lobbyScores = new HashMap<>();
    private final Map<Integer, Long> lobbyMatches = new HashMap<>();
    // Player Top and its UUID resolution. Seeded from persisted career rows at
    // startup and refreshed from live career when a match ends.
    private final Map<UUID, CareerStats> board = new HashMap<>();
    // statKey -> board players ordered best first. Rebuilt lazily after changes.
    private final Map<String, List<UUID>> boardOrders = new HashMap<>();
    /**
     * Lowercased player name to UUID, rebuilt from board after every board change.
     */
    private final Map<String, UUID> boardNames = new HashMap<>();
    /**
     * Highest match id seen per lobby; this map and the per-player one below only grow through max
     * merges, so late or out-of-order seeding cannot lower them.
     */
    private final Map<Integer, Long> lobbyLastMatch = new HashMap<>();
    private final Map<UUID, Long> playerLastMatch = new HashMap<>();
    private long lastMatchId;
    /**
     * Threshold the cached orders were built for; -1 makes sure the first topOrder call rebuilds.
     */
    private int boardMinMatches = -1;
    private boolean boardDirty = true;
    // Lifetime aggregates. Seeded from the database at startup and folded per
    // captured match.
    private GlobalScoreTotals globalScores = GlobalScoreTotals.empty();
    private HistoryPlaceholders.Totals globalTotals = HistoryPlaceholders.Totals.empty();
    private long globalMatches;
    /**
     * Futures from loads, preloads and saves. Each removes itself when it completes, so the set
     * holds only work still running.
     */
    private final Set<CompletableFuture<Void>> pendingSaves = ConcurrentHashMap.newKeySet();
    /**
     * Set by the first repository failure so that later failures stay quiet; the next successful
     * save clears it.
     */
    private boolean warnedDbDown;
    private CosmeticHooks cosmeticHooks;
    // Late wired; a null source falls back to NONE.
    private RankedHistorySource rankedSource = RankedHistorySource.NONE;

    /**
     * repository may be null. loadAsync, preloadAsync and saveAsync each check for it and fall
     * back to memory only.
     */
    public MatchHistoryService(
            final StatisticsRepository repository,
            final ScoreService scores,
            final StatsManager stats,
            final JManhuntLogger log) {
        this.repository = repository;
        this.scores = scores;
        this.stats = stats;
        this.log = log;
    }

    /**
     * Runs the whole end-of-match ledger sequence as one unit.
     *
     * @param activeAtEnd players active when the match closed
     * @param endMs epoch-millisecond boundary of the match end
     * @return the ledger finalization result, including optional MVP and leaders
     */
    public FinalizeOutcome finishMatch(final GameInstance instance, final Role winner, final String endReason,
            final Set<UUID> activeAtEnd, final long endMs, final int modifierCount) {
        FinalizeOutcome outcome = scores.finalizeMatch(instance.matchId(), winner, endReason, activeAtEnd, endMs);
        // Career stats finalize from the ledger's scores and the outcome's MVP.
        MatchScoreLedger ledger = scores.ledger(instance.matchId());
        // Career stats are completed before capture, whose board refresh reads stats.career for
        // each participant.
        stats.completeMatch(instance.matchId(), winner, foldOf(ledger, outcome));
        capture(instance, winner, endReason, endMs, modifierCount, ledger, outcome, true);
        // Celebration runs before rewards; both are skipped when no cosmetic hooks have been
        // wired.
        notifyCelebrate(instance.matchId(), winner, outcome);
        notifyRewards(instance.matchId(), winner, activeAtEnd);
        return outcome;
    }

    public void setCosmeticHooks(final CosmeticHooks hooks) {
        this.cosmeticHooks = hooks;
    }

    public void setRankedSource(final RankedHistorySource source) {
        // Null resets to NONE so capture can call historyFor without a null check.
        this.rankedSource = source == null ? RankedHistorySource.NONE : source;
    }

    /** One post-match call per closed match carrying the final score map. */
    private void notifyRewards(final long matchId, final Role winner, final Set<UUID> activeAtEnd) {
        // An empty or null player set means no call at all. Null ids are left out of the score
        // map, but the original set is still passed on.
        if (cosmeticHooks == null || activeAtEnd == null || activeAtEnd.isEmpty()) return;
        Map<UUID, Integer> scores = new HashMap<>();
        for (UUID id : activeAtEnd) {
            if (id != null) scores.put(id, this.scores.scoreOf(matchId, id));
        }
        cosmeticHooks.onMatchEnd(matchId, winner, scores, activeAtEnd);
    }

    /** One post-match celebration call. */
    private void notifyCelebrate(final long matchId, final Role winner, final FinalizeOutcome outcome) {
        // The MVP is passed as a UUID, or null when the outcome has none.
        if (cosmeticHooks == null || outcome == null) return;
        cosmeticHooks.onCelebrate(
            matchId,
            winner,
            outcome.mvp().map(pick -> pick.playerId()).orElse(null),
            outcome.hunterLeader(),
            outcome.runnerLeader());
    }

    /**
     * Finalizes a discarded session on its own match id without counting it as
     * completed play.
     *
     * @param instance the closing match instance
     * @param endReason why the session closed without completing
     * @param activeAtEnd players active when the session closed
     * @param endMs epoch-millisecond boundary of the session end
     */
    public FinalizeOutcome cancelMatch(final GameInstance instance, final String endReason,
            final Set<UUID> activeAtEnd, final long endMs, final int modifierCount) {
        // Uses Role.NONE as the winner and skips career completion. capture still caches and saves
        // the snapshot, counts it in the global and lobby match counts and updates last-match ids,
        // but folds no scores, totals or board rows.
        FinalizeOutcome outcome = scores.finalizeMatch(instance.matchId(), Role.NONE, endReason, activeAtEnd, endMs);
        capture(instance, Role.NONE, endReason, endMs, modifierCount, scores.ledger(instance.matchId()), outcome, false);
        return outcome;
    }

    public synchronized Optional<MatchSnapshot> snapshot(final long matchId) {
        return Optional.ofNullable(snapshots.get(matchId));
    }

    public synchronized List<Long> recentMatchIds() {
        // Copies the keys under the lock and reverses insertion order, so the most recently cached
        // match comes first.
        List<Long> ids = new ArrayList<>(snapshots.keySet());
        Collections.reverse(ids);
        return ids;
    }

    /** Serves a cached match directly, otherwise loads it on a background thread. */
    public void loadAsync(final long matchId, final Consumer<Optional<MatchSnapshot>> callback) {
        Optional<MatchSnapshot> cached = snapshot(matchId);
        // The callback runs on the caller's thread for a cache hit or when there is no repository,
        // and on a pool thread otherwise; callers must not assume which.
        if (cached.isPresent() || repository == null) {
            callback.accept(cached);
            return;
        }
        track(CompletableFuture.runAsync(() -> {
            try {
                Optional<MatchSnapshot> loaded = repository.loadMatch(matchId);
                // A loaded match enters the cache, which can evict the oldest cached entry.
                loaded.ifPresent(this::cache);
                callback.accept(loaded);
            } catch (Exception error) {
                // A failed load still answers the callback, with empty.
                warnDbDown(error);
                callback.accept(Optional.empty());
            }
        }));
    }

    /**
     * Seeds the lifetime aggregate caches off the calling thread; matches
     * captured afterwards update the caches in {@link #capture}.
     */
    public void preloadAsync() {
        // Without a repository, every aggregate starts at zero and only captures fill it.
        if (repository == null) return;
        track(CompletableFuture.runAsync(() -> {
            try {
                // Global scores, totals and match count are replaced outright, whereas lobby
                // counters below are merged in, so lobby counts from matches captured before the
                // seed finishes are added to the persisted ones.
                setGlobalScores(repository.lifetimeScores());
                setGlobalTotals(repository.lifetime());
                setGlobalMatches(repository.matchCount());
                for (Map.Entry<Integer, Long> entry : repository.lobbyScores().entrySet()) {
                    addLobbyScore(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<Integer, Long> entry : repository.lobbyMatchCounts().entrySet()) {
                    addLobbyMatches(entry.getKey(), entry.getValue());
                }
                // Player Top rows and last match ids seed from persisted data here,
                // then refresh in memory as matches end.
                seedBoard(repository.loadCareerTable());
                // Last-match ids only move upward, so seeding after a newer capture leaves the
                // newer id in place.
                setLastMatchId(repository.lastMatchId());
                for (Map.Entry<Integer, Long> entry : repository.lobbyLastMatchIds().entrySet()) {
                    noteLobbyLastMatch(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<UUID, Long> entry : repository.lastMatchIdsByPlayer().entrySet()) {
                    notePlayerLastMatch(entry.getKey(), entry.getValue());
                }
            } catch (Exception error) {
                // One failed repository call abandons the rest of the seed; steps already applied
                // stay applied.
                warnDbDown(error);
            }
        }));
    }

    public synchronized GlobalScoreTotals globalScores() {
        return globalScores;
    }

    public synchronized long lobbyScore(final int lobbyId) {
        return lobbyScores.getOrDefault(lobbyId, 0L);
    }

    public synchronized HistoryPlaceholders.Totals globalTotals() {
        return globalTotals;
    }

    public synchronized long globalMatches() {
        return globalMatches;
    }

    public synchronized long lobbyMatches(final int lobbyId) {
        return lobbyMatches.getOrDefault(lobbyId, 0L);
    }

    /**
     * Board players ordered best first for one leaderboard stat, cached per
     * qualification threshold.
     */
    public synchronized List<UUID> topOrder(final String statKey, final int minMatches) {
        // A board change or a different threshold rebuilds the order of every stat, so alternating
        // thresholds between calls rebuilds each time.
        if (boardDirty || minMatches != boardMinMatches) {
            rebuildBoardOrders(minMatches);
        }
        // An unknown stat key yields an empty list.
        return boardOrders.getOrDefault(statKey, List.of());
    }

    public synchronized Optional<CareerStats> boardEntry(final UUID playerId) {
        return Optional.ofNullable(board.get(playerId));
    }

    public synchronized Optional<UUID> lookupUuid(final String name) {
        if (name == null) return Optional.empty();
        // Names match case-insensitively through the lowercased index.
        return Optional.ofNullable(boardNames.get(name.toLowerCase(Locale.ROOT)));
    }

    public synchronized long lastMatchId() {
        return lastMatchId;
    }

    public synchronized long lobbyLastMatchId(final int lobbyId) {
        return lobbyLastMatch.getOrDefault(lobbyId, 0L);
    }

    public synchronized long playerLastMatchId(final UUID playerId) {
        return playerLastMatch.getOrDefault(playerId, 0L);
    }

    /** Joins every pending background task. */
    public void flush() {
        // Iteration over the concurrent set is weakly consistent, so tasks added while flushing
        // may not be awaited.
        pendingSaves.forEach(CompletableFuture::join);
    }

    private void capture(
            final GameInstance instance,
            final Role winner,
            final String endReason,
            final long endMs,
            final int modifierCount,
            final MatchScoreLedger ledger,
            final FinalizeOutcome outcome,
            final boolean foldAggregates) {
        // Per-player slices for this match supply the roles, start times and participant filtering
        // used by every fold below.
        Map<UUID, Stats> slices = stats.matchSlice(instance.matchId());
        // A broken ranked reader must never lose the base snapshot, so it
        // degrades to a classic record and the match is still saved.
        RankedHistorySource.RankedHistory extra = null;
        try {
            extra = rankedSource.historyFor(instance.matchId()).orElse(null);
        } catch (RuntimeException bad) {
            log.warning("Ranked history read failed for match " + instance.matchId() + "; storing as classic.");
        }
        MatchSnapshot snapshot = MatchSnapshot.capture(
            instance, winner, endReason, endMs, modifierCount, slices, ledger, outcome, extra);
        cache(snapshot);
        // Match counts and last-match ids are updated for both finished and cancelled sessions.
        addGlobalMatches(1L);
        addLobbyMatches(snapshot.lobbyId(), 1L);
        noteLastMatch(snapshot.matchId(), snapshot.lobbyId(), slices);
        if (foldAggregates) {
            addGlobalScores(snapshot, outcome, ledger);
            addLobbyScore(snapshot.lobbyId(), snapshot.totalScore());
            addGlobalTotals(snapshot, slices, winner, endMs);
            refreshBoard(slices);
        }
        // foldAggregates is passed on as the repository's bumpLobby argument.
        saveAsync(snapshot, foldAggregates);
    }

    // Clamps each player's score at zero before career stats fold it.
    private ScoreFold foldOf(final MatchScoreLedger ledger, final FinalizeOutcome outcome) {
        Map<UUID, Integer> clamped = new HashMap<>();
        for (Map.Entry<UUID, PlayerScore> entry : ledger.scores().entrySet()) {
            // Negative totals become zero: a ledger total of -4 folds as 0, while 12 stays 12.
            clamped.put(entry.getKey(), Math.max(0, entry.getValue().total));
        }
        UUID mvpId = outcome.mvp().map(mvp -> mvp.playerId()).orElse(null);
        // The ledger role is looked up only when there is an MVP.
        Role mvpRole = mvpId == null ? Role.NONE : ledger.roleOf(mvpId);
        return new ScoreFold(Map.copyOf(clamped), mvpId, mvpRole);
    }

    private void saveAsync(final MatchSnapshot snapshot, final boolean bumpLobby) {
        // Without a repository, the snapshot lives only in the cache and leaves it when evicted.
        if (repository == null) return;
        track(CompletableFuture.runAsync(() -> {
            try {
                repository.saveMatch(snapshot, bumpLobby);
                // A successful save re-arms the one-time warning for the next failure.
                clearDbWarning();
            } catch (Exception error) {
                warnDbDown(error);
            }
        }));
    }

    private synchronized void cache(final MatchSnapshot snapshot) {
        snapshots.put(snapshot.matchId(), snapshot);
    }

    private synchronized void setGlobalScores(final GlobalScoreTotals totals) {
        this.globalScores = totals;
    }

    private synchronized void setGlobalTotals(final HistoryPlaceholders.Totals totals) {
        this.globalTotals = totals;
    }

    private synchronized void setGlobalMatches(final long matches) {
        this.globalMatches = matches;
    }

    private synchronized void addGlobalMatches(final long matches) {
        this.globalMatches += matches;
    }

    private synchronized void addLobbyMatches(final int lobbyId, final long matches) {
        this.lobbyMatches.merge(lobbyId, matches, Long::sum);
    }

    private synchronized void addGlobalTotals(final MatchSnapshot snapshot, final Map<UUID, Stats> slices,
            final Role winner, final long endMs) {
        // Damage sums every snapshot row, whereas playtime and participations count only slices
        // whose role is a participant.
        double damage = 0.0D;
        for (MatchPlayerRow row : snapshot.players()) {
            damage += row.damageDealt();
        }
        long playtime = 0L;
        long participations = 0L;
        // Playtime and participations come from the in-memory slices of participants.
        for (Stats slice : slices.values()) {
            if (!slice.role.isParticipant()) continue;
            // Playtime per player is the end minus that player's start, floored at zero; a start
            // of 1,000 and an end of 61,000 adds 60,000 ms.
            playtime += Math.max(0L, endMs - slice.matchStartedAt);
            participations++;
        }
        HistoryPlaceholders.Totals current = this.globalTotals;
        // The matches field grows by participations, so a match with four participants adds 4.
        // Each side's wins grow by 1 only when that side won, and stay the same for any other
        // winner.
        this.globalTotals = new HistoryPlaceholders.Totals(
            current.matches() + participations,
            current.kills() + snapshot.totalKills(),
            current.hunterKills() + snapshot.hunterKills(),
            current.speedrunnerKills() + snapshot.runnerKills(),
            current.hunterWins() + (winner == Role.HUNTER ? 1 : 0),
            current.speedrunnerWins() + (winner == Role.SPEEDRUNNER ? 1 : 0),
            current.deaths() + snapshot.totalDeaths(),
            current.hunterDeaths() + snapshot.hunterDeaths(),
            current.runnerDeaths() + snapshot.runnerDeaths(),
            current.damage() + damage,
            current.playtimeMillis() + playtime);
    }

    private synchronized void addGlobalScores(final MatchSnapshot snapshot, final FinalizeOutcome outcome,
            final MatchScoreLedger ledger) {
        long hunterScore = 0L;
        long runnerScore = 0L;
        // Rows with any other role count toward the snapshot total but toward neither side's
        // score.
        for (MatchPlayerRow row : snapshot.players()) {
            if (row.role() == Role.HUNTER) {
                hunterScore += row.score();
            } else if (row.role() == Role.SPEEDRUNNER) {
                runnerScore += row.score();
            }
        }
        int mvps = outcome.mvp().isPresent() ? 1 : 0;
        // The MVP's side comes from its ledger role; an MVP whose role is neither hunter nor
        // runner adds to mvps only.
        Role mvpRole = outcome.mvp().isPresent() ? ledger.roleOf(outcome.mvp().get().playerId()) : Role.NONE;
        this.globalScores = new GlobalScoreTotals(
            this.globalScores.totalScore() + snapshot.totalScore(),
            this.globalScores.hunterScore() + hunterScore,
            this.globalScores.runnerScore() + runnerScore,
            this.globalScores.mvps() + mvps,
            this.globalScores.hunterMvps() + (mvpRole == Role.HUNTER ? 1 : 0),
            this.globalScores.runnerMvps() + (mvpRole == Role.SPEEDRUNNER ? 1 : 0));
    }

    private synchronized void addLobbyScore(final int lobbyId, final long matchScore) {
        lobbyScores.merge(lobbyId, matchScore, Long::sum);
    }

    private synchronized void seedBoard(final Map<UUID, CareerStats> table) {
        // Persisted rows overwrite any board rows already present for the same UUID.
        board.putAll(table);
        rebuildBoardNames();
        boardDirty = true;
    }

    private synchronized void refreshBoard(final Map<UUID, Stats> slices) {
        for (Map.Entry<UUID, Stats> entry : slices.entrySet()) {
            // Only participants' rows are replaced; every other board row keeps whatever it held
            // before.
            if (entry.getValue().role.isParticipant()) {
                board.put(entry.getKey(), stats.career(entry.getKey()).copy());
            }
        }
        rebuildBoardNames();
        boardDirty = true;
    }

    private synchronized void rebuildBoardOrders(final int minMatches) {
        // Orders for every stat are recomputed together and then stamped with the threshold they
        // were built for.
        boardOrders.clear();
        for (LeaderboardStat stat : LeaderboardStat.values()) {
            boardOrders.put(stat.key(), orderFor(stat, minMatches));
        }
        boardMinMatches = minMatches;
        boardDirty = false;
    }

    private synchronized List<UUID> orderFor(final LeaderboardStat stat, final int minMatches) {
        List<UUID> order = new ArrayList<>();
        for (Map.Entry<UUID, CareerStats> entry : board.entrySet()) {
            // Only ratio stats apply the threshold. With minMatches 5, a player with 3 hunter
            // sessions is left out of kdr_as_hunter but still listed under kills_as_hunter.
            if (stat.ratio() && stat.sessionsOf(entry.getValue()) < minMatches) continue;
            order.add(entry.getKey());
        }
        // Highest value first, with ties broken by ascending UUID string so that equal values keep
        // the same order on every rebuild.
        order.sort(Comparator.comparingDouble((UUID id) -> stat.valueOf(board.get(id))).reversed()
            .thenComparing(UUID::toString));
        return order;
    }

    private synchronized void rebuildBoardNames() {
        boardNames.clear();
        // Deterministic resolution when two players ever share a name.
        List<UUID> ids = new ArrayList<>(board.keySet());
        // Sorted by UUID string and filled with putIfAbsent, so when two players share a
        // lowercased name, the smallest UUID string wins.
        ids.sort(Comparator.comparing(UUID::toString));
        for (UUID id : ids) {
            boardNames.putIfAbsent(board.get(id).player.toLowerCase(Locale.ROOT), id);
        }
    }

    private synchronized void noteLastMatch(
            final long matchId,
            final int lobbyId,
            final Map<UUID, Stats> slices) {
        // Ids only move upward, so an older match captured late cannot lower them.
        lastMatchId = Math.max(lastMatchId, matchId);
        noteLobbyLastMatch(lobbyId, matchId);
        for (Map.Entry<UUID, Stats> entry : slices.entrySet()) {
            // Only participants get this match as their last match; other roles keep their
            // previous id.
            if (entry.getValue().role.isParticipant()) {
                notePlayerLastMatch(entry.getKey(), matchId);
            }
        }
    }

    private synchronized void setLastMatchId(final long matchId) {
        lastMatchId = Math.max(lastMatchId, matchId);
    }

    private synchronized void noteLobbyLastMatch(final int lobbyId, final long matchId) {
        lobbyLastMatch.merge(lobbyId, matchId, Math::max);
    }

    private synchronized void notePlayerLastMatch(final UUID playerId, final long matchId) {
        playerLastMatch.merge(playerId, matchId, Math::max);
    }

    private synchronized void warnDbDown(final Exception error) {
        // Only the first failure since the last successful save is logged.
        if (!warnedDbDown) {
            warnedDbDown = true;
            log.warning("Match history fell back to memory-only: " + error.getMessage());
        }
    }

    private synchronized void clearDbWarning() {
        if (warnedDbDown) warnedDbDown = false;
    }

    private void track(final CompletableFuture<Void> save) {
        pendingSaves.add(save);
        // The future is added before the callback is attached, so a task that has already finished
        // is still removed, because whenComplete then runs its action at once.
        save.whenComplete((ignored, error) -> pendingSaves.remove(save));
    }
}
