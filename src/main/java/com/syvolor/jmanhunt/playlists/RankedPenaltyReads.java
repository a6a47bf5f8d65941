package com.syvolor.jmanhunt.playlists;

import java.util.OptionalLong;
import java.util.UUID;

/** Read side of the ranked penalty ledger. {@link #EMPTY} reports no penalties. */
public interface RankedPenaltyReads {

  /** The player's strike count. */
  int strikes(UUID playerId);

  /** Epoch ms when the cooldown lifts, or empty when there is none. */
  OptionalLong cooldownExpiryMillis(UUID playerId);

  /**
   * Shared stateless default reporting zero strikes and no cooldown for every player.
   */
  RankedPenaltyReads EMPTY =
      new RankedPenaltyReads() {
        @Override
        public int strikes(UUID playerId) {
          return 0;
        }

        @Override
        public OptionalLong cooldownExpiryMillis(UUID playerId) {
          return OptionalLong.empty();
        }
      };
}
