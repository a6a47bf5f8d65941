package com.syvolor.jmanhunt.player;

import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which speedrunners are currently disconnected from their match, and since when. Shared by the
 * connection and combat listeners so both see the same state.
 */
public final class SpeedrunnerDisconnectTracker {

    /**
     * Keyed by player id and holding only the latest disconnect time, since a second
     * markDisconnected overwrites the first. ConcurrentHashMap rejects null keys, so a null player
     * id throws here rather than being stored.
     */
    private final Map<UUID, Long> disconnectedAt = new ConcurrentHashMap<>();

    /** Records that the speedrunner disconnected at {@code atMillis}. */
    public void markDisconnected(UUID playerId, long atMillis) {
        disconnectedAt.put(playerId, atMillis);
    }

    /** Clears the record, when the speedrunner is back or their match settled the quit. */
    public void clear(UUID playerId) {
        disconnectedAt.remove(playerId);
    }

    /** Whether the speedrunner is recorded as disconnected. */
    public boolean isDisconnected(UUID playerId) {
        return disconnectedAt.containsKey(playerId);
    }

    /** When the speedrunner disconnected, if they are recorded. */
    public OptionalLong disconnectedAt(UUID playerId) {
        // A missing record comes back as an empty OptionalLong, so a stored time of 0 can still be
        // told apart from no record.
        Long at = disconnectedAt.get(playerId);
        return at == null ? OptionalLong.empty() : OptionalLong.of(at);
    }
}
