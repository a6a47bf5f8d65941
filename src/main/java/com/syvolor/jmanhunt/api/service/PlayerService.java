package com.syvolor.jmanhunt.api.service;

import com.syvolor.jmanhunt.api.Role;
import com.syvolor.jmanhunt.api.model.ManhuntPlayer;

import java.util.Optional;
import java.util.UUID;

/**
 * Read-only access to players known to jManhunt.
 */
public interface PlayerService {

  /**
   * The per-match view of a player.
   *
   * @param playerId the player's UUID
   * @return the player, or empty when {@code playerId} is unknown to jManhunt
   */
  Optional<ManhuntPlayer> player(UUID playerId);

  /**
   * The player's current manhunt role.
   *
   * @param playerId the player's UUID
   * @return the player's role
   */
  Role roleOf(UUID playerId);

  /**
   * Whether the player is a participant.
   *
   * @param playerId the player's UUID
   * @return {@code true} when the player is a participant
   */
  boolean isParticipant(UUID playerId);
}
