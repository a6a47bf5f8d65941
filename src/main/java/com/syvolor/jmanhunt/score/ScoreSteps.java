package com.syvolor.jmanhunt.score;

/** Shared rounding + cap math for the score scorers. */
final class ScoreSteps {

    private ScoreSteps() {
    }

    /** Whole rate steps while remainder covers one full unit (rounds down). */
    static int steps(double remainder, double per) {
        if (per <= 0 || remainder < per) return 0;
        return (int) (remainder / per);
    }

    static int steps(int remainder, int per) {
        if (per <= 0 || remainder < per) return 0;
        return remainder / per;
    }

    /**
     * Clamps one award to the remaining headroom under the matching max,
     * returning 0 once the category is capped.
     */
    static int capped(int paid, int max, int points) {
        // Zero and negative awards pass through uncapped, so penalties are never clamped.
        if (points <= 0) return points;
        // Example: paid 120, max 125, points 10 gives 5; paid over max gives 0.
        return Math.min(points, Math.max(0, max - paid));
    }
}
