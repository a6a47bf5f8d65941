package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.config.MatchScoreConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Facade for match scoring. Event hooks build {@link ScoreFacts} and dispatch
 * into the domain scorers; methods are grouped by source. Every record method
 * drops its input once the ledger is finalized. Config is read per call.
 */
public final class ScoreService {

    /**
     * Supplier rather than a snapshot, so a config reload takes effect on the next call without
     * rebuilding this service.
     */
    private final Supplier<MatchScoreConfig> config;
    /**
     * Plain HashMap with no locking; every caller is expected to stay on one thread.
     */
    private final Map<Long, MatchScoreLedger> ledgers = new HashMap<>();
    private final LeaderTracker leader = new LeaderTracker();

    public ScoreService(Supplier<MatchScoreConfig> config) {
        this.config = config;
    }

    public MatchScoreConfig config() { return config.get(); }

    public MatchScoreLedger ledger(long matchId) {
        // Creates the ledger on first touch, so any record call for an unknown match id starts
        // tracking it.
        return ledgers.computeIfAbsent(matchId, MatchScoreLedger::new);
    }

    /**
     * Read-only lookup that never creates a ledger, unlike ledger().
     */
    public Optional<MatchScoreLedger> ledgerView(long matchId) {
        return Optional.ofNullable(ledgers.get(matchId));
    }

    // --- lifecycle ---

    /** Activates scoring and anchors every starting player's respawn window. */
    public void matchBegun(long matchId, long startMs) {
        // ledger() here means a match can begin before any roster or event has created its ledger.
        MatchScoreLedger ledger = ledger(matchId);
        ledger.setBegun(true);
        ledger.setStartMs(startMs);
        // Only players already in the ledger get the start time; anyone added later keeps whatever
        // lastRespawnMs they are given then.
        for (PlayerScore score : ledger.scores().values()) {
            score.lastRespawnMs = startMs;
        }
    }

    /** Records the match's roster sizes. */
    public void noteRoster(long matchId, int hunters, int runners, int spectators) {
        ledger(matchId).noteRoster(hunters, runners, spectators);
    }

    // --- death spine ---

    /** Credits the kill and stores the resulting flags on the victim. */
    public KillFlags recordKill(ScoreFacts.KillFacts facts) {
        MatchScoreLedger ledger = ledger(facts.matchId());
        if (ledger.finalized()) {
            // A finalized match still answers with empty flags, so callers never have to handle a
            // missing result.
            return KillFlags.none(facts.killerId(), facts.victimId());
        }
        KillFlags flags = KillScorer.apply(ledger, config.get(), facts);
        // The victim may be absent from the ledger, in which case the flags are returned but
        // stored nowhere.
        PlayerScore victim = ledger.scores().get(facts.victimId());
        if (victim != null) {
            victim.lastDeathFlags = flags;
        }
        return flags;
    }

    /** Scores a death. */
    public void recordDeath(ScoreFacts.DeathFacts facts) {
        MatchScoreLedger ledger = ledger(facts.matchId());
        if (ledger.finalized()) return;
        DeathScorer.apply(ledger, config.get(), facts);
    }

    // --- combat + blocks ---

    public void recordDamage(ScoreFacts.DamageFacts facts) {
        MatchScoreLedger ledger = ledger(facts.matchId());
        if (ledger.finalized()) return;
        DamageScorer.apply(ledger, config.get(), facts);
    }

    public void recordBlock(ScoreFacts.BlockFacts facts) {
        MatchScoreLedger ledger = ledger(facts.matchId());
        if (ledger.finalized()) return;
        BlockScorer.apply(ledger, config.get(), facts);
    }

    public void recordProgress(ScoreFacts.ProgressFacts facts) {
        MatchScoreLedger ledger = ledger(facts.matchId());
        if (ledger.finalized()) return;
        ProgressScorer.apply(ledger, config.get(), facts);
    }

    public void recordFlow(ScoreFacts.FlowFacts facts) {
        MatchScoreLedger ledger = ledger(facts.matchId());
        if (ledger.finalized()) return;
        FlowScorer.apply(ledger, config.get(), facts);
    }

    /**
     * Poll sampling for one match. Skipped for inactive matches (no ledger)
     * and finalized ones.
     */
    public void poll(long matchId, List<PositionSnapshot> batch,
                     StructureLookup structures, long combatWindowMs, long now) {
        // get() rather than ledger(), so a poll never creates state for a match that was cleared
        // or never started.
        MatchScoreLedger ledger = ledgers.get(matchId);
        if (ledger == null || ledger.finalized()) return;
        PollScorer.apply(ledger, config.get(), batch, structures, combatWindowMs, now);
    }

    /** Leader sampling for one match; same skip rules as {@link #poll}. */
    public void sampleLeader(long matchId, List<PositionSnapshot> batch,
                             LeaderTracker.LeaderContext context, long now) {
        MatchScoreLedger ledger = ledgers.get(matchId);
        if (ledger == null || ledger.finalized()) return;
        // The ledger is only checked, not passed; the tracker keeps its own per-match state keyed
        // by matchId.
        leader.sample(matchId, batch, config.get(), context, now);
    }

    // --- settlement ---

    /**
     * Decides the leader awards, applies end scoring, then ranks the MVP on
     * the final (leader-bonused) totals.
     */
    public FinalizeOutcome finalizeMatch(long matchId, Role winner, String endReason,
                                         Set<UUID> activeAtEnd, long endMs) {
        // Finalizing does not check finalized() first, so a second call reruns end scoring on the
        // same ledger.
        MatchScoreLedger ledger = ledger(matchId);
        // Clamped so an end time before the start gives a duration of 0 rather than a negative
        // one.
        long durationMs = Math.max(0L, endMs - ledger.startMs());
        // Leader awards must be decided before EndScorer runs, because end scoring consumes them
        // and MVP ranks on the totals that include them.
        Map<UUID, Integer> leaderAwards = leader.decide(
                matchId, ledger, config.get(), winner, durationMs, activeAtEnd);
        EndScorer.apply(ledger, config.get(), winner, endReason, activeAtEnd, leaderAwards);
        Optional<MvpService.MvpPick> pick = MvpService.rank(
                ledger.scores(), ledger::roleOf, ledger::nameOf, config.get().getMvp().getThreshold());
        pick.ifPresent(mvp -> {
            PlayerScore score = ledger.scores().get(mvp.playerId());
            // The pick may name a player no longer in the scores map; the flag is then skipped.
            if (score != null) score.mvp = true;
        });
        return new FinalizeOutcome(pick,
                leaderOf(ledger, leaderAwards, Role.HUNTER),
                leaderOf(ledger, leaderAwards, Role.SPEEDRUNNER));
    }

    private static UUID leaderOf(MatchScoreLedger ledger, Map<UUID, Integer> awards,
                                 Role team) {
        // Returns the first awarded player of that role in map iteration order; with several on
        // one team the choice is not stable.
        for (UUID awarded : awards.keySet()) {
            if (ledger.roleOf(awarded) == team) return awarded;
        }
        // Null when no awarded player holds this role.
        return null;
    }

    /** Mid-game MVP preview, limited to players accepted by {@code inGame}. */
    public Optional<MvpService.MvpPick> liveMvp(long matchId, Predicate<UUID> inGame) {
        MatchScoreLedger ledger = ledgers.get(matchId);
        // No ledger means no preview, and nothing is created.
        if (ledger == null) return Optional.empty();
        return MvpService.rank(ledger.scores(), ledger::roleOf, ledger::nameOf,
                config.get().getMvp().getThreshold(), inGame);
    }

    /** Current match score for one player, or 0 when untracked. */
    public int scoreOf(long matchId, UUID playerId) {
        MatchScoreLedger ledger = ledgers.get(matchId);
        if (ledger == null) return 0;
        PlayerScore score = ledger.scores().get(playerId);
        return score == null ? 0 : score.total;
    }

    /** Drops all scoring state for an ended match. */
    public void clearMatch(long matchId) {
        // Both the ledger map and the leader tracker hold per-match state, so both must be
        // cleared.
        ledgers.remove(matchId);
        leader.clearMatch(matchId);
    }
}
