package com.syvolor.jmanhunt.lobby.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drops stale per-modifier entries from the default/global modifier state
 * ({@code global.modifiers}) for modifiers no longer known.
 * Pure data over the {@link LobbyConfig} model; the caller supplies the live
 * modifier ids and handles saving.
 */
public final class GlobalStatePrune {

    private GlobalStatePrune() {}

    /**
     * Removes every entry in {@code lobbies.getGlobal().getModifiers()} whose modifier id is
     * NOT in {@code knownIds}. A missing map is treated as empty, as is a null {@code knownIds}.
     *
     * @param lobbies  the global/override state (mutated in place)
     * @param knownIds the live modifier ids
     * @return the removed ids (empty if nothing stale)
     */
    public static List<String> pruneStaleEnabledEntries(LobbyConfig lobbies, Set<String> knownIds) {
        List<String> pruned = new ArrayList<>();
        // A null config or a missing global block both give an empty result and no changes.
        if (lobbies == null || lobbies.getGlobal() == null) {
            return pruned;
        }
        Map<String, Boolean> enabled = lobbies.getGlobal().getModifiers();
        if (enabled == null || enabled.isEmpty()) {
            return pruned;
        }
        // A null knownIds is treated as empty, so every entry counts as stale and is removed.
        Set<String> known = knownIds == null ? Set.of() : knownIds;
        // Snapshot keys: removing from the backing map while walking a copy of the
        // key set avoids ConcurrentModificationException.
        for (String id : List.copyOf(enabled.keySet())) {
            if (!known.contains(id)) {
                // The caller is left to save; this only mutates the map and reports the ids, in
                // key order.
                enabled.remove(id);
                pruned.add(id);
            }
        }
        return pruned;
    }
}
