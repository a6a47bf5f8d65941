package com.syvolor.jmanhunt.placeholders;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * The %jmanhunt_tournament_*%/playlist_max catalog and parser. addAll adds the tournament key patterns to
 * a catalog map and parse maps a capturing key to a TOURNAMENT Key.
 */
final class PlaceholderTournamentKeys {

    private PlaceholderTournamentKeys() {
    }

    /** Adds the tournament key patterns, and playlist_max, to rows. */
    static void addAll(Map<String, PlaceholderKeys.Def> rows) {
        def(rows, "tournament_score", "INTEGER", "Viewer's score in their live tournament, empty when none.");
        def(rows, "tournament_score_<who>", "INTEGER",
                "One player's score in their live tournament, by name or uuid.");
        def(rows, "tournament_max_score", "INTEGER",
                "Theoretical maximum for the viewer's live tournament.");
        def(rows, "tournament_id", "INTEGER", "Viewer's live tournament id, empty when none.");
        def(rows, "tournament_state", "TEXT",
                "Viewer's live tournament state: REGISTERING or IN_PROGRESS.");
        def(rows, "tournament_queue_unit", "INTEGER",
                "Recommended player multiple of the viewer's live tournament.");
        // playlist_max_<id> is catalogued here, while PlaceholderPlaylistKeys parses it.
        def(rows, "playlist_max_<id>", "INTEGER",
                "Queue max for the playlist: the rising shown max for tournaments, the configured total otherwise.");
    }

    private static void def(Map<String, PlaceholderKeys.Def> rows, String pattern, String type, String description) {
        rows.put(pattern, new PlaceholderKeys.Def(type, description));
    }

    /**
     * Parses the one capturing tournament key shape, tournament_score_<who> with a non-empty who, to a
     * TOURNAMENT Key carrying that who.
     */
    static Optional<PlaceholderKeys.Key> parse(String key, Predicate<String> known) {
        String head = "tournament_score_";
        // tournament_score without a suffix does not match this head and yields empty here.
        if (key.startsWith(head) && key.length() > head.length() && known.test("tournament_score_<who>")) {
            return Optional.of(new PlaceholderKeys.Key(
                    PlaceholderKeys.Family.TOURNAMENT, "tournament_score", 0L, key.substring(head.length())));
        }
        return Optional.empty();
    }
}
