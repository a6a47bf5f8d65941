package com.syvolor.jmanhunt.command;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Per-match memory for the flag tags: text values under a kind and a name. Names are read through
 * the validator's {@link com.syvolor.jmhvalidator.core.script.FlagStore#parseName}.
 */
public final class FlagStore {

    /**
     * Values are kept in memory per match id, in a map created on the first set. They stay there
     * until clearMatch drops them.
     */
    private final Map<Long, Map<String, String>> flags = new HashMap<>();

    /** The stored value, or empty when it was never set in the match. */
    public Optional<String> get(long matchId, String kind, String name) {
        Map<String, String> match = flags.get(matchId);
        // A match with no stored values and a name that was never set both read as empty.
        return match == null ? Optional.empty() : Optional.ofNullable(match.get(key(kind, name)));
    }

    /** Store a value, replacing the previous one. */
    public void set(long matchId, String kind, String name, String value) {
        flags.computeIfAbsent(matchId, id -> new HashMap<>()).put(key(kind, name), value);
    }

    /** Drop a match's values. */
    public void clearMatch(long matchId) {
        flags.remove(matchId);
    }

    private static String key(String kind, String name) {
        // The kind and name are joined with a colon. For example, kind "g" and name "x" are stored
        // under "g:x".
        return kind + ":" + name;
    }
}
