package com.syvolor.jmanhunt.bootstrap;

import com.syvolor.jmanhunt.core.JManhuntPlaceholders;

import java.util.function.Supplier;

/**
 * Late-bound handle to a {@link JManhuntPlaceholders} set. Consumers read the current set
 * through {@code get()}, which returns null until one is set.
 */
public final class PlaceholderHolder implements Supplier<JManhuntPlaceholders> {
  /**
   * Volatile so a set from one thread is seen by readers on another without extra locking.
   */
  private volatile JManhuntPlaceholders placeholders;

  public void set(JManhuntPlaceholders placeholders) {
    this.placeholders = placeholders;
  }

  @Override
  public JManhuntPlaceholders get() {
    return placeholders;
  }
}
