/*
 * Static range checks for loaded config values, each following one pattern: return the value if it
 * meets the rule, otherwise pass warn a message of the form "key must be ..., fell back to X" and
 * return the fallback. warn is called only on rejection, and the fallback itself is never checked.
 * The private constructor keeps the class from being instantiated.
 */
package com.syvolor.jmanhunt.score.config;

import java.util.function.Consumer;

/** Shared range checks for config values on load. */
public final class ScoreValidation {

    private ScoreValidation() {
    }

    public static int nonNegativeInt(int value, int fallback, String key, Consumer<String> warn) {
        if (value >= 0) {
            return value;
        }
        warn.accept(key + " must be >= 0, fell back to " + fallback);
        return fallback;
    }

    /**
     * Zero is rejected here, unlike nonNegativeInt, so a value of 0 with fallback 20 returns 20
     * and warns.
     */
    public static int positiveInt(int value, int fallback, String key, Consumer<String> warn) {
        if (value > 0) {
            return value;
        }
        warn.accept(key + " must be > 0, fell back to " + fallback);
        return fallback;
    }

    public static long nonNegativeLong(long value, long fallback, String key, Consumer<String> warn) {
        if (value >= 0L) {
            return value;
        }
        warn.accept(key + " must be >= 0, fell back to " + fallback);
        return fallback;
    }

    public static long positiveLong(long value, long fallback, String key, Consumer<String> warn) {
        if (value > 0L) {
            return value;
        }
        warn.accept(key + " must be > 0, fell back to " + fallback);
        return fallback;
    }

    /**
     * isFinite rejects NaN and both infinities. On its own, value >= 0 would let positive infinity
     * through.
     */
    public static double nonNegativeDouble(double value, double fallback, String key, Consumer<String> warn) {
        if (Double.isFinite(value) && value >= 0D) {
            return value;
        }
        warn.accept(key + " must be finite and >= 0, fell back to " + fallback);
        return fallback;
    }

    public static double positiveDouble(double value, double fallback, String key, Consumer<String> warn) {
        if (Double.isFinite(value) && value > 0D) {
            return value;
        }
        warn.accept(key + " must be finite and > 0, fell back to " + fallback);
        return fallback;
    }

    /**
     * Both bounds are inclusive, and the doubles print with a decimal part. Example: min 0, max 1,
     * value 1.5 warns "must be within [0.0, 1.0]" and returns the fallback.
     */
    public static double rangeDouble(double value, double min, double max, double fallback, String key,
                                     Consumer<String> warn) {
        if (Double.isFinite(value) && value >= min && value <= max) {
            return value;
        }
        warn.accept(key + " must be within [" + min + ", " + max + "], fell back to " + fallback);
        return fallback;
    }

    /**
     * Inclusive on both ends, so with min 1 and max 10, both 1 and 10 pass. If min is greater than
     * max, every value falls back.
     */
    public static int rangeInt(int value, int min, int max, int fallback, String key, Consumer<String> warn) {
        if (value >= min && value <= max) {
            return value;
        }
        warn.accept(key + " must be within [" + min + ", " + max + "], fell back to " + fallback);
        return fallback;
    }
}
