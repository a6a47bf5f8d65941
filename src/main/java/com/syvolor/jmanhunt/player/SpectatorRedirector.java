package com.syvolor.jmanhunt.player;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Picks where a spectator goes when their watched match ends: the next valid match in their
 * tournament, else a fallback. Pure of Bukkit and match state; the reads it needs come
 * through {@link RedirectReads}.
 */
public final class SpectatorRedirector {

    private SpectatorRedirector() {}

    /** The reads the redirect needs, so the picker can be tested without a match store. */
    public interface RedirectReads {
        /** The tournament this spectator watches, or empty. */
        Optional<Integer> tournamentOf(UUID spectatorId);
        /** The tournament's matches for the picker to check in order, or null. */
        List<Long> orderedTournamentMatches(int tournamentId, int fromSlot);
    }

    /**
     * The redirect target: the first match of the spectator's tournament that passes
     * {@code valid}, else the {@code fallback}'s result, else empty. A failing read falls
     * through to the fallback, and a null or throwing fallback yields empty. Pure.
     */
    public static Optional<Long> pickNext(UUID spectatorId, int fromSlot, RedirectReads reads,
                                          Predicate<Long> valid,
                                          Supplier<Optional<Long>> fallback) {
        // Without reads or an id the tournament step is skipped and only the fallback is tried.
        if (reads != null && spectatorId != null) {
            try {
                Optional<Integer> tournament = reads.tournamentOf(spectatorId);
                if (tournament.isPresent()) {
                    var matches = reads.orderedTournamentMatches(tournament.get(), fromSlot);
                    if (matches != null) {
                        for (Long matchId : matches) {
                            // Null ids and a null predicate are skipped, so with no predicate no
                            // tournament match is chosen.
                            if (matchId != null && valid != null && valid.test(matchId)) {
                                return Optional.of(matchId);
                            }
                        }
                    }
                }
            } catch (RuntimeException gone) {
                // A failed read falls through to the fallback.
            }
        }
        if (fallback == null) {
            return Optional.empty();
        }
        try {
            Optional<Long> next = fallback.get();
            // A null Optional from the fallback is turned into empty so callers never see null.
            return next == null ? Optional.empty() : next;
        } catch (RuntimeException bad) {
            // A throwing fallback counts as no target.
            return Optional.empty();
        }
    }

}
