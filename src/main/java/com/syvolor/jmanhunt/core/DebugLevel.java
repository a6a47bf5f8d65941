package com.syvolor.jmanhunt.core;

/**
 * How much debug output a viewer asked for, least first. A viewer at a level also receives every
 * line of the levels before it.
 */
public enum DebugLevel {
  /** Milestones: preparing a match, starting or skipping a preload. */
  INFO,
  /** Everything, including the per-step detail. */
  VERBOSE;

  /** Whether a viewer at this level receives a line logged at {@code line}. */
  public boolean includes(DebugLevel line) {
    // Relies on declaration order: VERBOSE (ordinal 1) includes INFO (0), not the reverse. A new
    // level must be placed by how much it shows.
    return line.ordinal() <= ordinal();
  }
}
