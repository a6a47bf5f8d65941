package com.syvolor.jmanhunt.world.border;

/**
 * How border and sphere particles pulse: every point blinking together, or a sine wave sweeping
 * across the surface.
 */
public enum PulseMode {

    /** All points blink on and off together. */
    INTERVAL,

    /** A wave sweeps across the points (premium visuals). */
    SINE_WAVE;

    /**
     * Parses a configured mode; unknown or blank values fall back to {@link #INTERVAL}.
     *
     * @param raw configured value
     * @return the mode
     */
    public static PulseMode parse(String raw) {
        // Only SINE_WAVE, in any case and with surrounding spaces trimmed, selects the wave; null,
        // blank and misspelt values all land on INTERVAL.
        if (raw != null && raw.trim().equalsIgnoreCase("SINE_WAVE")) {
            return SINE_WAVE;
        }
        return INTERVAL;
    }
}
