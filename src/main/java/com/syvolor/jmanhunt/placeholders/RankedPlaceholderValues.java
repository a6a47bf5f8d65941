package com.syvolor.jmanhunt.placeholders;

import com.syvolor.jmanhunt.config.RankedConfig;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.RankedNames;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.UUID;

/**
 * Ranked values for %jmanhunt_ranked_*%: the viewer's elo, rank name, best elo and match counts, one
 * season's elo or matches, the season number, the nth top elo, and the ranked leave-penalty state. A
 * stateless static resolver over the elo store, the ranked config and the playlist queue facade.
 *
 * <p>Elo rows are season scoped: the viewer's current row only counts while its season matches the
 * current one.</p>
 */
public final class RankedPlaceholderValues {

    /** The text shown for a missing value. */
    public static final String MISSING = "---";

    private RankedPlaceholderValues() {
    }

    /**
     * The ranked value for viewer: empty for viewer specific keys without a viewer, MISSING for unknown
     * keys, a missing elo store or a failed lookup. queues is read for the ranked leave-penalty keys only
     * and may be null.
     */
    public static String value(EloStore elo, RankedConfig ranked, Map<String, String> names, UUID viewer,
            PlaceholderKeys.Key key, PlaylistQueueFacade queues) {
        // The penalty keys come from the queue facade and do not need the elo store.
        if (key != null && key.num() <= 0L && (key.base().equals("ranked_penalty_strikes")
                || key.base().equals("ranked_penalty_expires"))) {
            return penaltyValue(queues, viewer, key.base());
        }
        if (elo == null || key == null) {
            return MISSING;
        }
        try {
            // With no season row the season is 0, which top lookups treat as missing.
            int season = elo.loadSeason().map(EloStore.SeasonRow::id).orElse(0);
            if (key.num() > 0L) {
                return numbered(elo, season, viewer, key);
            }
            return switch (key.base()) {
                case "ranked_elo" -> viewer == null ? "" : eloNow(elo, season, viewer);
                case "ranked_rank" -> viewer == null ? "" : rankNow(elo, ranked, names, season, viewer);
                case "ranked_best" -> viewer == null ? "" : bestOf(elo, viewer);
                // Clamps a negative stored season id to 0.
                case "ranked_season" -> String.valueOf(Math.max(0, season));
                case "ranked_matches" -> viewer == null ? "" : matchesNow(elo, season, viewer);
                case "ranked_matches_most" -> viewer == null ? "" : String.valueOf(elo.maxGames(viewer));
                default -> MISSING;
            };
        } catch (RuntimeException | SQLException broken) {
            return MISSING;
        }
    }

    /**
     * The penalty keys: strikes renders the non-negative strike count and expires the raw epoch millis of
     * the cooldown expiry. Without a queue facade or on failure, strikes renders 0 and expires empty.
     */
    private static String penaltyValue(PlaylistQueueFacade queues, UUID viewer, String base) {
        if (viewer == null) {
            return "";
        }
        boolean strikes = base.equals("ranked_penalty_strikes");
        if (queues == null) {
            return strikes ? "0" : "";
        }
        try {
            if (strikes) {
                return String.valueOf(Math.max(0, queues.rankedPenaltyStrikes(viewer)));
            }
            OptionalLong expires = queues.rankedPenaltyExpiryMillis(viewer);
            return expires.isPresent() ? String.valueOf(expires.getAsLong()) : "";
        } catch (RuntimeException broken) {
            return strikes ? "0" : "";
        }
    }

    /** A key carrying an <n> argument: a season's elo or matches, or the nth top elo. */
    private static String numbered(EloStore elo, int season, UUID viewer, PlaceholderKeys.Key key)
            throws SQLException {
        // Safe narrowing: parse only produces numbers from 1 to the int maximum.
        int num = (int) key.num();
        if (key.base().equals("ranked_top")) {
            return topAt(elo, season, num);
        }
        if (viewer == null) {
            return "";
        }
        return switch (key.base()) {
            case "ranked_season" -> seasonElo(elo, season, viewer, num);
            case "ranked_matches" -> seasonMatches(elo, season, viewer, num);
            default -> MISSING;
        };
    }

    private static String eloNow(EloStore elo, int season, UUID viewer) throws SQLException {
        Optional<EloStore.EloRow> row = elo.load(viewer);
        // A row from an older season is shown as missing, not as its stale rating.
        if (row.isEmpty() || !fresh(row.get(), season)) {
            return MISSING;
        }
        return String.valueOf(row.get().rating());
    }

    private static String matchesNow(EloStore elo, int season, UUID viewer) throws SQLException {
        Optional<EloStore.EloRow> row = elo.load(viewer);
        if (row.isEmpty() || !fresh(row.get(), season)) {
            return "0";
        }
        return String.valueOf(Math.max(0, row.get().games()));
    }

    private static String bestOf(EloStore elo, UUID viewer) throws SQLException {
        OptionalInt best = elo.bestRating(viewer);
        return best.isPresent() ? String.valueOf(best.getAsInt()) : MISSING;
    }

    /** The unranked name during placement, else the rank name for the viewer's rating. */
    private static String rankNow(EloStore elo, RankedConfig ranked, Map<String, String> names,
            int season, UUID viewer) throws SQLException {
        // Placement counts only the games of a row from the current season.
        Optional<EloStore.EloRow> row = elo.load(viewer);
        // Placement threshold is clamped to 1 through 20, with 3 when no config is given; a viewer
        // with 2 of 3 games is still unranked.
        int placement = ranked == null ? 3
                : Math.min(20, Math.max(1, ranked.getPlacementMatches()));
        int games = row.filter(found -> fresh(found, season)).map(EloStore.EloRow::games).orElse(0);
        if (games < placement) {
            String unranked = names == null ? null : names.get("unranked");
            return unranked == null || unranked.isBlank() ? "Unranked" : unranked;
        }
        // Rating is taken even from a row of another season, but that path is only reached when
        // the fresh games already met placement.
        int rating = row.map(EloStore.EloRow::rating).orElse(0);
        List<Integer> usable = RankedNames.usableRanks(ranked == null ? null : ranked.getRanks());
        return RankedNames.rankName(usable, names, rating);
    }

    private static String seasonElo(EloStore elo, int season, UUID viewer, int num) throws SQLException {
        // The current season is served from the live row, so it obeys the same freshness rule as
        // ranked_elo.
        if (num == season) {
            return eloNow(elo, season, viewer);
        }
        return elo.loadHistory(viewer, num)
                .map(found -> String.valueOf(found.rating()))
                .orElse(MISSING);
    }

    private static String seasonMatches(EloStore elo, int season, UUID viewer, int num) throws SQLException {
        java.util.Optional<EloStore.EloRow> row = num == season
                ? elo.load(viewer) : elo.loadHistory(viewer, num);
        // The freshness check applies only to the current season; history rows are trusted as
        // stored for their season.
        if (row.isEmpty() || (num == season && !fresh(row.get(), season))) {
            return "0";
        }
        return String.valueOf(Math.max(0, row.get().games()));
    }

    private static String topAt(EloStore elo, int season, int rank) throws SQLException {
        if (season <= 0 || rank < 1) {
            return MISSING;
        }
        // Asks for exactly rank entries and takes the last; rank 3 reads index 2 and needs at
        // least 3 rows.
        java.util.List<EloStore.TopRow> board = elo.topRatings(String.valueOf(season), rank);
        if (board.size() < rank) {
            return MISSING;
        }
        return String.valueOf(board.get(rank - 1).rating());
    }

    /** Whether row belongs to the given season. */
    private static boolean fresh(EloStore.EloRow row, int season) {
        // Seasons are stored as text, so the int season is compared as its decimal string.
        return row != null && row.season() != null && row.season().equals(String.valueOf(season));
    }
}
