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
        Double min = descriptor.min();
        Double high = max != null ? max : descriptor.max();
        if (descriptor.lengthBound()) {
            return min != null && min.equals(high) ? exactly.replace("{n}", number(min))
                    : between.replace("{low}", number(min)).replace("{high}", number(high));
        }
        if (descriptor.type() != SettingType.INT && descriptor.type() != SettingType.FLOAT) return null;
        if (min != null && high != null) return range.replace("{min}", number(min)).replace("{max}", number(high));
        if (min != null) return atLeast.replace("{n}", number(min));
        return high != null ? atMost.replace("{n}", number(high)) : any;
    }

    private static String number(Double value) {
        if (value == null) return "?";
        return value == Math.rint(value) ? String.valueOf(value.longValue()) : String.valueOf(value);
    }
}
