package com.syvolor.jmanhunt.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The composition root's service table: each service is registered once under the type its
 * users ask for, and looked up by that type.
 */
public final class ServiceRegistry {
  /**
   * A plain map is enough: every read and write goes through a synchronized method, since require
   * reaches the map only through find.
   */
  private final Map<Class<?>, Object> services = new LinkedHashMap<>();

  /**
   * Registers {@code service} under {@code type}. A type is registered once; a second
   * registration is a wiring fault and fails.
   */
  public synchronized <T> void register(Class<T> type, T service) {
    if (service == null) {
      throw new IllegalArgumentException("Cannot register null for " + type.getName());
    }
    // putIfAbsent keeps the first service in place, so a rejected second registration leaves the
    // table unchanged.
    if (services.putIfAbsent(type, service) != null) {
      throw new IllegalStateException(type.getName() + " is already registered");
    }
  }

  /** The service registered under {@code type}; fails when it has not been registered (yet). */
  public <T> T require(Class<T> type) {
    return find(type).orElseThrow(
        () -> new IllegalStateException(type.getName() + " is not registered"));
  }

  /** The service registered under {@code type}, or empty while it is absent. */
  public synchronized <T> Optional<T> find(Class<T> type) {
    // register only stores values of type T, so the cast cannot fail; a missing key yields null,
    // which becomes empty.
    return Optional.ofNullable(type.cast(services.get(type)));
  }
}
