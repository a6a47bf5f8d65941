/*
 * Builds the set of paid placeholder patterns by gathering eight fixed section sets into one
 * insertion-ordered set and then adding two leaderboard patterns for each stat passed in. Each
 * private helper returns an immutable Set.of literal for one section, and patterns is the only
 * entry point that combines them. The angle-bracket tokens such as <id>, <who>, <n> and <rank> are
 * argument slots kept as literal text. No state is shared, so the result depends only on the stats
 * passed in.
 */
package com.syvolor.jmanhunt.placeholders;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The catalog of paid placeholder patterns, grouped by section, plus the top_<stat> leaderboard patterns
 * for the given stats.
 */
final class PlaceholderPaidPatterns {

    /**
     * Private so the class holds only static helpers and is never instantiated.
     */
    private PlaceholderPaidPatterns() {
    }

    /**
     * A pattern listed in more than one section collapses into a single entry. An empty topStats
     * yields only the section patterns, while a null topStats fails with a NullPointerException at
     * the loop.
     */
    static Set<String> patterns(Set<String> topStats) {
        Set<String> paid = new LinkedHashSet<>(matchHistoryPaidPatterns());
        paid.addAll(careerPaidPatterns());
        paid.addAll(lobbyPaidPatterns());
        paid.addAll(playlistPaidPatterns());
        paid.addAll(tournamentPaidPatterns());
        paid.addAll(rankedPaidPatterns());
        paid.addAll(currentPaidPatterns());
        paid.addAll(cosmeticsPaidPatterns());
        // For topStats {"kills"} this adds "top_kills_<rank>_name" and "top_kills_<rank>_value"; a
        // stat string is inserted verbatim with no checks.
        for (String stat : topStats) {
            paid.add("top_" + stat + "_<rank>_name");
            paid.add("top_" + stat + "_<rank>_value");
        }
        // Set.copyOf returns an unmodifiable set whose iteration order is unspecified, so callers
        // cannot rely on the section order built above.
        return Set.copyOf(paid);
    }

    private static Set<String> matchHistoryPaidPatterns() {
        // Set.of throws IllegalArgumentException on a repeated element, so listing a pattern twice
        // inside one section makes every call to patterns fail; repeats across sections are
        // harmless.
        return Set.of(
                "match_player_score_<id>_<who>", "match_player_kills_<id>_<who>",
                "match_player_deaths_<id>_<who>", "match_player_kdr_<id>_<who>",
                "match_player_role_<id>_<who>", "match_player_damage_<id>_<who>",
                "match_player_is_mvp_<id>_<who>",
                "match_winner_<id>", "match_end_reason_<id>", "match_duration_<id>",
                "match_mvp_<id>", "match_mvp_score_<id>", "match_score_<id>",
                "match_kills_<id>", "match_hunter_kills_<id>", "match_runner_kills_<id>",
                "match_deaths_<id>", "match_hunter_deaths_<id>", "match_runner_deaths_<id>",
                "match_leader_hunter_<id>", "match_leader_runner_<id>",
                "match_peak_hunters_<id>", "match_peak_runners_<id>", "match_peak_spectators_<id>",
                "match_modifiers_<id>", "match_lobby_<id>");
    }

    private static Set<String> careerPaidPatterns() {
        // Besides the viewer's career_* values, this section also holds the player_*_<who>
        // patterns for another player's totals.
        return Set.of(
                "career_best_win_streak", "career_win_streak", "career_damage",
                "career_damage_taken", "career_damage_as_hunter", "career_damage_as_runner",
                "career_final_kills", "career_final_kills_as_hunter", "career_final_kills_as_runner",
                "career_playtime_as_hunter", "career_playtime_as_runner",
                "career_win_rate_as_hunter", "career_win_rate_as_runner",
                "career_kdr_as_hunter", "career_kdr_as_runner",
                "career_mvps_as_hunter", "career_mvps_as_runner",
                "career_score_as_hunter", "career_score_as_runner",
                "career_kills_as_hunter", "career_kills_as_runner",
                "career_deaths_as_hunter", "career_deaths_as_runner",
                "career_wins_as_hunter", "career_wins_as_runner",
                "career_matches_as_hunter", "career_matches_as_runner",
                "career_rank_score", "career_rank_kills", "career_rank_wins",
                "player_score_<who>", "player_kills_<who>", "player_deaths_<who>",
                "player_kdr_<who>", "player_wins_<who>", "player_matches_<who>",
                "player_win_rate_<who>", "player_mvps_<who>", "player_playtime_formatted_<who>");
    }

    private static Set<String> playlistPaidPatterns() {
        // The lobby_players_<id> and lobby_match_players_<id> patterns are grouped here with the
        // playlist counts rather than in the lobby section.
        return Set.of(
                "playlist_players_<id>", "playlist_match_players_<id>", "playlist_queued_<id>",
                "playlist_needed_<id>", "playlist_quickmatch_<id>", "playlist_max_<id>",
                "lobby_players_<id>", "lobby_match_players_<id>");
    }

    private static Set<String> tournamentPaidPatterns() {
        return Set.of(
                "tournament_score", "tournament_score_<who>", "tournament_max_score",
                "tournament_id", "tournament_state", "tournament_queue_unit");
    }

    private static Set<String> rankedPaidPatterns() {
        // The <n> forms have matching argument-free forms such as ranked_season and
        // ranked_matches, and the two forms are separate entries.
        return Set.of(
                "ranked_elo", "ranked_rank", "ranked_best", "ranked_season",
                "ranked_season_<n>", "ranked_matches", "ranked_matches_<n>",
                "ranked_matches_most", "ranked_top_<n>",
                "ranked_penalty_strikes", "ranked_penalty_expires");
    }

    private static Set<String> lobbyPaidPatterns() {
        // This section also carries the live_* patterns with an <id> slot and the global_*
        // patterns, which have no argument.
        return Set.of(
                "lobby_score_<id>", "lobby_matches_<id>", "lobby_sessions_started_<id>",
                "lobby_current_matches_<id>", "live_modifiers_<id>", "live_modifier_<n>_<id>",
                "live_time_remaining_<id>", "live_time_remaining_formatted_<id>",
                "live_hunter_kills_<id>", "live_runner_kills_<id>",
                "global_score_as_hunter", "global_score_as_runner",
                "global_mvps_as_hunter", "global_mvps_as_runner",
                "global_wins_as_hunter", "global_wins_as_runner",
                "global_kills_as_hunter", "global_kills_as_runner",
                "global_deaths_as_hunter", "global_deaths_as_runner",
                "global_damage", "global_playtime", "global_playtime_formatted");
    }

    private static Set<String> currentPaidPatterns() {
        // None of these patterns has an argument slot, and the match_* names here are distinct
        // from the <id>-suffixed history patterns above.
        return Set.of(
                "match_damage", "match_damage_taken", "match_mvp_score", "match_spectators",
                "match_hunter_score", "match_runner_score", "match_hunter_kills",
                "match_runner_kills",
                "compass_state", "compass_last_seen", "compass_teammate_mode",
                "compass_bad_signal_reason", "compass_bad_signal_side",
                "compass_target_uuid", "compass_target_role");
    }

    private static Set<String> cosmeticsPaidPatterns() {
        // Cosmetics counts and XP progress, all without argument slots.
        return Set.of(
                "career_cosmetics_owned", "career_cosmetics_obtainable",
                "global_cosmetics_total",
                "career_xp", "career_xp_level", "career_xp_to_next");
    }
}
