package com.syvolor.jmanhunt.api.service;

/**
 * Render ordering for the active-queue action-bar items.
 *
 * <p>
 * Bounds for custom item priorities and the priorities of jManhunt's built-in
 * items.
 */
public final class QueueActionbarPriorities {

  /** Lowest priority an external action-bar item may use. */
  public static final int MIN_PRIORITY = 0;

  /** Highest priority an external action-bar item may use. */
  public static final int MAX_PRIORITY = 10_000;

  /** jManhunt's rendered queue-status root. */
  public static final int ROOT = 0;

  /** jManhunt's compact ranked match status. */
  public static final int MATCH = 1_000;

  /** jManhunt's exit hint. */
  public static final int EXIT_HINT = 9_000;

  /**
   * Holds constants only and cannot be instantiated. ROOT equals MIN_PRIORITY (0) and EXIT_HINT
   * (9_000) is below MAX_PRIORITY, so the built-in items sit inside the external range.
   */
  private QueueActionbarPriorities() {}
}
