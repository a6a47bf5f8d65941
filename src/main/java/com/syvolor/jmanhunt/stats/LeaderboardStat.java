/*
 * Enumerates the leaderboard stats. Each one binds a lookup key to two extractors over a
 * CareerStats row: one gives the ranked value and the other gives a session count used to gate
 * qualification. fromKey resolves keys through a map built once from all constants, while valueOf
 * and sessionsOf apply the extractors. The ratio flag marks the three kill/death stats, whose
 * values come from helper methods that divide kills by deaths.
 */
package com.syvolor.jmanhunt.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

/** Leaderboard statistics, each with its key, value and session count. */
public enum LeaderboardStat {
    SCORE("score", value -> value.totalScore, value -> value.sessions, false),
    SCORE_AS_HUNTER("score_as_hunter", value -> value.hunterScore, value -> value.hunterSessions, false),
    SCORE_AS_RUNNER("score_as_runner", value -> value.runnerScore,
        value -> value.speedrunnerSessions, false),
    KILLS("kills", value -> value.kills, value -> value.sessions, false),
    KILLS_AS_HUNTER("kills_as_hunter", value -> value.hunterKills,
        value -> value.hunterSessions, false),
    KILLS_AS_RUNNER("kills_as_runner", value -> value.speedrunnerKills,
        value -> value.speedrunnerSessions, false),
    WINS("wins", value -> value.wins, value -> value.sessions, false),
    WINS_AS_HUNTER("wins_as_hunter", value -> value.hunterWins, value -> value.hunterSessions, false),
    WINS_AS_RUNNER("wins_as_runner", value -> value.speedrunnerWins,
        value -> value.speedrunnerSessions, false),
    MVPS("mvps", value -> value.mvps, value -> value.sessions, false),
    MVPS_AS_HUNTER("mvps_as_hunter", value -> value.hunterMvps, value -> value.hunterSessions, false),
    MVPS_AS_RUNNER("mvps_as_runner", value -> value.runnerMvps,
        value -> value.speedrunnerSessions, false),
    KDR("kdr", LeaderboardStat::kdr, value -> value.sessions, true),
    KDR_AS_HUNTER("kdr_as_hunter", LeaderboardStat::hunterKdr,
        value -> value.hunterSessions, true),
    KDR_AS_RUNNER("kdr_as_runner", LeaderboardStat::runnerKdr,
        value -> value.speedrunnerSessions, true),
    /**
     * All three win-streak constants read bestWinStreak and differ only in which session count
     * sessionsOf reports.
     */
    WIN_STREAK("win_streak", value -> value.bestWinStreak, value -> value.sessions, false),
    WIN_STREAK_AS_HUNTER("win_streak_as_hunter", value -> value.bestWinStreak,
        value -> value.hunterSessions, false),
    WIN_STREAK_AS_RUNNER("win_streak_as_runner", value -> value.bestWinStreak,
        value -> value.speedrunnerSessions, false);

    /**
     * Built during class initialization, after every constant exists. A repeated key would keep
     * only the last constant, and no two constants here share a key.
     */
    private static final Map<String, LeaderboardStat> BY_KEY = byKey();

    /**
     * Lowercase, underscore-separated identifier used by fromKey and as the key of per-stat
     * orderings.
     */
    private final String key;
    private final ToDoubleFunction<CareerStats> value;
    private final ToIntFunction<CareerStats> sessions;
    /**
     * Marks the kill/death ratio stats, the only constants whose sessionsOf is checked against a
     * minimum before ranking.
     */
    private final boolean ratio;

    LeaderboardStat(String key, ToDoubleFunction<CareerStats> value,
                    ToIntFunction<CareerStats> sessions, boolean ratio) {
        this.key = key;
        this.value = value;
        this.sessions = sessions;
        this.ratio = ratio;
    }

    private static Map<String, LeaderboardStat> byKey() {
        Map<String, LeaderboardStat> keys = new HashMap<>();
        for (LeaderboardStat stat : values()) keys.put(stat.key, stat);
        return keys;
    }

    /** Resolves a stat key, or empty when the key is unknown. */
    public static Optional<LeaderboardStat> fromKey(String key) {
        // Keys are matched exactly as stored, so lookup is case-sensitive; an unknown key, or
        // null, gives empty.
        return Optional.ofNullable(BY_KEY.get(key));
    }

    public String key() { return key; }

    public double valueOf(CareerStats row) { return value.applyAsDouble(row); }

    public int sessionsOf(CareerStats row) { return sessions.applyAsInt(row); }

    /** True for rate stats that need a minimum number of matches to qualify. */
    public boolean ratio() { return ratio; }

    private static double kdr(CareerStats row) {
        // Deaths are floored at 1 to avoid dividing by zero. 7 kills and 0 deaths gives 7.0, the
        // same as 7 kills and 1 death, while 7 kills and 2 deaths gives 3.5.
        return (double) row.kills / Math.max(1, row.deaths);
    }

    private static double hunterKdr(CareerStats row) {
        // Same floor as kdr, using the hunter-only kill and death counts.
        return (double) row.hunterKills / Math.max(1, row.hunterDeaths);
    }

    private static double runnerKdr(CareerStats row) {
        // Same floor as kdr, using the runner-side kills over runnerDeaths.
        return (double) row.speedrunnerKills / Math.max(1, row.runnerDeaths);
    }
}
