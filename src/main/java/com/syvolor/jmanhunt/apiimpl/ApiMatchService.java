/*
 * Answers match queries by turning each live GameInstance from MatchQuery into an immutable
 * MatchView snapshot, and routes start, begin and cancel to MatchControl after its own
 * precondition checks. Player lists inside each snapshot come from a PlayerViews built over the
 * same MatchQuery plus the state, stats and score stores. Hunters and runners are filtered out of
 * the participant list rather than looked up separately. Every snapshot captures values at call
 * time, with elapsed time measured against the wall clock when the view is built.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.MatchPhase;
import com.syvolor.jmanhunt.api.Role;
import com.syvolor.jmanhunt.api.model.ManhuntMatch;
import com.syvolor.jmanhunt.api.model.ManhuntPlayer;
import com.syvolor.jmanhunt.api.model.StartResult;
import com.syvolor.jmanhunt.api.service.MatchService;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** {@link MatchService} over the match registry, delegating mutations to MatchControl. */
public final class ApiMatchService implements MatchService {
  private final MatchQuery game;
  private final MatchControl control;
  private final LobbyService lobbies;
  private final PlayerViews views;

  public ApiMatchService(MatchQuery game, MatchControl control, LobbyService lobbies,
      PlayerStateStore states, StatsManager stats, ScoreService scores) {
    this.game = game;
    this.control = control;
    this.lobbies = lobbies;
    this.views = new PlayerViews(game, states, stats, scores);
  }

  @Override public Optional<ManhuntMatch> match(long matchId) {
    return game.instance(matchId).map(this::view);
  }

  @Override public List<ManhuntMatch> liveMatches() {
    return game.liveInstances().stream().map(this::view).toList();
  }

  @Override public Optional<ManhuntMatch> matchOf(UUID playerId) {
    // A null id returns empty without reaching the registry lookup.
    if (playerId == null) return Optional.empty();
    return game.instanceOf(playerId).map(this::view);
  }

  @Override public List<ManhuntMatch> lobbyMatches(int lobbyId) {
    return game.instancesForLobby(lobbyId).stream().map(this::view).toList();
  }

  @Override public StartResult start(int lobbyId) {
    // The checks run in a fixed order, so a missing lobby reports UNKNOWN_LOBBY even if later
    // conditions would also fail. MatchControl is called only when all three pass, and a false
    // result from it maps to REFUSED.
    if (lobbies.get(lobbyId).isEmpty()) return StartResult.UNKNOWN_LOBBY;
    if (game.instanceForLobby(lobbyId).isPresent()) return StartResult.ALREADY_RUNNING;
    // The cap is judged against the count of live instances across all lobbies, not only this
    // lobby's.
    if (lobbies.concurrencyBlockedByEdition(game.liveInstances().size())) return StartResult.CONCURRENCY_CAPPED;
    return control.start(lobbyId) ? StartResult.OK : StartResult.REFUSED;
  }

  @Override public boolean begin(long matchId) {
    Optional<GameInstance> g = game.instance(matchId);
    // Matches already begun or still preparing are refused, so beginGame is reached only for a
    // pre-start instance. True means the call was handed over, not that the game has visibly
    // started.
    if (g.isEmpty() || g.get().begun() || g.get().preparing()) return false;
    control.beginGame(g.get());
    return true;
  }

  @Override public boolean cancel(long matchId) {
    Optional<GameInstance> g = game.instance(matchId);
    if (g.isEmpty()) return false;
    // Any existing match is passed to cancel whatever its phase; the return value only reports
    // whether the id was found.
    control.cancel(g.get());
    return true;
  }

  private ManhuntMatch view(GameInstance g) {
    // This list holds only active participants, so the hunter and runner lists are subsets of it.
    // Spectators are gathered separately from the assigned players.
    List<ManhuntPlayer> all = views.players(g);
    return new MatchView(g.matchId(), g.originLobbyId(), phaseOf(g), g.begun(), g.ending(),
        g.startedAtMillis(), g.elapsedMillis(System.currentTimeMillis()), all,
        all.stream().filter(p -> p.role() == com.syvolor.jmanhunt.api.Role.HUNTER).toList(),
        all.stream().filter(p -> p.role() == com.syvolor.jmanhunt.api.Role.RUNNER).toList(),
        views.spectators(g),
        Optional.ofNullable(g.getWinner()).map(ApiRoles::from));
  }

  /**
   * Ending is checked first, so a match that is both begun and ending reports ENDING. A match
   * neither begun nor preparing falls through to PRESTART.
   */
  private static MatchPhase phaseOf(GameInstance g) {
    if (g.ending()) return MatchPhase.ENDING;
    if (g.begun()) return MatchPhase.IN_PROGRESS;
    if (g.preparing()) return MatchPhase.PREPARING;
    return MatchPhase.PRESTART;
  }
}
