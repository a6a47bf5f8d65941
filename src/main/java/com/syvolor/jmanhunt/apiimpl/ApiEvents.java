package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.Role;
import com.syvolor.jmanhunt.api.event.CombatHitEvent;
import com.syvolor.jmanhunt.api.event.GameBeginEvent;
import com.syvolor.jmanhunt.api.event.MatchCancelEvent;
import com.syvolor.jmanhunt.api.event.MatchCreateEvent;
import com.syvolor.jmanhunt.api.event.MatchEndEvent;
import com.syvolor.jmanhunt.api.event.MatchPlayerDeathEvent;
import com.syvolor.jmanhunt.api.event.MatchPlayerKillEvent;
import com.syvolor.jmanhunt.api.event.MatchProgressionEvent;
import com.syvolor.jmanhunt.api.event.MatchRespawnEvent;
import com.syvolor.jmanhunt.api.event.ModifierToggleEvent;
import com.syvolor.jmanhunt.api.event.PlayerJoinMatchEvent;
import com.syvolor.jmanhunt.api.event.PlayerLeaveMatchEvent;
import com.syvolor.jmanhunt.api.event.PlayerMatchPenaltyEvent;
import com.syvolor.jmanhunt.api.event.PlayerRankedPenaltyEvent;
import com.syvolor.jmanhunt.api.event.PlayerRoleChangeEvent;
import com.syvolor.jmanhunt.api.event.TournamentRunEndEvent;
import com.syvolor.jmanhunt.api.model.TournamentRunResult;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.KillAttributionService;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.player.PlayerStateStore;

import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Constructs and fires the public API events. Internal types ({@link
 * GameInstance}, internal {@code Role}) are translated to their API
 * counterparts here.
 *
 * @see com.syvolor.jmanhunt.api
 */
public final class ApiEvents {

  /**
   * Static helpers only and cannot be instantiated.
   */
  private ApiEvents() {}

  // ----- instance lifecycle -----

  /** Fires {@link MatchCreateEvent}. */
  public static void fireMatchCreate(long matchId, int lobbyId, OptionalLong cellIndex) {
    Bukkit.getPluginManager().callEvent(new MatchCreateEvent(matchId, lobbyId, cellIndex));
  }

  /** Fires {@link GameBeginEvent}. */
  public static void fireGameBegin(long matchId) {
    Bukkit.getPluginManager().callEvent(new GameBeginEvent(matchId));
  }

  /** Fires {@link MatchEndEvent} with the winning role. */
  public static void fireMatchEnd(long matchId, Role winner) {
    Bukkit.getPluginManager().callEvent(new MatchEndEvent(matchId, winner));
  }

  /** Fires {@link MatchCancelEvent}. */
  public static void fireMatchCancel(long matchId) {
    Bukkit.getPluginManager().callEvent(new MatchCancelEvent(matchId));
  }

  public static void fireTournamentRunEnd(
      TournamentRunResult result) {
    Bukkit.getPluginManager().callEvent(
        new TournamentRunEndEvent(result));
  }

  // ----- players -----

  /** Fires {@link PlayerJoinMatchEvent} with the player's role. */
  public static void firePlayerJoin(long matchId, UUID playerId, Role role) {
    Bukkit.getPluginManager().callEvent(new PlayerJoinMatchEvent(matchId, playerId, role));
  }

  /** Fires {@link PlayerLeaveMatchEvent}. */
  public static void firePlayerLeave(long matchId, UUID playerId) {
    Bukkit.getPluginManager().callEvent(new PlayerLeaveMatchEvent(matchId, playerId));
  }

  /**
   * Also reached by the adapter overload below, which translates the internal roles first.
   */
  public static void fireRoleChange(long matchId, UUID playerId, Role oldRole, Role newRole) {
    Bukkit.getPluginManager()
        .callEvent(new PlayerRoleChangeEvent(matchId, playerId, oldRole, newRole));
  }

  // ----- combat -----

  /**
   * Fires the death event ({@code killerId} empty when no killer was attributed)
   * and whether it eliminated the victim.
   */
  public static void fireDeath(long matchId, UUID victimId, Optional<UUID> killerId,
      boolean eliminated) {
    Bukkit.getPluginManager()
        .callEvent(new MatchPlayerDeathEvent(matchId, victimId, killerId, eliminated));
  }

  /** Fires the kill event for a killer and victim. */
  public static void fireKill(long matchId, UUID killerId, UUID victimId, boolean eliminated) {
    Bukkit.getPluginManager()
        .callEvent(new MatchPlayerKillEvent(matchId, killerId, victimId, eliminated));
  }

  public static void fireRespawn(long matchId, UUID playerId, int livesLeft) {
    Bukkit.getPluginManager().callEvent(new MatchRespawnEvent(matchId, playerId, livesLeft));
  }

  /**
   * Whether any consumer listens for {@link CombatHitEvent}, so the fire site can
   * skip building the event when nothing listens.
   */
  public static boolean combatListened() {
    // Meant to be checked on each hit before fireCombatHit, so the event is only built when a
    // listener is registered.
    return CombatHitEvent.getHandlerList().getRegisteredListeners().length > 0;
  }

  /** Fires {@link CombatHitEvent} for one hit. */
  public static void fireCombatHit(long matchId, UUID damagerId, UUID victimId, double damage) {
    Bukkit.getPluginManager()
        .callEvent(new CombatHitEvent(matchId, damagerId, victimId, damage));
  }

  // ----- progression -----

  /** Fires a {@link MatchProgressionEvent} of the given kind. */
  public static void fireProgression(long matchId, UUID playerId, MatchProgressionEvent.Kind kind) {
    Bukkit.getPluginManager()
        .callEvent(new MatchProgressionEvent(matchId, playerId, kind));
  }

  // ----- modifiers -----

  /** Fires {@link ModifierToggleEvent}. */
  public static void fireModifierToggle(String modifierId, boolean enabled) {
    Bukkit.getPluginManager().callEvent(new ModifierToggleEvent(modifierId, enabled));
  }

  // ----- penalties -----

  /** Fires {@link PlayerMatchPenaltyEvent}. */
  public static void fireMatchPenalty(long matchId, UUID playerId) {
    Bukkit.getPluginManager().callEvent(new PlayerMatchPenaltyEvent(matchId, playerId));
  }

  /** Fires {@link PlayerRankedPenaltyEvent} with the strike count and cooldown expiry. */
  public static void fireRankedPenalty(long matchId, UUID playerId, int strikes,
      long cooldownUntilMillis) {
    Bukkit.getPluginManager().callEvent(new PlayerRankedPenaltyEvent(matchId, playerId, strikes,
        cooldownUntilMillis));
  }

  // =====================================================================
  // Adapter: translate internal types to the API events and fire them.
  // =====================================================================

  /** Forwards a role change, translating both roles to their API twins. */
  public static void fireRoleChange(GameInstance gameInstance, UUID playerId,
      com.syvolor.jmanhunt.player.Role oldRole, com.syvolor.jmanhunt.player.Role newRole) {
    // Both roles go through ApiRoles.from, so listeners only ever see API Role values.
    fireRoleChange(gameInstance.matchId(), playerId, ApiRoles.from(oldRole), ApiRoles.from(newRole));
  }

  /**
   * Fires the player-death and player-kill events for a dying player,
   * attributing the killer via {@link KillAttributionService}.
   *
   * <p>
   * A killer is reported only when they are in the same match; the kill event
   * additionally requires the killer's role to be a participant.
   */
  public static void fireDeathEvents(PlayerStateStore states, KillAttributionService kills,
      MatchQuery game, Player player, GameInstance gameInstance) {
    long matchId = gameInstance.matchId();
    UUID victimId = player.getUniqueId();
    // Worked values: 2 lives left means not eliminated, 0 means eliminated, and UNLIMITED_LIVES
    // (-1) never means eliminated.
    int livesLeft = states.getLives(victimId);
    // livesLeft == -1 means unlimited lives (never eliminated); any
    // non-positive count otherwise is an elimination.
    boolean eliminated = livesLeft != PlayerStateStore.UNLIMITED_LIVES && livesLeft <= 0;

    // Attribution is asked within this match id. A found killer is still dropped below unless they
    // are currently in this same match.
    KillAttributionService.KillResolution resolution = kills.resolveKill(player, matchId);
    Optional<UUID> killerId = Optional.empty();
    if (resolution.found() && sameMatch(game, gameInstance, resolution.killerId())) {
      killerId = Optional.of(resolution.killerId());
    }

    // The death event always fires, with or without a killer, and before the kill event, so
    // listeners see the death first.
    fireDeath(matchId, victimId, killerId, eliminated);

    // A killer in the same match whose role is not a participant is named in the death event but
    // gets no kill event.
    if (killerId.isPresent() && states.role(killerId.get()).isParticipant()) {
      fireKill(matchId, killerId.get(), victimId, eliminated);
    }
  }

  /** Fires {@code DRAGON} progression when the killed entity is an ender dragon. */
  public static void fireMobKillProgression(long matchId, UUID killerId, Entity killed) {
    // Only an ender dragon counts. Any other killed entity fires nothing.
    if (killed instanceof EnderDragon)
      fireProgression(matchId, killerId, MatchProgressionEvent.Kind.DRAGON);
  }

  /** Whether the attacker's current match is the dying instance's match. */
  private static boolean sameMatch(MatchQuery game, GameInstance gameInstance,
      UUID attackerId) {
    // An attacker with no current instance yields false, so no killer is reported for them.
    return game.instanceOf(attackerId)
        .map(attackerMatch -> attackerMatch.matchId() == gameInstance.matchId())
        .orElse(false);
  }
}
