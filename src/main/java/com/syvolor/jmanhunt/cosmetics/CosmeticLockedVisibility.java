package com.syvolor.jmanhunt.cosmetics;

import java.util.Locale;

/**
 * What the menu does with a cosmetic the viewer does not satisfy.
 */
public enum CosmeticLockedVisibility {

    /** Show locked and unavailable cosmetics exactly like normal cosmetics. */
    SHOW,
    /** Show the entry marked as locked. */
    SHOW_LOCKED,
    /** Leave the entry out of the menu. */
    HIDE;

    /**
     * Resolves the mode leniently so a stale or mistyped value degrades to showing locked items.
     *
     * @param raw the stored mode name
     * @return the mode, or SHOW when the name is unknown
     */
    public static CosmeticLockedVisibility parse(final String raw) {
        if (raw == null) return SHOW;
        try {
            // An empty or whitespace-only name also fails valueOf and falls through to SHOW, never
            // to an exception.
            return valueOf(raw.strip().toUpperCase(Locale.ROOT));
        } catch (final IllegalArgumentException unknown) {
            return SHOW;
        }
    }
}
