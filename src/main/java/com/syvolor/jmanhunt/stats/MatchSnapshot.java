/*
 * Builds an immutable summary of a finished match by merging per-player Stats with the score
 * ledger and the finalize outcome. The full capture first collects player ids from both sources,
 * then builds one row per participant. It then derives per-role kill and death totals and the
 * total score from those rows, and copies the MVP, the leaders and the peak counts from the
 * outcome and the ledger. The shorter capture delegates with no ranked history.
 */
package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.FinalizeOutcome;
import com.syvolor.jmanhunt.score.MatchScoreLedger;
import com.syvolor.jmanhunt.score.MvpService;
import com.syvolor.jmanhunt.score.PlayerScore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Immutable aggregate snapshot of a finished match, holding its totals and
 * final scoreboard rows independent of the live game.
 */
public record MatchSnapshot(long matchId, int lobbyId, long startedAtMs, long endedAtMs,
                            long durationMs, Role winner, String endReason, int totalKills,
                            int hunterKills, int runnerKills, int totalDeaths, int hunterDeaths,
                            int runnerDeaths, long totalScore, UUID mvpId, String mvpName,
                            int mvpScore, UUID hunterLeaderId, String hunterLeaderName,
                            UUID runnerLeaderId, String runnerLeaderName, int peakHunters,
                            int peakRunners, int peakSpectators, int modifierCount, boolean ranked,
                            List<MatchPlayerRow> players) {

    /** Capture a match without ranked-history info. */
    public static MatchSnapshot capture(GameInstance game, Role winner, String endReason, long endedAtMs,
                                        int modifierCount, Map<UUID, Stats> stats, MatchScoreLedger ledger,
                                        FinalizeOutcome outcome) {
        // With null history, rankedMatch is false and every row's Elo delta is null.
        return capture(game, winner, endReason, endedAtMs, modifierCount, stats, ledger, outcome, null);
    }

    /**
     * Capture the post-match row set from the finalized scoreboard, stamping
     * the ranked flag and per-player Elo deltas from {@code ranked} when the
     * match counted.
     */
    public static MatchSnapshot capture(GameInstance game, Role winner, String endReason, long endedAtMs,
                                        int modifierCount, Map<UUID, Stats> stats, MatchScoreLedger ledger,
                                        FinalizeOutcome outcome, RankedHistorySource.RankedHistory ranked) {
        // A start time of zero or less counts as unknown and becomes endedAtMs, so durationMs is
        // then 0.
        long startedAtMs = game.startedAtMillis() <= 0 ? endedAtMs : game.startedAtMillis();
        // The LinkedHashSet keeps the Stats order first and then appends ledger-only ids, so a
        // player found in both sources gets exactly one row.
        Set<UUID> ids = new LinkedHashSet<>(stats.keySet());
        ids.addAll(ledger.scores().keySet());
        boolean rankedMatch = ranked != null && ranked.ranked();
        // Deltas apply only when the match counted; a row whose id is missing from the map gets
        // null from deltas.get.
        Map<UUID, Integer> deltas = rankedMatch && ranked.eloChange() != null
                ? ranked.eloChange() : Map.of();
        List<MatchPlayerRow> rows = new ArrayList<>();
        for (UUID id : ids) {
            Stats st = stats.get(id);
            // Stats wins over the ledger for the role; spectators and other non-participants get
            // no row and add nothing to any total.
            Role role = st != null ? st.role : ledger.roleOf(id);
            if (!role.isParticipant()) continue;
            PlayerScore score = ledger.scores().get(id);
            // Row totals are floored at 0.
            int total = Math.max(0, score == null ? 0 : score.total);
            String name = st != null ? st.player : ledger.nameOf(id);
            // At most one row is flagged, the one whose id equals the outcome's MVP pick.
            boolean mvp = outcome.mvp().isPresent() && outcome.mvp().get().playerId().equals(id);
            // Players known only to the ledger get zero kills, deaths and damage; damage is
            // halved, so a raw 7 is shown as 3.5.
            rows.add(new MatchPlayerRow(id, name, role, st == null ? 0 : st.kills,
                    st == null ? 0 : st.deaths, total, st == null ? 0.0 : st.damage / 2.0,
                    st == null ? 0.0 : st.damageTaken / 2.0, mvp,
                    deltas.get(id)));
        }
        // Totals come from the filtered rows, so kills by skipped non-participants never count;
        // for example, 3 hunter kills plus 2 runner kills gives totalKills 5.
        int hunterKills = sum(rows, Role.HUNTER, true);
        int runnerKills = sum(rows, Role.SPEEDRUNNER, true);
        int hunterDeaths = sum(rows, Role.HUNTER, false);
        int runnerDeaths = sum(rows, Role.SPEEDRUNNER, false);
        // Duration is clamped at 0 if the clock ran backwards; List.copyOf makes the stored rows
        // unmodifiable.
        return new MatchSnapshot(game.matchId(), game.originLobbyId(), startedAtMs, endedAtMs,
                Math.max(0, endedAtMs - startedAtMs), winner, endReason,
                hunterKills + runnerKills, hunterKills, runnerKills, hunterDeaths + runnerDeaths,
                hunterDeaths, runnerDeaths, rows.stream().mapToLong(MatchPlayerRow::score).sum(),
                outcome.mvp().map(MvpService.MvpPick::playerId).orElse(null),
                outcome.mvp().map(m -> ledger.nameOf(m.playerId())).orElse(""),
                // Clamp like the row totals.
                outcome.mvp().map(m -> Math.max(0, m.score())).orElse(0), outcome.hunterLeader(),
                nameOf(ledger, outcome.hunterLeader()), outcome.runnerLeader(),
                nameOf(ledger, outcome.runnerLeader()), ledger.peakHunters(), ledger.peakRunners(),
                ledger.peakSpectators(), modifierCount, rankedMatch, List.copyOf(rows));
    }

    private static int sum(List<MatchPlayerRow> rows, Role role, boolean kills) {
        int total = 0;
        // The kills flag picks which counter is summed for rows of the given role.
        for (MatchPlayerRow row : rows) if (row.role() == role) total += kills ? row.kills() : row.deaths();
        return total;
    }

    private static String nameOf(MatchScoreLedger ledger, UUID id) {
        // An absent leader id yields an empty name rather than a ledger lookup.
        return id == null ? "" : ledger.nameOf(id);
    }
}
