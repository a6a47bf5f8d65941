package com.syvolor.jmanhunt.world.cell;

/**
 * When the fetch-ahead timing knob fires Chunky preloading.
 */
public enum ChunkyFetchTiming {

    /** Fetch the buffered cell once it is buffered (default). */
    ON_BUFFER,

    /** Fetch the match cell at match start. */
    ON_MATCH_START;

    /**
     * Parses the configured timing; null or unknown values keep the
     * default.
     *
     * @param raw configured value
     * @return the timing
     */
    public static ChunkyFetchTiming parse(final String raw) {
        if (raw == null) {
            return ON_BUFFER;
        }
        for (final ChunkyFetchTiming timing : values()) {
            // Matching strips surrounding whitespace and ignores case, so " on_match_start " picks
            // match-start timing; anything unmatched falls through to the default.
            if (timing.name().equalsIgnoreCase(raw.strip())) {
                return timing;
            }
        }
        return ON_BUFFER;
    }
}
