/*
 * Holds one player's result from a finished tournament run as an immutable record. The compact
 * constructor checks its values and throws IllegalArgumentException on the first bad one, so every
 * instance has passed these checks.
 */
package com.syvolor.jmanhunt.api.model;

import java.util.UUID;

/**
 * The outcome of one completed tournament run, consumed by
 * {@link com.syvolor.jmanhunt.api.event.TournamentRunEndEvent}.
 */
public record TournamentRunResult(
    int tournamentId, String tournamentName,
    boolean bestOfEnabled, int bestOf, boolean brackets, boolean roundRobin, boolean ranked,
    UUID playerId, String playerName, UUID partyId,
    Result result, int placement,
    int matchesPlayed, int matchesWon, int matchesLost, int byes,
    int seriesWon, int seriesLost, int score, int maxScore,
    Integer pooledGains, Integer lossApplied, Integer netChange,
    boolean leftEarly) {

  public enum Result {
    WIN, LOSE
  }

  /**
   * Checks run top to bottom and the first failure throws. partyId, pooledGains, lossApplied and
   * netChange are never checked, so they may be null.
   */
  public TournamentRunResult {
    if (tournamentName == null || tournamentName.isBlank()) {
      throw new IllegalArgumentException("tournamentName must not be blank");
    }
    if (playerId == null) {
      throw new IllegalArgumentException("playerId must not be null");
    }
    if (playerName == null || playerName.isBlank()) {
      throw new IllegalArgumentException("playerName must not be blank");
    }
    if (result == null) {
      throw new IllegalArgumentException("result must not be null");
    }
    // Placement starts at 1 for first place, so 0 or any negative value throws.
    if (placement < 1) {
      throw new IllegalArgumentException("placement must be at least 1");
    }
    // Only these eight counters are range-checked. For example, byes of -1 throws even when every
    // other counter is valid.
    if (matchesPlayed < 0 || matchesWon < 0 || matchesLost < 0 || byes < 0
        || seriesWon < 0 || seriesLost < 0 || score < 0 || maxScore < 0) {
      throw new IllegalArgumentException("run counters must not be negative");
    }
  }
}
