package com.syvolor.jmanhunt.api.service;

import com.syvolor.jmanhunt.api.model.CompassTarget;

import java.util.Optional;
import java.util.UUID;

/**
 * Read-only access to the compass target a hunter is currently tracking. Targets
 * are represented by a stable player id.
 */
public interface CompassService {

  /**
   * What the given hunter is currently tracking.
   *
   * @param hunterId the hunter's UUID
   * @return the current {@link CompassTarget}, or {@link Optional#empty()} when
   *         the hunter has no current target
   */
  Optional<CompassTarget> targetOf(UUID hunterId);
}
