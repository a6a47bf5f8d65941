/*
 * Keeps the latest CompassStatus for each holder id in a concurrent map. put replaces any earlier
 * status for the same holder, and clear drops it.
 */
package com.syvolor.jmanhunt.compass;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** Thread-safe store of the latest compass status per holder. */
final class CompassStatusStore {

    private final ConcurrentMap<UUID, CompassStatus> statuses = new ConcurrentHashMap<>();

    /**
     * A null holder returns empty before the map is touched, since ConcurrentHashMap rejects null
     * keys.
     */
    Optional<CompassStatus> statusOf(UUID holder) {
        if (holder == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(statuses.get(holder));
    }

    void put(CompassStatus status) {
        // A status without a holder id has no key, so it is dropped silently.
        if (status == null || status.holderId() == null) {
            return;
        }
        statuses.put(status.holderId(), status);
    }

    void clear(UUID holder) {
        if (holder != null) {
            statuses.remove(holder);
        }
    }
}
