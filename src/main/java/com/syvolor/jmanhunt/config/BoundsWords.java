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
}
