package com.syvolor.jmanhunt.world.cell;

/**
 * The cell layout toggle: spiral grid vs scattered.
 */
public enum CellLayout {

    /** Square-spiral grid mapping (the default form). */
    SPIRAL,

    /** Per-index scattered mapping. */
    SCATTER;

    /**
     * Parses a configured layout name; unknown or blank values stay on
     * spiral.
     *
     * @param raw configured value
     * @return the layout
     */
    public static CellLayout parse(final String raw) {
        // Only a trimmed, case-insensitive "SCATTER" selects scatter; null, blank, misspelt and
        // any other name all fall back to spiral.
        if (raw == null || !raw.trim().equalsIgnoreCase("SCATTER")) {
            return SPIRAL;
        }
        return SCATTER;
    }
}
