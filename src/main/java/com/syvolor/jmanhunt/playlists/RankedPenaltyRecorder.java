package com.syvolor.jmanhunt.playlists;

import java.util.Optional;
import java.util.UUID;

/** Records a ranked penalty strike for a player. {@link #NONE} records nothing. */
public interface RankedPenaltyRecorder {

  /**
   * The cooldown end time, given in epoch milliseconds.
   */
  record Outcome(int strikes, long cooldownUntilMillis) {}

  /** Record a strike and return the outcome, or empty when nothing was recorded. */
  Optional<Outcome> record(UUID playerId);

  /**
   * Never records; callers must handle empty as no strike.
   */
  RankedPenaltyRecorder NONE = playerId -> Optional.empty();
}
