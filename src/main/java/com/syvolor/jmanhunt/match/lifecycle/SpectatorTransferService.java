package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.NametagVisibilityService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Transfers a finished match's spectators into another live match at the same lobby:
 * preferring the same tournament's still-ahead matches, else the oldest surviving sub-lobby,
 * else leaving them in the lobby.
 *
 * <p>Its dependencies are grouped ({@link TransferMatch} / {@link TransferEdge} /
 * {@link TransferTexts}); the target choice in {@link #transferTarget} is pure.
 */
public final class SpectatorTransferService {
  /** The match graph the transfer moves players through. */
  public record TransferMatch(
      MatchStore store,
      PlayerStateStore playerStates,
      WorldEngineService worldEngine,
      GameStateCommandManager stateCommands) {}
  /** The spectator/team edges the moved player touches. */
  public record TransferEdge(
      FakeSpectatorService fakes, RoleTeamService roleTeams, NametagVisibilityService nametags) {}
  /** Messaging surfaces for the transfer announcement. */
  public record TransferTexts(MatchMessaging messaging, GameMessages game, MessageService messages) {}

  private final TransferMatch match;
  private final TransferEdge edge;
  private final TransferTexts texts;
  /** Set later; null while no tournament source is wired. */
  private java.util.function.Supplier<com.syvolor.jmanhunt.playlists.TournamentReads> tournamentRedirect;

  public SpectatorTransferService(
      TransferMatch match,
      TransferEdge edge,
      TransferTexts texts) {
    this.match = match;
    this.edge = edge;
    this.texts = texts;
  }

  /** Late-wire the tournament survivor query. */
  public void setTournamentRedirect(
      java.util.function.Supplier<com.syvolor.jmanhunt.playlists.TournamentReads> reads) {
    this.tournamentRedirect = reads;
  }

  /**
   * Moves the just-ended match's spectators into another live match of the SAME lobby:
   * preferring a still-ahead match of the same tournament, else the oldest alive sub-lobby,
   * else leaving them in the lobby. Returns the ids of the moved players.
   */
  public Set<UUID> transferSpectators(GameInstance instance, List<Player> spectators) {
    // The fallback target is computed once for the whole batch, so every spectator without a
    // tournament pick goes to the same instance.
    Optional<GameInstance> shared =
        transferTarget(match.store().instancesForLobby(instance.originLobbyId()), instance.matchId());
    java.util.Set<UUID> moved = new java.util.HashSet<>();
    java.util.Set<GameInstance> destinations = new java.util.HashSet<>();
    for (Player spectator : spectators) {
      // Only players whose role is SPECTATOR move; anyone else in the list stays where they are.
      if (match.playerStates().role(spectator) != Role.SPECTATOR) {
        continue;
      }
      java.util.Optional<Long> pick =
          com.syvolor.jmanhunt.player.SpectatorRedirector.pickNext(
              spectator.getUniqueId(),
              -1,
              redirectReads(),
              id -> transferValid(id, instance.matchId()),
              () -> shared.map(GameInstance::matchId));
      if (pick.isEmpty()) {
        continue; // stays in the lobby
      }
      java.util.Optional<GameInstance> target =
          match.store().instance(pick.get()).or(
              () -> shared.filter(s -> s.matchId() == pick.get()));
      if (target.isEmpty()) {
        continue;
      }
      moveSpectator(instance, target.get(), spectator);
      moved.add(spectator.getUniqueId());
      destinations.add(target.get());
    }
    // One tracking sweep for the whole batch and one nametag re-apply per destination.
    match.stateCommands().trackMatchEntry(moved);
    for (GameInstance target : destinations) {
      edge.nametags().apply(target);
    }
    return moved;
  }

  private void moveSpectator(GameInstance instance, GameInstance target, Player spectator) {
    java.util.UUID id = spectator.getUniqueId();
    // Deactivate and clear teams before activating in the target, so the player is never active in
    // both matches.
    instance.deactivate(id);
    match.playerStates().clearMatchState(id);
    target.activate(id);
    if (target.cellIndex().isPresent()) {
      match.worldEngine().teleportJoinersToCell(
          target, java.util.List.of(spectator), target.cellIndex().getAsLong());
    }
    match.playerStates().recordLastSeen(spectator, spectator.getLocation());
    // enable is called only for players not already fake spectators, so it runs at most once per
    // player.
    if (!edge.fakes().isFakeSpectator(spectator)) {
      edge.fakes().enable(spectator);
    }
    edge.roleTeams().sync(spectator);
    // The join event fires only after the teleport and state changes, so listeners see the player
    // already in the target.
    com.syvolor.jmanhunt.apiimpl.ApiEvents.firePlayerJoin(
        target.matchId(),
        id,
        com.syvolor.jmanhunt.apiimpl.ApiRoles.from(Role.SPECTATOR));
    texts.messaging().sendToInstance(
        target,
        c -> c.getGame().getJoinAnnounce(),
        Map.of("player", spectator.getName(),
            "role", texts.messages().roleName(Role.SPECTATOR)));
  }

  /** Valid transfer target for one spectator: a live sibling that is not the ending match. */
  private boolean transferValid(long id, long endingMatchId) {
    if (id == endingMatchId) {
      return false;
    }
    java.util.Optional<GameInstance> found = match.store().instance(id);
    return found.isPresent() && found.get().active() && !found.get().ending();
  }

  /**
   * The tournament-survivor query as the redirect's rule input -- or null while no tournament
   * source is wired. Failures of the query read as "no tournament".
   */
  private com.syvolor.jmanhunt.player.SpectatorRedirector.RedirectReads redirectReads() {
    // Null tells the redirector there is no tournament source, which is not the same as a source
    // that finds no tournament.
    if (tournamentRedirect == null) {
      return null;
    }
    return new com.syvolor.jmanhunt.player.SpectatorRedirector.RedirectReads() {
      @Override
      public java.util.Optional<Integer> tournamentOf(java.util.UUID spectatorId) {
        com.syvolor.jmanhunt.playlists.TournamentReads reads = tournamentRedirect.get();
        if (reads == null) {
          return java.util.Optional.empty();
        }
        try {
          return reads.tournamentOfPlayer(spectatorId);
        } catch (RuntimeException ignored) {
          return java.util.Optional.empty();
        }
      }

      @Override
      public java.util.List<Long> orderedTournamentMatches(int tournamentId, int fromSlot) {
        com.syvolor.jmanhunt.playlists.TournamentReads reads = tournamentRedirect.get();
        if (reads == null) {
          return java.util.List.of();
        }
        try {
          return reads.liveMatchesOf(tournamentId, fromSlot);
        } catch (RuntimeException ignored) {
          return java.util.List.of();
        }
      }
    };
  }

  /**
   * Where a finished match's spectators move: the oldest sub-lobby among the same lobby's
   * instances, the ending match excluded. Empty = nowhere to transfer (leave them in the lobby).
   */
  static Optional<GameInstance> transferTarget(Collection<GameInstance> lobbyInstances, long endingMatchId) {
    // The ending match is removed before choosing, so spectators are never sent back into the
    // match that just ended.
    return MatchStore.oldestSubLobby(
        lobbyInstances.stream().filter(other -> other.matchId() != endingMatchId).toList());
  }
}
