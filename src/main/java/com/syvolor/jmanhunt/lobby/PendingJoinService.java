package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.player.Role;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.entity.Player;

/**
 * Remembers deferred mid-match join intents and, on a periodic sweep, moves
 * each player into the live match once the intent can be applied, dropping
 * intents that have become invalid.
 */
public final class PendingJoinService {

  /** The sweep period, in ticks. */
  static final long SWEEP_PERIOD_TICKS = 10L;

  /**
   * The collaborators the service uses.
   *
   * @param queries live-match lookups
   * @param admin moves players into a match
   * @param lobbies current-lobby lookups and mid-match policy
   * @param tasks the sweep timer
   * @param log warning sink
   * @param roles current role per player
   * @param online online player lookup, null when offline
   */
  public record PendingDeps(
      MatchQuery queries,
      MatchAdmin admin,
      LobbyService lobbies,
      TaskScheduler tasks,
      JManhuntLogger log,
      Function<UUID, Role> roles,
      Function<UUID, Player> online) {}

  /** One deferred join intent, keyed by player. */
  private record Intent(int lobbyId, long matchId, Role role) {}

  private final PendingDeps deps;
  /**
   * Keyed by player, so each player has at most one pending intent; a new defer replaces the old
   * one.
   */
  private final Map<UUID, Intent> intents = new HashMap<>();
  /**
   * Players already warned about; cleared only when their intent is dropped, so a player who keeps
   * failing warns once.
   */
  private final Set<UUID> warned = new HashSet<>();

  /** Constructs the service and starts the sweep timer. */
  public PendingJoinService(PendingDeps deps) {
    this.deps = deps;
    // The timer starts inside the constructor, so sweeping begins as soon as the service exists,
    // with no separate start call.
    deps.tasks().runTimer(this::sweep, SWEEP_PERIOD_TICKS, SWEEP_PERIOD_TICKS);
  }

  /**
   * Records (or overwrites) the player's deferred join intent. Returns true
   * unless an identical intent was already pending.
   */
  public boolean defer(UUID playerId, int lobbyId, long matchId, Role role) {
    Intent intent = new Intent(lobbyId, matchId, role);
    // put returns the previous intent, or null when there was none; a null or differing intent
    // yields true. Re-deferring the same lobby, match and role yields false.
    return !intent.equals(intents.put(playerId, intent));
  }

  /** Number of pending intents. */
  int pending() {
    return intents.size();
  }

  /**
   * One pass over the pending intents. Iterates a copy of the keys since
   * applied intents are removed during the pass.
   */
  void sweep() {
    // Without the copy, drop() during the loop would throw ConcurrentModificationException on the
    // live key set.
    for (UUID playerId : List.copyOf(intents.keySet())) {
      tryMove(playerId);
    }
  }

  /**
   * Applies one intent, dropping it when it is finished. An exception keeps
   * the intent for the next sweep and warns once per player.
   */
  private void tryMove(UUID playerId) {
    Intent intent = intents.get(playerId);
    // The intent may already have been dropped between the snapshot and this call.
    if (intent == null) {
      return;
    }
    try {
      if (moveNow(playerId, intent)) {
        drop(playerId);
      }
    } catch (RuntimeException broken) {
      if (warned.add(playerId)) {
        deps.log().warning("Pending join for " + playerId
            + " failed (" + broken.getClass().getSimpleName() + "); retrying.");
      }
    }
  }

  /**
   * Validates the intent against current state and performs the move.
   * Returns true when the intent is finished and must be dropped (applied,
   * or no longer valid), false to retry on the next sweep.
   */
  private boolean moveNow(UUID playerId, Intent intent) {
    Player player = deps.online().apply(playerId);
    if (player == null) {
      return true; // player went offline
    }
    Optional<GameInstance> live = deps.queries().instanceForLobby(intent.lobbyId());
    // Comparing match ids stops an intent from leaking into a newer match in the same lobby.
    if (live.isEmpty() || live.get().matchId() != intent.matchId()) {
      return true; // match ended or was replaced
    }
    GameInstance match = live.get();
    if (match.ending() || match.isActive(playerId)) {
      return true; // stopping, or the player is already in it
    }
    // Checked only after the terminal cases, so an intent for a match that has not begun waits
    // rather than being dropped.
    if (!match.begun()) {
      return false; // not started yet: try again next sweep
    }
    Optional<Lobby> lobby = deps.lobbies().lobbyOf(playerId);
    // The lobby and role checks run on every sweep, so changes made while the player waits cancel
    // the intent.
    if (lobby.isEmpty() || lobby.get().id() != intent.lobbyId()) {
      return true; // no longer in the intent's lobby
    }
    if (deps.roles().apply(playerId) != intent.role()) {
      return true; // role changed since the intent was recorded
    }
    MidMatchPolicy policy = deps.lobbies().midMatchPolicy();
    if (!policy.joinsMidMatch(intent.role())) {
      return true; // mid-match joining is off for this role
    }
    GameInstance target = deps.queries()
        .midMatchJoinTarget(policy, intent.lobbyId(), match, intent.role());
    // The target may be a different instance than the intent's match; one that has not begun or is
    // ending is retried, not dropped.
    if (!target.begun() || target.ending()) {
      return false; // no suitable target right now: retry next sweep
    }
    // Finished only when exactly one player joined; any other count leaves the intent for the next
    // sweep.
    return deps.admin().joinPlayers(target, List.of(player), intent.role()) == 1;
  }

  /** Drops the intent and its warning flag. */
  private void drop(UUID playerId) {
    intents.remove(playerId);
    warned.remove(playerId);
  }
}
