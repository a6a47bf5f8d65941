package com.syvolor.jmanhunt.lobby.config;

import java.util.Set;
import java.util.logging.Logger;

/**
 * Shared clamping message and the ignored-override warning with dedup.
 * Pure (takes the logger, never owns one). The dedup set is owned by the caller.
 */
public final class OverrideClamps {

    private OverrideClamps() {}

    /**
     * The shared clamping warning: names the setting and how the value was replaced.
     * Call sites supply the setting, both values and the reason.
     */
    public static String clampMessage(String setting, String from, String to, String why) {
        // Example: ("radius", "500", "100", "above the maximum") gives "Clamped 'radius' from 500
        // to 100: above the maximum."
        return "Clamped '" + setting + "' from " + from + " to " + to + ": " + why + '.';
    }

    /**
     * Logs the per-lobby-override-disabled notice at most once per (lobbyId, path)
     * pair for the given {@code seen} set, which the caller owns.
     */
    public static void warnIgnored(Set<String> seen, Logger log, int lobbyId, String path) {
        // Set.add returns false for a key already seen, so each lobby and path pair logs once for
        // as long as the caller keeps the set.
        if (seen.add(lobbyId + ":" + path)) {
            log.warning("Ignoring lobby " + lobbyId + " override '" + path
                    + "'; per-lobby overrides are disabled in this edition.");
        }
    }
}
