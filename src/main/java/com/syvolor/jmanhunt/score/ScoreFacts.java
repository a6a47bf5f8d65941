/*
 * Groups the immutable event records that carry game events to the scorers. Each record has the
 * match id, the players involved with their names and roles, event-specific values and a
 * timestamp. ProgressScorer consumes ProgressFacts and branches on its ProgressKind.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;

import java.util.UUID;

public final class ScoreFacts {
    private ScoreFacts() {
    }

    public record KillFacts(
            long matchId,
            UUID killerId,
            String killerName,
            Role killerRole,
            UUID victimId,
            String victimName,
            Role victimRole,
            boolean eliminated,
            double killerHealth,
            double killerX,
            double killerY,
            double killerZ,
            double victimX,
            double victimY,
            double victimZ,
            int enemiesNearKiller,
            boolean victimHadTeammateNear,
            double killerToVictimMeters,
            long timestamp
    ) {
    }

    public enum DeathKind {
        KILLER,
        SELF,
        NATURAL
    }

    public record DeathFacts(
            long matchId,
            UUID victimId,
            String victimName,
            Role victimRole,
            UUID killerId,
            Role killerRole,
            DeathKind kind,
            boolean eliminated,
            long timestamp
    ) {
    }

    public record DamageFacts(
            long matchId,
            UUID damagerId,
            String damagerName,
            Role damagerRole,
            UUID victimId,
            String victimName,
            Role victimRole,
            double halfHearts,
            double blockedHalfHearts,
            double victimHealthAfter,
            long timestamp
    ) {
    }

    public record BlockFacts(
            long matchId,
            UUID playerId,
            String playerName,
            Role role,
            boolean placed,
            double hardness,
            boolean diamondOre,
            boolean ironOre,
            boolean ancientDebris,
            long timestamp
    ) {
    }

    /**
     * ProgressScorer handles every kind. HANDOFF_DROP and HANDOFF_PICKUP are paired through
     * ProgressFacts.itemId.
     */
    public enum ProgressKind {
        NETHER,
        END,
        BASTION,
        FORTRESS,
        DRAGON,
        EYE,
        TRADE,
        MOB,
        ANIMAL,
        HANDOFF_DROP,
        HANDOFF_PICKUP
    }

    /**
     * itemId is used only by the handoff kinds; a null itemId makes either handoff event do
     * nothing.
     */
    public record ProgressFacts(
            long matchId,
            ProgressKind kind,
            UUID playerId,
            String playerName,
            Role role,
            UUID itemId,
            long timestamp
    ) {
    }

    public enum FlowKind {
        JOIN,
        LEAVE,
        QUIT,
        RESPAWN,
        SPAWN_CAMP,
        SPAWN_CAMP_TARGET,
        CHAT
    }

    public record FlowFacts(
            long matchId,
            FlowKind kind,
            UUID playerId,
            String playerName,
            Role role,
            long timestamp
    ) {
    }
}
