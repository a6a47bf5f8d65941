package com.syvolor.jmanhunt.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-match cooldowns, keyed by text: when each key may next be used.
 */
public final class TagCooldownStore {

    private final Map<Long, Map<String, Long>> readyAt = new HashMap<>();

    /**
     * Use {@code key} at {@code nowMillis}: true, starting a cooldown of {@code cooldownMillis},
     * when it is not cooling down; false, changing nothing, while it is.
     */
    public boolean tryUse(long matchId, String key, long nowMillis, long cooldownMillis) {
        // A match's map is created on first use and lives until clearMatch.
        Map<String, Long> match = readyAt.computeIfAbsent(matchId, id -> new HashMap<>());
        Long until = match.get(key);
        // The key is usable again at exactly its ready time.
        if (until != null && nowMillis < until) {
            return false;
        }
        // A negative cooldown counts as 0, so the key is ready again at once.
        match.put(key, nowMillis + Math.max(0, cooldownMillis));
        return true;
    }

    /** Drop a match's cooldowns. */
    public void clearMatch(long matchId) {
        readyAt.remove(matchId);
    }
}
