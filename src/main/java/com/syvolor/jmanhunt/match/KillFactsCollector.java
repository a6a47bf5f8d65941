/*
 * Turns one kill into the facts used for scoring, using where the players are right now. collect
 * first checks that a killer exists and is in the victim's world; if not, neutral fills in fixed
 * facts placed at the victim. Otherwise it measures the distance from killer to victim and walks
 * the match's online active players once. Along the way it counts living participants of the
 * killer's opposite role near the killer, and flags any other living player of the victim's role
 * near the victim. Both paths fill one ScoreFacts.KillFacts record with the match id and the given
 * time.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.ScoreFacts;
import com.syvolor.jmanhunt.score.config.MatchScoreConfig;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class KillFactsCollector {

    private KillFactsCollector() {
    }

    public static ScoreFacts.KillFacts collect(
            MatchScoreConfig config,
            MatchQuery queries,
            PlayerStateStore states,
            GameInstance instance,
            Player killer,
            UUID killerId,
            String killerName,
            Role killerRole,
            Player victim,
            Role victimRole,
            boolean eliminated,
            long now
    ) {
        Location victimAt = victim.getLocation();
        // Besides a missing killer, this guards the distance call below, which Bukkit refuses
        // between locations in different worlds.
        if (killer == null || killer.getWorld() == null || !killer.getWorld().equals(victimAt.getWorld())) {
            return neutral(instance, killerId, killerName, killerRole, victim, victimRole, eliminated, now);
        }

        Location killerAt = killer.getLocation();
        double meters = killerAt.distance(victimAt);
        int enemiesNear = 0;
        boolean teammateNear = false;
        // These are two separate radii from the score config: one around the killer for enemies,
        // and one around the victim for its teammates.
        double enemyRadius = config.getKill().getOutnumberedMeters();
        double cherryRadius = config.getKill().getCherryMeters();
        for (Player other : queries.onlineActivePlayers(instance)) {
            if (other.isDead()) {
                continue;
            }
            Role role = states.role(other);
            if (!role.isParticipant() || other.getWorld() == null) {
                continue;
            }
            // The world test comes first, so distance is only measured within one world; with a
            // radius of 10, for example, an enemy 9.5 meters from the killer counts.
            if (role == killerRole.opposite()
                    && other.getWorld().equals(killerAt.getWorld())
                    && other.getLocation().distance(killerAt) <= enemyRadius) {
                enemiesNear++;
            }
            // The victim itself is excluded, so only another living player of the victim's role
            // sets the flag.
            if (!other.getUniqueId().equals(victim.getUniqueId())
                    && role == victimRole
                    && other.getWorld().equals(victimAt.getWorld())
                    && other.getLocation().distance(victimAt) <= cherryRadius) {
                teammateNear = true;
            }
        }

        return new ScoreFacts.KillFacts(
                instance.matchId(),
                killerId,
                killerName,
                killerRole,
                victim.getUniqueId(),
                victim.getName(),
                victimRole,
                eliminated,
                killer.getHealth(),
                killerAt.getX(),
                killerAt.getY(),
                killerAt.getZ(),
                victimAt.getX(),
                victimAt.getY(),
                victimAt.getZ(),
                enemiesNear,
                teammateNear,
                meters,
                now
        );
    }

    /** Facts for a kill with no killer in the victim's world: positioned at the victim. */
    private static ScoreFacts.KillFacts neutral(
            GameInstance instance,
            UUID killerId,
            String killerName,
            Role killerRole,
            Player victim,
            Role victimRole,
            boolean eliminated,
            long now
    ) {
        Location victimAt = victim.getLocation();
        // The killer's health is fixed at 20, its position is copied from the victim, no enemies
        // are counted, the teammate flag is set and the distance is zero.
        return new ScoreFacts.KillFacts(
                instance.matchId(),
                killerId,
                killerName,
                killerRole,
                victim.getUniqueId(),
                victim.getName(),
                victimRole,
                eliminated,
                20.0D,
                victimAt.getX(),
                victimAt.getY(),
                victimAt.getZ(),
                victimAt.getX(),
                victimAt.getY(),
                victimAt.getZ(),
                0,
                true,
                0.0D,
                now
        );
    }
}
