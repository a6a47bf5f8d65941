package com.syvolor.jmanhunt.world.border;

/**
 * Shared timing rules for pseudo-border particles.
 */
public final class BorderParticles {

    private static final double TICKS_PER_SECOND = 20.0;

    private BorderParticles() {}

    /**
     * Interval pulse: the border is shown for one interval, hidden for the next. An interval of
     * zero (or less, or NaN) means always shown.
     *
     * @param tick            elapsed game ticks
     * @param intervalSeconds length of one on or off phase in seconds
     * @return whether the border is drawn at {@code tick}
     */
    public static boolean intervalVisible(long tick, double intervalSeconds) {
        // !(x > 0) also catches NaN, which a plain x <= 0 would let through.
        if (!(intervalSeconds > 0)) {
            return true;
        }
        // Rounded to whole ticks, at least 1. For 1.5 s this gives 30 ticks: shown for ticks 0-29,
        // hidden for 30-59.
        long phaseTicks = Math.max(1L, Math.round(intervalSeconds * TICKS_PER_SECOND));
        // floorDiv keeps negative ticks in the right phase, where / would round toward zero.
        return (Math.floorDiv(tick, phaseTicks) & 1L) == 0L;
    }
}
