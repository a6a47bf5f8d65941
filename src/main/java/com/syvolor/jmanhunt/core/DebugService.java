package com.syvolor.jmanhunt.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Who sees debug output, and at which {@link DebugLevel}: the state behind {@code /mh debug}.
 * Viewers are players by id; the state lives in memory and ends with the server.
 */
public final class DebugService {
  /** Concurrent because debug lines may be logged from asynchronous tasks. */
  private final Map<UUID, DebugLevel> levels = new ConcurrentHashMap<>();

  /** The viewer's level, or empty while debug output is off for them. */
  public Optional<DebugLevel> level(UUID viewer) {
    // A viewer never seen and one turned off both read as empty.
    return Optional.ofNullable(levels.get(viewer));
  }

  /** Sets the viewer's level; {@code null} turns debug output off for them. */
  public void setLevel(UUID viewer, DebugLevel level) {
    if (level == null) {
      levels.remove(viewer);
    } else {
      levels.put(viewer, level);
    }
  }

  /**
   * Turns debug output off for a viewer who has it, or on at {@link DebugLevel#INFO} for one who
   * has not.
   *
   * @return whether debug output is now on for the viewer
   */
  public boolean toggle(UUID viewer) {
    // remove returns the old level, so a viewer at VERBOSE is turned off too, not stepped down to
    // INFO.
    if (levels.remove(viewer) != null) {
      return false;
    }
    levels.put(viewer, DebugLevel.INFO);
    return true;
  }

  /** The viewers whose level includes a line logged at {@code line}. */
  public List<UUID> recipients(DebugLevel line) {
    // Copies into a new list. The concurrent map's forEach is weakly consistent, so a level
    // changed mid-walk may or may not be seen.
    List<UUID> out = new ArrayList<>();
    levels.forEach((viewer, level) -> {
      if (level.includes(line)) {
        out.add(viewer);
      }
    });
    return out;
  }
}
