package com.syvolor.jmanhunt.stats;

/** Server-wide history values behind the {@code global_} placeholders. */
public final class HistoryPlaceholders {

    /**
     * Only a holder for the Totals record, so it is never instantiated.
     */
    private HistoryPlaceholders() {
    }

    /**
     * Lifetime sums over completed matches. {@code matches} counts participations (one per player
     * per match), damage is in hearts and playtime in milliseconds.
     */
    public record Totals(
            long matches,
            long kills,
            long hunterKills,
            long speedrunnerKills,
            long hunterWins,
            long speedrunnerWins,
            long deaths,
            long hunterDeaths,
            long runnerDeaths,
            double damage,
            long playtimeMillis) {

        /** All sums zero, for when nothing has been recorded. */
        public static Totals empty() {
            // Matches the zeros the lifetime queries return through COALESCE on an empty database,
            // so callers see the same shape either way.
            return new Totals(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0.0D, 0L);
        }
    }
}
