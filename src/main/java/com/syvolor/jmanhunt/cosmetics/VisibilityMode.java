package com.syvolor.jmanhunt.cosmetics;

import java.util.Locale;
import java.util.Optional;

/**
 * Who sees a player's in-match cosmetics: everyone, the player's team, or the player alone.
 */
public enum VisibilityMode {
    ALL,
    TEAM,
    SELF;

    /**
     * The mode named exactly by {@code raw}, ignoring case and surrounding blanks; empty for null or
     * any other word.
     */
    public static Optional<VisibilityMode> parseStrict(String raw) {
        if (raw == null) return Optional.empty();
        // Locale.ROOT makes the case folding the same whatever the server's default locale is.
        String name = raw.strip().toUpperCase(Locale.ROOT);
        for (VisibilityMode mode : values()) {
            // Only an exact constant name matches, so abbreviations and other words give empty
            // rather than a guess.
            if (mode.name().equals(name)) return Optional.of(mode);
        }
        return Optional.empty();
    }
}
