package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.player.Role;

import java.util.Map;
import java.util.UUID;

/**
 * Folded per-player score totals together with the picked MVP and its role.
 */
public record ScoreFold(Map<UUID, Integer> scores, UUID mvpId, Role mvpRole) {
    public static ScoreFold empty() {
        return new ScoreFold(Map.of(), null, Role.NONE);
    }

    /**
     * Players without an entry score 0.
     */
    public int scoreOf(UUID playerId) { return scores.getOrDefault(playerId, 0); }
}
