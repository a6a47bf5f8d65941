package com.syvolor.jmanhunt.api.model;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.UUID;

import org.bukkit.Location;

/**
 * What one holder is currently tracking, as returned by
 * {@link com.syvolor.jmanhunt.api.service.CompassService#targetOf(UUID)}. A
 * read-only snapshot: address a tracked player by {@link #targetId()}.
 */
public record CompassTarget(
    UUID hunter,
    TargetKind kind,
    Optional<UUID> targetId,
    Optional<String> targetName,
    Optional<Location> location,
    OptionalDouble distanceMeters) {

  /** What the holder is tracking. */
  public enum TargetKind {
    /**
     * ApiCompassService only ever reports PLAYER. A hunter with no current target gets an empty
     * Optional there, not NONE.
     */
    PLAYER,
    LOCATION,
    NONE
  }
}
