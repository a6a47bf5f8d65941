/*
 * Declares lookups over matches: resolving a GameInstance by match id, player, lobby or text
 * token, listing live instances and online players in several rosters, counting active runners and
 * hunters, and picking a mid-match join target under a MidMatchPolicy.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.lobby.MidMatchPolicy;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.ScoreService;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public interface MatchQuery {
    /**
     * Defaults to empty, so implementations without a score service need not override it.
     */
    default Optional<ScoreService> scores() {
        return Optional.empty();
    }

    Optional<GameInstance> instance(long matchId);

    List<GameInstance> liveInstances();

    Optional<GameInstance> instanceOf(UUID player);

    Optional<GameInstance> assignedInstanceOf(UUID player);

    Optional<GameInstance> instanceForLobby(int lobbyId);

    List<GameInstance> instancesForLobby(int lobbyId);

    Integer lobbyOf(long matchId);

    Integer lobbyOfPlayer(UUID player);

    boolean isActive();

    boolean isGameBegun();

    boolean isEnding();

    long matchId();

    List<org.bukkit.entity.Player> onlineParticipants(long matchId);

    List<org.bukkit.entity.Player> onlineActivePlayers(GameInstance instance);

    List<org.bukkit.entity.Player> onlineAssignedPlayers(GameInstance instance);

    List<org.bukkit.entity.Player> onlineMatchRoster(GameInstance instance);

    boolean isActiveInInstance(long matchId, UUID player);

    int activeRunnerCount(GameInstance instance);

    int activeHunterCount(GameInstance instance);

    /**
     * Defaults to an empty immutable set when not overridden.
     */
    default Set<UUID> lobbyMemberIds(int lobbyId) {
        return Set.of();
    }


    GameInstance midMatchJoinTarget(MidMatchPolicy policy,
                                    int lobbyId,
                                    GameInstance playerInstance,
                                    Role side
    );

    Optional<GameInstance> resolveInstance(String token);

    /**
     * Defaults to FORCE_ONLY for every lobby id, null included, unless overridden.
     */
    default EliminatedRejoin eliminatedRejoin(Integer lobbyId) {
        return EliminatedRejoin.FORCE_ONLY;
    }
}
