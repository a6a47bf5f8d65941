package com.syvolor.jmanhunt.message;

/**
 * Picks the singular or plural form of a word for a count.
 */
public final class Plurals {

    private Plurals() {}

    /** {@code one} for a count of exactly 1 (or -1), {@code many} for every other count. */
    public static String pick(long count, String one, String many) {
        // Compares the absolute value, so -1 also takes the singular and 0 takes the plural.
        return Math.abs(count) == 1 ? one : many;
    }
}
