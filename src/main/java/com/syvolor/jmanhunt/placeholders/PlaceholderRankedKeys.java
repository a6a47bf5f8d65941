package com.syvolor.jmanhunt.placeholders;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * The %jmanhunt_ranked_*% catalog and parser. addAll adds the ranked key patterns to a catalog map and
 * parse maps a numbered key to a RANKED Key.
 */
final class PlaceholderRankedKeys {

    private PlaceholderRankedKeys() {
    }

    /** Adds the ranked key patterns to rows. */
    static void addAll(Map<String, PlaceholderKeys.Def> rows) {
        def(rows, "ranked_elo", "INTEGER", "Viewer's current season elo, --- when never played.");
        def(rows, "ranked_rank", "TEXT", "Viewer's current rank name, Unranked during placement.");
        def(rows, "ranked_best", "INTEGER", "Viewer's best season elo across seasons, --- when never played.");
        def(rows, "ranked_season", "INTEGER", "Current ranked season number, 0 before the first season.");
        def(rows, "ranked_season_<n>", "INTEGER", "Viewer's elo in season n, --- when never played.");
        def(rows, "ranked_matches", "INTEGER", "Viewer's ranked matches this season.");
        def(rows, "ranked_matches_<n>", "INTEGER", "Viewer's ranked matches in season n.");
        def(rows, "ranked_matches_most", "INTEGER", "Viewer's most ranked matches in any one season.");
        def(rows, "ranked_top_<n>", "INTEGER", "The nth highest current season elo, --- past the board.");
        def(rows, "ranked_penalty_strikes", "INTEGER",
                "Viewer's ranked leave-penalty strikes inside the window, 0 when none.");
        def(rows, "ranked_penalty_expires", "LONG",
                "Viewer's ranked queue cooldown expiry in epoch millis, empty when none runs.");
    }

    private static void def(Map<String, PlaceholderKeys.Def> rows, String pattern, String type, String description) {
        rows.put(pattern, new PlaceholderKeys.Def(type, description));
    }

    /**
     * Parses a numbered ranked key (<n> argument) to a RANKED Key: the base is the key before its last
     * underscore, the argument a number from 1 up to the int maximum.
     */
    static Optional<PlaceholderKeys.Key> parse(String key, Predicate<String> known) {
        int split = key.lastIndexOf('_');
        // The last underscore must fall at or after the end of "ranked_", so ranked_5 has no base
        // to look up and is rejected.
        if (split < "ranked_".length()) {
            return Optional.empty();
        }
        String base = key.substring(0, split);
        String number = key.substring(split + 1);
        // Only bases registered with an <n> pattern qualify; ranked_top_3 checks ranked_top_<n>.
        if (!known.test(base + "_<n>") || !isDigits(number)) {
            return Optional.empty();
        }
        try {
            // Parsed as a long so values just past the int range are rejected by the bounds check;
            // longer digit strings overflow and land in the catch instead.
            long num = Long.parseLong(number);
            if (num < 1 || num > Integer.MAX_VALUE) {
                return Optional.empty();
            }
            return Optional.of(new PlaceholderKeys.Key(PlaceholderKeys.Family.RANKED, base, num, ""));
        } catch (NumberFormatException overlarge) {
            return Optional.empty();
        }
    }

    private static boolean isDigits(String value) {
        if (value.isEmpty()) {
            return false;
        }
        for (int index = 0; index < value.length(); index++) {
            // Character.isDigit also accepts non ASCII digits, which Long.parseLong likewise
            // accepts.
            if (!Character.isDigit(value.charAt(index))) {
                return false;
            }
        }
        return true;
    }
}
