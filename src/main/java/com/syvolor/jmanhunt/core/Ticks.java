package com.syvolor.jmanhunt.core;

/**
 * Converts durations measured in seconds into server ticks (20 per second).
 */
public final class Ticks {
  private Ticks() {}

  /** Round a seconds duration to ticks, never returning less than one tick. */
  public static long secondsToTicks(double seconds) {
    // Half a tick rounds up: 0.025 s gives 0.5, which rounds to 1 tick, and 1.5 s gives 30. Zero,
    // negative and tiny values all clamp to 1 tick.
    return Math.max(1L, Math.round(seconds * 20.0));
  }
}
