package com.syvolor.jmanhunt.placeholders;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * The %jmanhunt_playlist_*% catalog and parser. addAll adds the playlist key patterns to a catalog map and
 * parse maps a capturing key to a PLAYLIST Key.
 */
final class PlaceholderPlaylistKeys {

    /**
     * match_players precedes players, and parse returns on the first prefix that matches, so this
     * order decides which metric wins when one head is a prefix of another.
     */
    private static final String[] PLAYLIST_METRICS =
            {"match_players", "quickmatch", "players", "queued", "needed", "max"};

    private PlaceholderPlaylistKeys() {
    }

    /** Adds the playlist key patterns to rows. */
    static void addAll(Map<String, PlaceholderKeys.Def> rows) {
        def(rows, "playlist_players_<id>", "INTEGER",
                "Players affiliated with the playlist: queued plus starting plus in matches.");
        def(rows, "playlist_match_players_<id>", "INTEGER",
                "Players currently playing the playlist's running matches.");
        def(rows, "playlist_queued_<id>", "INTEGER",
                "Players queued in the playlist's open instances.");
        def(rows, "playlist_needed_<id>", "INTEGER",
                "Players still needed to fill the playlist's open instances.");
        def(rows, "playlist_quickmatch_<id>", "TEXT",
                "Playlist queue state: IDLE, OPEN, COUNTDOWN, or RUNNING.");
    }

    private static void def(Map<String, PlaceholderKeys.Def> rows, String pattern, String type, String description) {
        rows.put(pattern, new PlaceholderKeys.Def(type, description));
    }

    /**
     * Parses a playlist_<metric>_<id> key with a non-empty id to a PLAYLIST Key carrying that id, provided
     * its pattern is known; any other key yields empty.
     */
    static Optional<PlaceholderKeys.Key> parse(String key, Predicate<String> known) {
        for (String metric : PLAYLIST_METRICS) {
            String head = "playlist_" + metric + "_";
            // Requires at least one character after the head, so playlist_queued_ alone yields
            // empty; the id is kept as raw text.
            if (key.startsWith(head) && key.length() > head.length()
                    && known.test("playlist_" + metric + "_<id>")) {
                return Optional.of(new PlaceholderKeys.Key(
                        PlaceholderKeys.Family.PLAYLIST, "playlist_" + metric, 0L,
                        key.substring(head.length())));
            }
        }
        return Optional.empty();
    }
}
