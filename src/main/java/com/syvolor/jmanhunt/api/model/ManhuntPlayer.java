package com.syvolor.jmanhunt.api.model;

import com.syvolor.jmanhunt.api.Role;

import java.util.OptionalLong;
import java.util.UUID;

/**
 * The per-match view of a player: role, lives, score, kills and deaths.
 */
public interface ManhuntPlayer {

  /** The player's UUID. */
  UUID uuid();

  /** The player's last-known name. */
  String name();

  /** The player's current role. */
  Role role();

  /** The match the player is in, or empty when they are not in a match. */
  OptionalLong matchId();

  /** Whether the player is alive in their match. */
  boolean alive();

  /** Lives remaining in their match, or {@code -1} for unlimited lives. */
  int livesLeft();

  /** The current in-match score. */
  int score();

  /** Kills in their match. */
  int kills();

  /** Deaths in their match. */
  int deaths();
}
