/*
 * Turns a combat-logger's disconnect into a death. applyQuitDeath filters by the victim's role and
 * the punishment mode, then takes the pending attribution mark for this match. creditQuitDeath
 * then runs a fixed sequence: it records the victim's death, credits the killer and fires kill
 * events, spends a life, and credits a final kill on elimination. It then records scores,
 * announces the death and fires ON_DEATH. Roles and lives come from the shared PlayerStateStore,
 * which this class also decrements. The collaborators live in the DeathMatch bundle.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.TagLocations;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.SpawnCampService;
import com.syvolor.jmanhunt.score.ScoreFacts;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.Stats;
import com.syvolor.jmanhunt.stats.StatsManager;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Turns a combat-logger's disconnect into a death. The attributed killer is credited, the
 * victim spends one life, and the death is announced through the ordinary death broadcaster.
 */
public final class DisconnectDeathService {

    /**
     * Tells the caller what happened. ELIMINATED versus APPLIED is judged on the lives left after
     * this call's own decrement.
     */
    public enum QuitDeathOutcome {
        /** Not punished (not a participant, NONE punishment, or no attribution mark). */
        SKIPPED,
        /** Credited a death that leaves the combat-logger with lives left. */
        APPLIED,
        /** Credited a death that left the combat-logger with no lives. */
        ELIMINATED
    }

    /**
     * Source of roles and lives; the killer's role is re-read here by each step rather than passed
     * along.
     */
    private final PlayerStateStore states;
    private final DeathMatch match;

    /**
     * When playerLookup returns null, the killer's kill stat is still recorded. Spawn-camp
     * handling, the kill events and any final-kill credit are then skipped.
     */
    public record DeathMatch(MatchQuery queries, GameStateCommandManager commands, DeathMessageService deaths,
            StatsManager stats, KillAttributionService kills, SpawnCampService spawnCamp,
            Function<UUID, Player> playerLookup,
            JManhuntLogger log, ScoreService scores) {
    }

    /**
     * Raw mode strings already warned about, so each unknown spelling is logged once; a null mode
     * is stored as "null".
     */
    private final Set<String> warnedModes = new HashSet<>();

    public DisconnectDeathService(PlayerStateStore states, DeathMatch match) {
        this.states = states;
        this.match = match;
    }

    /**
     * Applies the combat-log punishment for one disconnect. Only participants under the
     * {@code KILL} punishment are punished, and only when a pending attribution mark can be
     * taken for them in this match.
     */
    public QuitDeathOutcome applyQuitDeath(Player victim, GameInstance instance, Role victimRole, String punishmentMode) {
        // The short-circuit means modeOf, and its warning, only run for participants.
        if (!victimRole.isParticipant() || modeOf(punishmentMode) != CombatLogPunishment.KILL) {
            return QuitDeathOutcome.SKIPPED;
        }
        // The mark is looked up by victim and this instance's match id. Without one there is no
        // attributed killer, so the disconnect goes unpunished.
        Optional<KillAttributionService.KillResolution> attribution =
                match.kills().takeMark(victim.getUniqueId(), instance.matchId());
        if (attribution.isEmpty()) {
            return QuitDeathOutcome.SKIPPED;
        }
        return creditQuitDeath(victim, instance, victimRole, attribution.get());
    }

    private QuitDeathOutcome creditQuitDeath(Player victim, GameInstance instance, Role victimRole,
            KillAttributionService.KillResolution resolution) {
        long matchId = instance.matchId();
        UUID victimId = victim.getUniqueId();
        recordVictimDeath(instance, victimId, matchId, victimRole);
        Player killer = creditKillerKill(instance, victim, victimRole, resolution, matchId);
        // Checked before the decrement, so an unlimited-lives player keeps the sentinel and is
        // never eliminated.
        boolean unlimited = states.getLives(victimId) == PlayerStateStore.UNLIMITED_LIVES;
        if (!unlimited) {
            states.decrementLives(victimId);
        }
        // Uses the lives left after the decrement: 1 life becomes 0 and the result is ELIMINATED,
        // while 3 becomes 2 and the result is APPLIED.
        boolean eliminated = !unlimited && states.getLives(victimId) <= 0;
        // A non-null killer already passed the participant and same-match checks. Requiring the
        // opposite role means an eliminating same-team kill earns no final kill.
        if (eliminated && killer != null && states.role(resolution.killerId()) == victimRole.opposite()) {
            creditFinalKill(matchId, resolution);
        }
        recordScoreOutcome(instance, victim, victimRole, resolution, killer, eliminated);
        // The sound and chat line are never suppressed, and there is no vanilla message. The line
        // style follows the resolution's kind, and the lives shown are the count after the
        // decrement.
        match.deaths().announceDeath(new DeathMessageService.KillFeedback(instance, victim, victimRole,
                resolution, states.getLives(victimId), unlimited, false, false, null));
        // Event arguments: victim, killer, victim role, location and block center.
        Location loc = victim.getLocation();
        // Runs after the announcement and score recording, with the killer's name taken from the
        // resolution even when the killer is offline.
        match.commands().runEventModifiers("ON_DEATH", victim, matchId, java.util.List.of(
                victim.getName(), resolution.killerName(), victimRole.name(),
                TagLocations.formatLocation(loc), TagLocations.formatBlockCenter(loc)));
        return eliminated ? QuitDeathOutcome.ELIMINATED : QuitDeathOutcome.APPLIED;
    }

    /**
     * Counts the death both in the global stats and in this match's Stats. The role is filled only
     * while it is still NONE, so the first recorded role sticks.
     */
    private void recordVictimDeath(GameInstance instance, UUID victimId, long matchId, Role victimRole) {
        instance.noteDeath(victimId);
        match.stats().recordDeath(victimId, victimRole);
        Stats victimStats = match.stats().getOrCreate(matchId, victimId);
        victimStats.deaths++;
        if (victimStats.role == Role.NONE) {
            victimStats.role = victimRole;
        }
    }

    private Player creditKillerKill(GameInstance instance, Player victim, Role victimRole,
            KillAttributionService.KillResolution resolution, long matchId) {
        Role killerRole = states.role(resolution.killerId());
        // A killer outside this match, or without a participant role, gets no credit. The null
        // return also blocks the final kill.
        if (!killerRole.isParticipant() || !sameMatch(instance, resolution.killerId())) {
            return null;
        }
        // Recorded before the player lookup, so an offline killer still gets the kill stat.
        match.stats().recordPlayerKill(matchId, resolution.killerId(), killerRole, victimRole);
        Player killer = match.playerLookup().apply(resolution.killerId());
        if (killer == null) {
            return null;
        }
        match.spawnCamp().handleKill(matchId, killer, victim, killerRole, victimRole);
        Location loc = victim.getLocation();
        java.util.List<String> killArgs = java.util.List.of(killer.getName(), victim.getName(),
                TagLocations.formatLocation(loc), TagLocations.formatBlockCenter(loc));
        // The generic kill event first, then the killer's role-specific one.
        match.commands().runEventModifiers("ON_PLAYER_KILLS", killer, matchId, killArgs);
        // Only HUNTER and SPEEDRUNNER have role-specific events; any other participant role fires
        // just the generic one.
        if (killerRole == Role.HUNTER) {
            match.commands().runEventModifiers("ON_HUNTER_KILLS", killer, matchId, killArgs);
        } else if (killerRole == Role.SPEEDRUNNER) {
            match.commands().runEventModifiers("ON_SPEEDRUNNER_KILLS", killer, matchId, killArgs);
        }
        return killer;
    }

    /**
     * Adds one final kill to the killer's stats for this match, filling the role only if none was
     * recorded.
     */
    private void creditFinalKill(long matchId, KillAttributionService.KillResolution resolution) {
        Stats killerStats = match.stats().getOrCreate(matchId, resolution.killerId());
        killerStats.finalKills++;
        if (killerStats.role == Role.NONE) {
            killerStats.role = states.role(resolution.killerId());
        }
    }

    /**
     * The death is always scored with the killer kind, even for a non-participant killer. The kill
     * is scored only for a participant killer in this match, and then the killer Player may be
     * null.
     */
    private void recordScoreOutcome(GameInstance instance, Player victim, Role victimRole,
            KillAttributionService.KillResolution resolution, Player killer, boolean eliminated) {
        long matchId = instance.matchId();
        Role killerRole = states.role(resolution.killerId());
        match.scores().recordDeath(new ScoreFacts.DeathFacts(matchId, victim.getUniqueId(),
                victim.getName(), victimRole, resolution.killerId(), killerRole,
                ScoreFacts.DeathKind.KILLER, eliminated, System.currentTimeMillis()));
        if (!killerRole.isParticipant() || !sameMatch(instance, resolution.killerId())) {
            return;
        }
        match.scores().recordKill(KillFactsCollector.collect(match.scores().config(),
                match.queries(), states, instance, killer, resolution.killerId(), resolution.killerName(),
                killerRole, victim, victimRole, eliminated, System.currentTimeMillis()));
    }

    /**
     * False when the player is in no instance or in an instance with a different match id.
     */
    private boolean sameMatch(GameInstance instance, UUID playerId) {
        return match.queries().instanceOf(playerId)
                .map(killerInstance -> killerInstance.matchId() == instance.matchId())
                .orElse(false);
    }

    /**
     * An unknown value such as "ban" warns once and falls back to KILL, while " none " parses to
     * NONE without a warning.
     */
    private CombatLogPunishment modeOf(String raw) {
        if (!CombatLogPunishment.isKnown(raw) && warnedModes.add(String.valueOf(raw))) {
            match.log().warning("Unknown combat-logging punishment '" + raw + "'; using KILL.");
        }
        return CombatLogPunishment.parse(raw);
    }
}
