/*
 * Builds player snapshots through its own PlayerViews and answers role questions directly from
 * PlayerStateStore, converting internal roles to API roles through ApiRoles.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.Role;
import com.syvolor.jmanhunt.api.model.ManhuntPlayer;
import com.syvolor.jmanhunt.api.service.PlayerService;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.Optional;
import java.util.UUID;

/** {@link PlayerService} reading role/match-bound state straight from the core stores. */
public final class ApiPlayerService implements PlayerService {
  private final PlayerStateStore states;
  private final PlayerViews views;

  public ApiPlayerService(MatchQuery game, PlayerStateStore states, StatsManager stats,
      ScoreService scores) {
    this.states = states;
    this.views = new PlayerViews(game, states, stats, scores);
  }

  @Override public Optional<ManhuntPlayer> player(UUID playerId) {
    if (playerId == null) return Optional.empty();
    // Any non-null id yields a snapshot, even for a player in no match. In that case the name
    // falls back to "unknown" when unreadable and the per-match fields keep their neutral
    // defaults.
    return Optional.of(views.view(playerId));
  }

  @Override public Role roleOf(UUID playerId) {
    // A null id maps straight to Role.NONE without a store lookup.
    return playerId == null ? Role.NONE : ApiRoles.from(states.role(playerId));
  }

  @Override public boolean isParticipant(UUID playerId) {
    // Participation is decided by the API role's own isParticipant after the internal role has
    // been mapped, so it follows the same path as roleOf.
    return roleOf(playerId).isParticipant();
  }
}
