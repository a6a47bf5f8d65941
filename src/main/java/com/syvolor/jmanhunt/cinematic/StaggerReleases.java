package com.syvolor.jmanhunt.cinematic;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;

/**
 * The stagger-release port: resolves the staggered cohort of a match, gives the location a
 * held player is staged at, and releases held players one by one.
 */
public interface StaggerReleases {

    /** A staggered cohort: the match, its lobby, and the players in release order. */
    record StaggerBatch(long matchId, int lobbyId, List<UUID> order) { }

    /**
     * Resolve the staggered cohort for a match. Empty when the match has none.
     */
    Optional<StaggerBatch> beginStaggered(long matchId);

    /**
     * The location a stagger-held player is staged at, or empty when the player is not held.
     */
    Optional<Location> stageArrival(long matchId, UUID player);

    /**
     * Release one held player of the match.
     */
    void releaseStaggered(long matchId, UUID player);
}
