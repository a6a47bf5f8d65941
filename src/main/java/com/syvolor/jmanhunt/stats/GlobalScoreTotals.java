/*
 * Immutable network-wide sums of score and MVP counts split by role. empty() gives the all-zero
 * value.
 */
package com.syvolor.jmanhunt.stats;

/** Network-wide score sums. */
public record GlobalScoreTotals(
        long totalScore,
        long hunterScore,
        long runnerScore,
        int mvps,
        int hunterMvps,
        int runnerMvps
) {

    public static GlobalScoreTotals empty() {
        return new GlobalScoreTotals(0L, 0L, 0L, 0, 0, 0);
    }
}
