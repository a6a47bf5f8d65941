package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.ScoreFacts;
import com.syvolor.jmanhunt.score.ScoreService;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Keeps the score service's roster snapshot current.
 */
public final class ScoreRoster {

    private ScoreRoster() {}

    /**
     * Counts the online players by role — active hunters, active speedrunners,
     * and watching players — and publishes the counts to the score service.
     */
    public static void snapshot(List<Player> onlineAssigned, PlayerStateStore states,
                                GameInstance instance, ScoreService scores) {
        // Each player counts at most once, in the first bucket that matches. An inactive hunter or
        // speedrunner counts as a spectator only if its role also reports watching.
        int hunters = 0;
        int runners = 0;
        int spectators = 0;
        for (Player player : onlineAssigned) {
            Role role = states.role(player);
            if (role == Role.HUNTER && instance.isActive(player.getUniqueId())) {
                hunters++;
            } else if (role == Role.SPEEDRUNNER && instance.isActive(player.getUniqueId())) {
                runners++;
            } else if (role.isWatching()) {
                spectators++;
            }
        }
        scores.noteRoster(instance.matchId(), hunters, runners, spectators);
    }

    /**
     * A participant's join: refreshes the roster snapshot and, once the match
     * has begun, records a {@code JOIN} flow. Non-participant roles are
     * ignored.
     */
    public static void noteJoin(List<Player> onlineAssigned, GameInstance instance,
                                Player player, Role role, PlayerStateStore states, ScoreService scores) {
        if (!role.isParticipant()) {
            return;
        }
        // The snapshot runs before the flow is recorded, so the roster already includes the
        // joining player.
        snapshot(onlineAssigned, states, instance, scores);
        // Joins before the match begins update the counts but leave no flow record.
        if (instance.begun()) {
            scores.recordFlow(new ScoreFacts.FlowFacts(instance.matchId(), ScoreFacts.FlowKind.JOIN,
                    player.getUniqueId(), player.getName(), role, System.currentTimeMillis()));
        }
    }

}
