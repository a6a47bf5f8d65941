package com.syvolor.jmanhunt.api.service;

import com.syvolor.jmanhunt.api.model.ManhuntMatch;
import com.syvolor.jmanhunt.api.model.StartResult;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Read-only access to running matches, plus lifecycle control: starting a
 * lobby's match and beginning or cancelling a match.
 *
 * <p>
 * {@code begin}/{@code cancel} act on a match addressed by its match id;
 * {@code start} acts on a lobby.
 */
public interface MatchService {

  /**
   * The match with the given id.
   *
   * @param matchId the match's id
   * @return the match, or empty when no live match with that id exists
   */
  Optional<ManhuntMatch> match(long matchId);

  /**
   * Every live match across all lobbies.
   *
   * @return the running matches (possibly empty)
   */
  List<ManhuntMatch> liveMatches();

  /**
   * The live match a player belongs to.
   *
   * @param playerId the player's UUID
   * @return the player's running match, or empty when they are not in one
   */
  Optional<ManhuntMatch> matchOf(UUID playerId);

  /**
   * Every live match owned by a lobby.
   *
   * @param lobbyId the lobby's id
   * @return the lobby's running matches (possibly empty)
   */
  List<ManhuntMatch> lobbyMatches(int lobbyId);

  /**
   * Starts the lobby's match. Refusals come back as the {@link StartResult}.
   *
   * @param lobbyId the lobby to start
   * @return the outcome of the start attempt
   */
  StartResult start(int lobbyId);

  /**
   * Begins a match.
   *
   * @param matchId the match's id
   * @return whether the match was begun
   */
  boolean begin(long matchId);

  /**
   * Cancels a match.
   *
   * @param matchId the match's id
   * @return whether the match was cancelled
   */
  boolean cancel(long matchId);
}
