package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.config.ServerSettings;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.score.ScoreFacts;
import com.syvolor.jmanhunt.score.ScoreService;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

/**
 * The spawn-camp guard ({@code settings.server.anti-spawn-camp}). When a player of a monitored
 * role kills the same victim {@code kills} times within {@code window-seconds}, that is camping:
 * the first time the camper gets the first punishment (KILL slays, GEAR-WIPE strips their gear
 * with a warning), a repeat kills them when {@code kill-on-second-time} is on and warns otherwise.
 * A punishment kill is quiet: it credits no killer. Both sides get their spawn-camp score flow.
 */
public final class SpawnCampService {

    /** How long after a punishment kill the camper's death counts as quiet. */
    private static final long QUIET_MILLIS = 1_000L;

    private final Logger logger;

    private final ServerSettings.AntiSpawnCamp settings;

    private final MessageService messages;

    private final GameMessages texts;

    private final LongSupplier clock;

    /** Kill times per (match, killer, victim). */
    private final Map<String, Deque<Long>> kills = new ConcurrentHashMap<>();

    /** Camping strikes per (match, killer). */
    private final Map<String, Integer> strikes = new ConcurrentHashMap<>();

    /** Players under a quiet punishment kill, with when it expires. */
    private final Map<UUID, Long> quietUntil = new ConcurrentHashMap<>();

    private ScoreService scores;

    public SpawnCampService(Logger logger, ServerSettings.AntiSpawnCamp settings, MessageService messages,
            GameMessages texts) {
        // Wall-clock millis. The package-private constructor lets the caller drive time instead.
        this(logger, settings, messages, texts, System::currentTimeMillis);
    }

    SpawnCampService(Logger logger, ServerSettings.AntiSpawnCamp settings, MessageService messages,
            GameMessages texts, LongSupplier clock) {
        this.logger = logger;
        this.settings = settings;
        this.messages = messages;
        this.texts = texts;
        this.clock = clock;
    }

    /** The score service the spawn-camp flows go to. */
    public void setScoreService(ScoreService scores) {
        this.scores = scores;
    }

    /** Whether the player is dying to a quiet spawn-camp punishment right now. */
    public boolean isQuietPunishment(UUID playerId) {
        // A null id is never quiet. The expiry is inclusive: the player is still quiet at exactly
        // the until time.
        Long until = playerId == null ? null : quietUntil.get(playerId);
        return until != null && clock.getAsLong() <= until;
    }

    /**
     * Counts one kill and punishes the killer when it completes a camping streak.
     *
     * @return whether the killer was punished
     */
    public boolean handleKill(long matchId, Player killer, Player victim, Role killerRole, Role victimRole) {
        // Self-kills never count. Monitored roles are matched by enum name, so killerRole must not
        // be null once the guard is enabled.
        if (!settings.isEnabled() || killer == null || victim == null || killer.equals(victim)
                || !settings.getMonitoredRoles().contains(killerRole.name())) {
            return false;
        }
        long now = clock.getAsLong();
        // For example, window-seconds 30 gives 30000 ms. A negative value becomes 0, so only kills
        // in the same millisecond group together.
        long window = Math.max(0, settings.getWindowSeconds()) * 1000L;
        // Keyed by match, so streaks never carry into another match. The map only guards its own
        // entries, so the deque is locked separately below.
        Deque<Long> times = kills.computeIfAbsent(
                matchId + ":" + killer.getUniqueId() + ":" + victim.getUniqueId(), key -> new ArrayDeque<>());
        synchronized (times) {
            times.addLast(now);
            // Strict comparison: a kill exactly window ms old still counts.
            while (!times.isEmpty() && now - times.peekFirst() > window) {
                times.pollFirst();
            }
            // A kills setting below 1 acts as 1, so then every kill completes a streak. For
            // example, with kills 3 and a 60 s window, kills at 0 s, 20 s and 50 s complete a
            // streak.
            if (times.size() < Math.max(1, settings.getKills())) {
                return false;
            }
            // Cleared so the same kills cannot complete a second streak.
            times.clear();
        }
        // Strikes count per match and killer across all victims. The first strike is 1.
        int strike = strikes.merge(matchId + ":" + killer.getUniqueId(), 1, Integer::sum);
        // Strike 1 follows first-punishment, compared case-insensitively. Every later strike kills
        // only when kill-on-second-time is on.
        boolean kill = strike == 1 ? "KILL".equalsIgnoreCase(settings.getFirstPunishment())
                : settings.isKillOnSecondTime();
        logger.info(killer.getName() + " spawn-camped " + victim.getName() + " (strike " + strike + ").");
        // Flows are recorded for every punishment, before it is applied.
        recordFlows(matchId, killer, victim, killerRole, victimRole, now);
        if (kill) {
            // Set before the kill, so the death that setHealth(0) triggers already reads as quiet.
            quietUntil.put(killer.getUniqueId(), now + QUIET_MILLIS);
            messages.messageRaw(killer, texts.getSpawnCampKilled(), Map.of("victim", victim.getName()));
            killer.setHealth(0);
        } else {
            // The gear wipe happens only on strike 1. Later non-kill strikes, and an unrecognised
            // first-punishment, only warn.
            if (strike == 1 && "GEAR-WIPE".equalsIgnoreCase(settings.getFirstPunishment())) {
                killer.getInventory().clear();
            }
            messages.messageRaw(killer, texts.getSpawnCampWarning(), Map.of("victim", victim.getName()));
        }
        return true;
    }

    private void recordFlows(long matchId, Player killer, Player victim, Role killerRole, Role victimRole, long now) {
        // Without a score service the punishment still applies; only the flows are skipped.
        if (scores == null) {
            return;
        }
        scores.recordFlow(new ScoreFacts.FlowFacts(matchId, ScoreFacts.FlowKind.SPAWN_CAMP, killer.getUniqueId(),
                killer.getName(), killerRole, now));
        scores.recordFlow(new ScoreFacts.FlowFacts(matchId, ScoreFacts.FlowKind.SPAWN_CAMP_TARGET,
                victim.getUniqueId(), victim.getName(), victimRole, now));
    }
}
