/*
 * Builds ManhuntPlayer snapshots from several sources: the player's match from MatchQuery, role
 * and lives from PlayerStateStore, score from ScoreService, and kills and deaths from
 * StatsManager. players and spectators pick ids from a GameInstance and send each one through
 * view, so every snapshot of a match is built the same way.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.model.ManhuntPlayer;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/** Builds {@link ManhuntPlayer} snapshots from the live core stores. Shared by match/player APIs. */
public final class PlayerViews {
  private final MatchQuery game;
  private final PlayerStateStore states;
  private final StatsManager stats;
  private final ScoreService scores;

  public PlayerViews(MatchQuery game, PlayerStateStore states, StatsManager stats, ScoreService scores) {
    this.game = game;
    this.states = states;
    this.stats = stats;
    this.scores = scores;
  }

  public ManhuntPlayer view(UUID playerId) {
    Optional<GameInstance> g = game.instanceOf(playerId);
    Role role = states.role(playerId);
    OfflinePlayer off = Bukkit.getOfflinePlayer(playerId);
    String name = off == null ? null : off.getName();

    // These neutral defaults stand when the player is in no match: alive, no match id, and zero
    // lives, score, kills and deaths.
    OptionalLong matchId = OptionalLong.empty();
    boolean alive = true;
    int livesLeft = 0, score = 0, kills = 0, deaths = 0;
    if (g.isPresent()) {
      GameInstance inst = g.get();
      long id = inst.matchId();
      matchId = OptionalLong.of(id);
      alive = inst.isActive(playerId);
      livesLeft = states.getLives(playerId);
      // Negative scores are clamped, so a score of -5 reads 0 here, while 7 reads 7.
      score = Math.max(0, scores.scoreOf(id, playerId));
      kills = stats.matchStats(id, playerId).map(m -> m.kills).orElse(0);
      // matchStats is looked up a second time here; kills and deaths each default to 0 when it is
      // empty.
      deaths = stats.matchStats(id, playerId).map(m -> m.deaths).orElse(0);
    }
    return new PlayerView(playerId, name == null ? "unknown" : name,
        ApiRoles.from(role), matchId, alive, livesLeft, score, kills, deaths);
  }

  /** Active players of the match whose role is a participant role. */
  public List<ManhuntPlayer> players(GameInstance g) {
    // Selection starts from active ids, so assigned players who are not active are left out.
    // Spectators instead start from every assigned id.
    return g.activeIds().stream().filter(id -> states.role(id).isParticipant()).map(this::view).toList();
  }

  /** Assigned players of the match whose role is a watching role. */
  public List<ManhuntPlayer> spectators(GameInstance g) {
    return g.assignedPlayerIds().stream().filter(id -> states.role(id).isWatching()).map(this::view).toList();
  }
}
