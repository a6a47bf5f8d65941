package com.syvolor.jmanhunt.cinematic;

import java.util.Locale;

/**
 * Who a staggered spawn-in releases first; see {@link StaggerPlan#order}.
 */
public enum StaggerOrder {
    HUNTERS_FIRST,
    RUNNERS_FIRST,
    RANDOM;

    /**
     * The order named by {@code raw}, ignoring case and surrounding blanks; {@code fallback} for
     * null or an unknown name.
     */
    public static StaggerOrder parse(String raw, StaggerOrder fallback) {
        if (raw == null) {
            return fallback;
        }
        // For example, " runners_first " parses, but "runners-first" matches no name and yields
        // the fallback.
        String name = raw.strip().toUpperCase(Locale.ROOT);
        for (StaggerOrder order : values()) {
            if (order.name().equals(name)) {
                return order;
            }
        }
        return fallback;
    }
}
