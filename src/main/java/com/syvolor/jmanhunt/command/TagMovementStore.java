package com.syvolor.jmanhunt.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-match memory for the movement tags — the last reported position of each
 * tracked key.
 *
 * <p>Each report answers whether its subject moved since the previous report;
 * the current position is always stored as the new baseline.
 */
public final class TagMovementStore {
    /** One tracked entity's last reported position. */
    private record Spot(double x, double y, double z, String world) {
    }

    private final Map<Long, Map<String, Spot>> spots = new HashMap<>();

    /**
     * Report {@code key}'s position and answer whether it moved since its last
     * report (false on the first
     * one). Always stores the new spot, so consecutive calls compare against the
     * previous report only.
     */
    public boolean checkMoved(long matchId, String key, double x, double y, double z, String world) {
        // Spots are kept per match, so the same key in two matches does not collide.
        Map<String, Spot> match = spots.computeIfAbsent(matchId, id -> new HashMap<>());
        Spot before = match.get(key);
        // The new spot is stored before comparing, so every call becomes the baseline for the
        // next, including the first.
        match.put(key, new Spot(x, y, z, world));
        if (before == null) {
            return false;
        }
        // Comparison is exact on doubles, so any tiny shift counts as moved, as does a change of
        // world.
        return before.x() != x || before.y() != y || before.z() != z || !before.world().equals(world);
    }

    /** Drop a match's tracked spots. */
    public void clearMatch(long matchId) {
        // Without this, a finished match's spots stay in memory for as long as the store lives.
        spots.remove(matchId);
    }
}
