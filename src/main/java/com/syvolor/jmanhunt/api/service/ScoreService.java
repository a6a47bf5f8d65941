package com.syvolor.jmanhunt.api.service;

import com.syvolor.jmanhunt.api.model.MatchScore;
import com.syvolor.jmanhunt.api.model.MvpInfo;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

/**
 * Access to match scores and MVP.
 */
public interface ScoreService {

  /**
   * A player's current score in the given match.
   *
   * @param matchId the match's id
   * @param playerId the player's UUID
   * @return the score, or empty when there is no score entry for that player
   */
  OptionalInt scoreOf(long matchId, UUID playerId);

  /**
   * Every scored player in the given match.
   *
   * @param matchId the match's id
   * @return the tallies (possibly empty)
   */
  List<MatchScore> scores(long matchId);

  /**
   * The current live MVP with their score.
   *
   * @param matchId the match's id
   * @return the leader, or empty when there is none
   */
  Optional<MvpInfo> liveMvp(long matchId);

  /**
   * Applies a match-score delta to a player.
   *
   * @param matchId the match's id
   * @param playerId the player's UUID
   * @param delta the score delta
   * @return {@code true} when the delta was applied
   */
  boolean adjustScore(long matchId, UUID playerId, int delta);
}
