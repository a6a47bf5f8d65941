package com.syvolor.jmanhunt.modifiers;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A whole-unit <code>min-max</code> pair. Parses {@code 16-24} (or {@code 16,24})
 * into a min/max; inclusive on both ends.
 */
public record RangeInt(long min, long max) {

    // Group 1 = low bound, group 2 = high bound. Separator: '-' or ','.
    private static final Pattern PAIR =
            Pattern.compile("\\s*(-?\\d+)\\s*[-,]\\s*(-?\\d+)\\s*");

    /**
     * Strictly validating: empty when the string isn't a pair, a value is out of long range,
     * or min &gt; max.
     */
    public static Optional<RangeInt> parse(String raw) {
        // Rejects descending pairs; "24-16" is empty here but parsePair gives {24, 16}.
        Optional<long[]> pair = pairCells(raw);
        if (pair.isEmpty()) return Optional.empty();
        long[] cells = pair.get();
        return cells[0] <= cells[1]
                ? Optional.of(new RangeInt(cells[0], cells[1]))
                : Optional.empty();
    }

    /**
     * The parsed pair {@code {lo, hi}} WITHOUT the ascending requirement.
     * Empty on a non-pair or a value out of long range.
     */
    public static Optional<long[]> parsePair(String raw) {
        return pairCells(raw);
    }

    /** The shared pair form for {@link #parse} and {@link #parsePair}. */
    private static Optional<long[]> pairCells(String raw) {
        if (raw == null) return Optional.empty();
        Matcher m = PAIR.matcher(raw.trim());
        if (!m.matches()) return Optional.empty();
        try {
            // A digit run beyond long range throws and yields empty rather than wrapping.
            return Optional.of(new long[] {Long.parseLong(m.group(1)), Long.parseLong(m.group(2))});
        } catch (NumberFormatException overflow) {
            return Optional.empty();
        }
    }

    /** Inline rendering for status lines, e.g. {@code 16 to 24}. */
    public String pretty() {
        return min + " to " + max;
    }
}
