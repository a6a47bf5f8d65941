package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.player.PlayerStateStore;

import java.util.Optional;

import org.bukkit.entity.Player;

// Live-state checks for running matches. catchupLive is what a queued runDelayed entry re-checks
// before it fires for a player, and otherMatchesRunning tells whether any match besides a given one
// is still live.
final class MatchLiveness {
    private final MatchQuery queries;
    private final PlayerStateStore states;

    MatchLiveness(MatchQuery queries, PlayerStateStore states) {
        this.queries = queries;
        this.states = states;
    }

    // The catch-up check: the match is live (active and not ending) and the player is a participant
    // still active in it.
    boolean catchupLive(long matchId, Player player) {
        // A match that has already been removed counts as not live, so queued runs for it do
        // nothing.
        Optional<GameInstance> found = queries.instance(matchId);
        if (found.isEmpty()) {
            return false;
        }
        GameInstance instance = found.get();
        // All four checks must hold. Ending is tested separately from active, so a match that is
        // still active but winding down stops catch-up dispatches.
        return instance.active() && !instance.ending()
                && instance.isActive(player.getUniqueId())
                && states.role(player).isParticipant();
    }

    // Whether any live match other than the given one is running.
    boolean otherMatchesRunning(long exceptMatchId) {
        // An empty live list, or one that holds only exceptMatchId, gives false.
        return queries.liveInstances().stream()
                .anyMatch(i -> i.matchId() != exceptMatchId);
    }
}
