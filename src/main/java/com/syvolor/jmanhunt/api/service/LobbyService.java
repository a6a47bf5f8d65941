package com.syvolor.jmanhunt.api.service;

import com.syvolor.jmanhunt.api.model.ManhuntLobby;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Read-only access to lobbies.
 */
public interface LobbyService {

  /** The ids of all currently registered lobbies (assigned by the plugin). */
  Set<Integer> lobbyIds();

  /**
   * The lobby with the given id.
   *
   * @param lobbyId the lobby's id
   * @return the lobby, or empty when no lobby with that id exists
   */
  Optional<ManhuntLobby> lobby(int lobbyId);

  /**
   * The member UUIDs of a lobby.
   *
   * @param lobbyId the lobby's id
   * @return the members, or empty when no lobby with that id exists
   */
  Set<UUID> members(int lobbyId);

  /**
   * The lobby a player currently belongs to.
   *
   * @param playerId the player's UUID
   * @return the player's lobby, or empty when they are not in a lobby
   */
  Optional<ManhuntLobby> lobbyOf(UUID playerId);
}
