package com.syvolor.jmanhunt.stats;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Supplies the ranked history of a finished match: whether it was ranked and
 * the per-player Elo delta. {@link #NONE} reports no history for any match.
 */
public interface RankedHistorySource {
    /**
     * Every match id yields an empty history, so capture treats the match as unranked.
     */
    RankedHistorySource NONE = matchId -> Optional.empty();

    Optional<RankedHistory> historyFor(long matchId);

    /**
     * A null map means ranked with no Elo deltas.
     */
    record RankedHistory(boolean ranked, Map<UUID, Integer> eloChange) {}
}
