package com.syvolor.jmanhunt.config;

/**
 * One translation of the bounds phrases used in rule messages.
 * Placeholders are {@code {n}}, {@code {low}}/{@code {high}} and {@code {min}}/{@code {max}}.
 */
public record BoundsWords(
        String exactly,
        String between,
        String minusOneOrAtLeast,
        String range,
        String atLeast,
        String atMost,
        String any) {

    /** The built-in English wording. */
    public static BoundsWords english() {
        // Each phrase keeps the placeholder names listed above, so translations must use the same
        // braces to be filled in.
        return new BoundsWords(
                "exactly {n} characters",
                "between {low} and {high} characters",
                "-1 or at least {n}",
                "{min} to {max}",
                "at least {n}",
                "at most {n}",
                "any value");
    }

    /**
     * The allowed values of {@code descriptor} in these words: a text's length, or a number's
     * bounds ({@code max}, when not null, standing for an upper bound read from another setting).
     * Null for the other types.
     */
    public String phrase(SettingDescriptor descriptor, Double max) {
        if (!descriptor.lengthBound() && descriptor.type() != SettingType.INT && descriptor.type() != SettingType.FLOAT) {
            return null;
        }
        return span(number(descriptor.min()), number(max != null ? max : descriptor.max()), descriptor.lengthBound());
    }

    /**
     * Bounds given as text ({@code null} or {@code none} for an open side) in these words: a text
     * length when {@code length}, else a number's.
     */
    public String span(String min, String max, boolean length) {
        boolean low = min != null && !min.equals("none");
        boolean high = max != null && !max.equals("none");
        if (length) {
            return low && min.equals(max) ? exactly.replace("{n}", min)
                    : between.replace("{low}", low ? min : "0").replace("{high}", high ? max : "?");
        }
        if (low && high) return range.replace("{min}", min).replace("{max}", max);
        if (low) return atLeast.replace("{n}", min);
        return high ? atMost.replace("{n}", max) : any;
    }

    private static String number(Double value) {
        if (value == null) return null;
        return value == Math.rint(value) ? String.valueOf(value.longValue()) : String.valueOf(value);
    }
}
