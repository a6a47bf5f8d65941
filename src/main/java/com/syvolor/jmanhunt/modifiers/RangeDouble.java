package com.syvolor.jmanhunt.modifiers;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A decimal <code>min-max</code> pair. Same shape as {@link RangeInt} but over doubles.
 * Parses both <code>min-max</code> and <code>min,max</code>.
 */
public record RangeDouble(double min, double max) {

    // Group 1 = low bound, group 2 = high bound. Separator: '-' or ','.
    private static final Pattern PAIR =
            Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*[-,]\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    /**
     * Strictly validating. Empty when not a pair, when a bound is not finite, or when min &gt; max.
     */
    public static Optional<RangeDouble> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Negative bounds work because each number takes its optional sign before the separator,
        // e.g. "-5--2" gives -5 and -2.
        Matcher m = PAIR.matcher(raw.trim());
        if (!m.matches()) {
            return Optional.empty();
        }
        try {
            // The pattern demands digits on both sides of the point, so "1." or ".5" do not match.
            double lo = Double.parseDouble(m.group(1));
            double hi = Double.parseDouble(m.group(2));
            // A very long digit run parses to Infinity rather than failing; reject it alongside min > max.
            if (!Double.isFinite(lo) || !Double.isFinite(hi) || lo > hi) {
                return Optional.empty();
            }
            return Optional.of(new RangeDouble(lo, hi));
        } catch (NumberFormatException overflow) {
            return Optional.empty();
        }
    }

    /** Inline rendering for status lines, e.g. {@code 50.0 to 300.0}. */
    public String pretty() {
        // Uses Double's default rendering, so very large or small bounds appear in exponent form.
        return min + " to " + max;
    }
}
