package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.model.ManhuntLobby;
import com.syvolor.jmanhunt.api.service.LobbyService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * The {@link LobbyService} implementation over the live lobby service, rendering
 * each lobby with its running matches (addressed by match id).
 */
public final class ApiLobbyService implements LobbyService {

  private final com.syvolor.jmanhunt.lobby.LobbyService lobbies;
  private final MatchQuery game;

  /**
   * @param lobbies the live lobby service
   * @param game the match query state
   */
  public ApiLobbyService(com.syvolor.jmanhunt.lobby.LobbyService lobbies, MatchQuery game) {
    this.lobbies = lobbies;
    this.game = game;
  }

  @Override
  public Set<Integer> lobbyIds() {
    return lobbies.lobbyIds();
  }

  @Override
  public Optional<ManhuntLobby> lobby(int lobbyId) {
    // Members are copied into an immutable set and running match ids are read at call time. The
    // view is a snapshot that does not follow later joins or match starts.
    return lobbies.get(lobbyId)
        .map(l -> new LobbyView(l.id(), Set.copyOf(l.memberIds()), runningMatches(lobbyId)));
  }

  @Override
  public Set<UUID> members(int lobbyId) {
    // An unknown lobby yields an empty set, which callers cannot tell apart from a lobby with no
    // members.
    return lobbies.get(lobbyId).map(l -> Set.copyOf(l.memberIds())).orElse(Set.of());
  }

  @Override
  public Optional<ManhuntLobby> lobbyOf(UUID playerId) {
    if (playerId == null)
      return Optional.empty();
    // Builds the view through lobby(id), so both lookups return the same shape. If that id is gone
    // by then, the result is empty.
    return lobbies.lobbyOf(playerId).flatMap(l -> lobby(l.id()));
  }

  /** The lobby's running match ids. */
  private List<Long> runningMatches(int lobbyId) {
    // The order follows instancesForLobby. An empty list means no running matches.
    return game.instancesForLobby(lobbyId).stream().map(GameInstance::matchId).toList();
  }
}
