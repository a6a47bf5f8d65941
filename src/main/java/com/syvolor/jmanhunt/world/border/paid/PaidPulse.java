package com.syvolor.jmanhunt.world.border.paid;

/**
 * Sine-wave pulse for border and sphere particles (premium visuals): a plane wave travels across
 * the points in a configured direction, and a point is drawn while the wave is on its crest half.
 */
public final class PaidPulse {

    private static final double TICKS_PER_SECOND = 20.0;

    private static final double TWO_PI = 2.0 * Math.PI;

    private PaidPulse() {}

    /**
     * Spatial phase of a point: its offset projected on the travel direction, in radians per wave
     * length.
     *
     * @param dx             first offset from the anchor
     * @param dy             second offset from the anchor
     * @param directionAngle travel direction in degrees
     * @param waveLength     spatial period in blocks; zero or less (or NaN) gives a flat phase
     * @return the phase in radians
     */
    public static double wavePhase(double dx, double dy, double directionAngle, double waveLength) {
        // Written as a negated greater-than so NaN also lands here; a plain waveLength <= 0 test
        // would let NaN reach the division.
        if (!(waveLength > 0)) {
            return 0.0;
        }
        double angle = Math.toRadians(directionAngle);
        // Projection on the unit travel vector: at 0 degrees only dx counts, at 90 only dy.
        double along = dx * Math.cos(angle) + dy * Math.sin(angle);
        return TWO_PI * along / waveLength;
    }

    /**
     * Whether a point with the given spatial phase is drawn at {@code tick}: the wave moves by
     * {@code speedHz} periods per second, and the point shows while the sine is not negative.
     *
     * @param phase   spatial phase from {@link #wavePhase}
     * @param speedHz temporal frequency in Hz
     * @param tick    elapsed game ticks
     * @return whether the point is drawn
     */
    public static boolean waveVisible(double phase, double speedHz, long tick) {
        double seconds = tick / TICKS_PER_SECOND;
        double speed = Double.isFinite(speedHz) ? speedHz : 0.0;
        // A non-finite speed freezes the wave. At 1 Hz, tick 20 is one full period and repeats the
        // tick-0 pattern.
        return Math.sin(phase - TWO_PI * speed * seconds) >= 0.0;
    }
}
