package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.Role;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Live statistics: each match's per-player slices, every player's career, and the sessions
 * started per lobby. Careers are loaded from the repository when a player is first seen and saved
 * when a match completes; all database work runs off the main thread, one task after another, so
 * a career is never read back before the save queued ahead of it. Without a repository
 * (statistics off or the database down) everything is kept in memory only.
 */
public final class StatsManager {
    /**
     * Slices of this many matches are kept, oldest dropped first; a finished match's slices stay
     * readable for the history capture and the report after it.
     */
    private static final int KEPT_MATCHES = 64;

    /** Where the manager logs and schedules its background work. */
    public record StatsLogs(JManhuntLogger log, Logger bukkitLog, TaskScheduler tasks) {
    }

    /** The message service and game texts of the running message files. */
    public record StatsTexts(MessageService messages, GameMessages game) {
    }

    private final StatsLogs logs;
    private final Supplier<MatchQuery> queries;
    private final OverrideService overrides;
    private final StatsTexts texts;
    private final StatisticsRepository repository;
    private final Executor background;

    /**
     * Insertion-ordered, so reading a match never refreshes it; opening the 65th match drops the
     * one opened first.
     */
    private final Map<Long, Map<UUID, Stats>> slices = new LinkedHashMap<>() {
        @Override protected boolean removeEldestEntry(Map.Entry<Long, Map<UUID, Stats>> eldest) {
            return size() > KEPT_MATCHES;
        }
    };
    private final Map<UUID, CareerStats> careers = new HashMap<>();
    private final Map<Integer, Long> lobbySessions = new HashMap<>();
    /** The last queued database task; each new one runs after it. */
    private CompletableFuture<Void> queue = CompletableFuture.completedFuture(null);
    private boolean warnedDbDown;

    public StatsManager(StatsLogs logs, Supplier<MatchQuery> queries, OverrideService overrides, StatsTexts texts,
                        StatisticsRepository repository) {
        this.logs = logs;
        this.queries = queries;
        this.overrides = overrides;
        this.texts = texts;
        this.repository = repository;
        // Only hands tasks to the scheduler's async runner; the one-after-another order comes from
        // chaining on queue.
        this.background = task -> logs.tasks().runAsync(task);
    }

    /**
     * Reads the stored session counts per lobby in the background. Sessions counted before the
     * read finishes are added on top of the stored ones.
     */
    public void loadLobbySessionsAsync() {
        if (repository == null) return;
        submit(() -> {
            Map<Integer, Long> stored = repository.lobbySessions();
            synchronized (this) {
                // Adds to the stored count instead of replacing it, e.g. 2 sessions counted live
                // plus 10 stored gives 12.
                stored.forEach((lobby, count) -> lobbySessions.merge(lobby, count, Long::sum));
            }
        });
    }

    /** Sessions started in the lobby, 0 when none. */
    public synchronized long lobbySessions(int lobbyId) {
        return lobbySessions.getOrDefault(lobbyId, 0L);
    }

    /**
     * The player's slice of the match, opened on first use with the player's name and the current
     * time as its start. The first slice of a match counts a started session for its lobby.
     */
    public synchronized Stats getOrCreate(long matchId, UUID playerId) {
        Map<UUID, Stats> match = slices.get(matchId);
        if (match == null) {
            match = new LinkedHashMap<>();
            slices.put(matchId, match);
            // Runs under this manager's monitor, which guards lobbySessions.
            noteSessionStarted(matchId);
        }
        Stats stats = match.get(playerId);
        if (stats == null) {
            stats = new Stats(nameOf(playerId), System.currentTimeMillis());
            match.put(playerId, stats);
        }
        return stats;
    }

    /** The player's slice of the match, if one was opened. */
    public synchronized Optional<Stats> matchStats(long matchId, UUID playerId) {
        Map<UUID, Stats> match = slices.get(matchId);
        return match == null ? Optional.empty() : Optional.ofNullable(match.get(playerId));
    }

    /** A copy of the match's slices by player, in the order they were opened; empty if none. */
    public synchronized Map<UUID, Stats> matchSlice(long matchId) {
        Map<UUID, Stats> match = slices.get(matchId);
        // The map is a copy, but its Stats values are the live objects.
        return match == null ? Map.of() : new LinkedHashMap<>(match);
    }

    /**
     * The player's live career. A player not yet loaded gets a fresh row at once, filled from the
     * repository in the background.
     */
    public synchronized CareerStats career(UUID playerId) {
        CareerStats career = careers.get(playerId);
        if (career == null) {
            career = new CareerStats();
            career.player = nameOf(playerId);
            careers.put(playerId, career);
            // When the load finishes this row is replaced in the map, so a reference held by a
            // caller stops receiving later counts.
            loadCareer(playerId);
        }
        return career;
    }

    /**
     * Counts a death in the player's career under the role they died as. The match slice is the
     * caller's to update.
     */
    public synchronized void recordDeath(UUID playerId, Role role) {
        // For a first-seen player this queues a load; the death lands on the fresh row and
        // loadCareer carries it over.
        CareerStats career = career(playerId);
        career.deaths++;
        if (role == Role.HUNTER) {
            career.hunterDeaths++;
        } else if (role == Role.SPEEDRUNNER) {
            career.runnerDeaths++;
        }
    }

    /**
     * Credits a player kill to the killer's match slice and career, under the killer's role. The
     * slice takes the role when it has none yet.
     */
    public synchronized void recordPlayerKill(long matchId, UUID killerId, Role killerRole, Role victimRole) {
        // Only kills of the other side count; the callers skip non-participant killers already.
        if (!killerRole.isParticipant() || victimRole != killerRole.opposite()) return;
        // This may open the match's first slice and so count a session for its lobby.
        Stats stats = getOrCreate(matchId, killerId);
        stats.kills++;
        // An earlier stamp is never overwritten.
        if (stats.role == Role.NONE) {
            stats.role = killerRole;
        }
        CareerStats career = career(killerId);
        career.kills++;
        if (killerRole == Role.HUNTER) {
            career.hunterKills++;
        } else {
            career.speedrunnerKills++;
        }
    }

    /**
     * Folds a finished match into the careers of its participants: a session and playtime under
     * the slice's role, the win or loss and streak, final kills, damage, score and MVP. Kills and
     * deaths reached the careers as they happened. Each career is then saved and read back in the
     * background.
     */
    public void completeMatch(long matchId, Role winner, ScoreFold fold) {
        long now = System.currentTimeMillis();
        // Insertion-ordered so the database tasks queue in slice order.
        Map<UUID, CareerStats> saves = new LinkedHashMap<>();
        // Holds only decided players; a draw leaves no entry, so both flags passed to addCareer
        // are false.
        Map<UUID, Boolean> wins = new HashMap<>();
        synchronized (this) {
            // matchSlice takes the same monitor again, which Java allows.
            for (Map.Entry<UUID, Stats> entry : matchSlice(matchId).entrySet()) {
                Stats slice = entry.getValue();
                // A slice never stamped with a side gets no session, playtime or result.
                if (!slice.role.isParticipant()) continue;
                UUID playerId = entry.getKey();
                // A winner that is neither side leaves both won and lost false, treated as a draw.
                boolean won = winner == slice.role;
                boolean lost = winner == slice.role.opposite();
                CareerStats delta = deltaOf(playerId, slice, won, fold, now);
                // The live career is updated at once; database work is queued only after the lock
                // is released.
                apply(career(playerId), delta, won, lost);
                saves.put(playerId, delta);
                if (won || lost) wins.put(playerId, won);
            }
        }
        if (repository == null) return;
        for (Map.Entry<UUID, CareerStats> save : saves.entrySet()) {
            UUID playerId = save.getKey();
            Boolean won = wins.get(playerId);
            submit(() -> {
                // The delta carries kills and deaths, which so far only reached the live career.
                repository.addCareer(playerId, save.getValue(), Boolean.TRUE.equals(won), Boolean.FALSE.equals(won));
                // Queued after the save, so the read-back includes it.
                CareerStats stored = repository.loadCareer(playerId);
                synchronized (this) {
                    careers.put(playerId, stored);
                }
            });
        }
    }

    /** One match's additions for a participant, kills and deaths included for the stored row. */
    private static CareerStats deltaOf(UUID playerId, Stats slice, boolean won, ScoreFold fold, long now) {
        boolean hunter = slice.role == Role.HUNTER;
        CareerStats delta = new CareerStats();
        // A null name becomes empty so that apply's isEmpty check keeps the known name.
        delta.player = slice.player == null ? "" : slice.player;
        // A slice opened after the end (clock skew) adds no time rather than taking some away.
        long played = Math.max(0L, now - slice.matchStartedAt);
        delta.sessions = 1;
        int score = fold.scoreOf(playerId);
        // Called on playerId, so a missing MVP id just gives false.
        boolean mvp = playerId.equals(fold.mvpId());
        delta.kills = slice.kills;
        delta.deaths = slice.deaths;
        delta.finalKills = slice.finalKills;
        // Slices count health points; careers, like the match rows, are kept in hearts.
        delta.damage = slice.damage / 2.0D;
        delta.damageTaken = slice.damageTaken / 2.0D;
        delta.totalScore = score;
        delta.mvps = mvp ? 1 : 0;
        if (hunter) {
            delta.timeHunter = played;
            delta.hunterSessions = 1;
            delta.hunterKills = slice.kills;
            delta.hunterDeaths = slice.deaths;
            delta.hunterFinalKills = slice.finalKills;
            // The role damage takes the already halved value.
            delta.hunterDamage = delta.damage;
            delta.hunterScore = score;
            delta.hunterWins = won ? 1 : 0;
        } else {
            delta.timeSpeedrunner = played;
            delta.speedrunnerSessions = 1;
            delta.speedrunnerKills = slice.kills;
            delta.runnerDeaths = slice.deaths;
            delta.runnerFinalKills = slice.finalKills;
            delta.runnerDamage = delta.damage;
            delta.runnerScore = score;
            delta.speedrunnerWins = won ? 1 : 0;
        }
        // The MVP counts under the role the ledger gave it, as the fold reports.
        if (mvp && fold.mvpRole() == Role.HUNTER) {
            delta.hunterMvps = 1;
        } else if (mvp && fold.mvpRole() == Role.SPEEDRUNNER) {
            delta.runnerMvps = 1;
        }
        // At most 1, since only one role's win is set.
        delta.wins = delta.hunterWins + delta.speedrunnerWins;
        return delta;
    }

    /** Adds a match to the live career; kills and deaths are already there. */
    private static void apply(CareerStats career, CareerStats delta, boolean won, boolean lost) {
        // An empty name never overwrites a known one.
        if (!delta.player.isEmpty()) career.player = delta.player;
        career.timeHunter += delta.timeHunter;
        career.timeSpeedrunner += delta.timeSpeedrunner;
        career.sessions += delta.sessions;
        career.hunterSessions += delta.hunterSessions;
        career.speedrunnerSessions += delta.speedrunnerSessions;
        career.finalKills += delta.finalKills;
        career.hunterFinalKills += delta.hunterFinalKills;
        career.runnerFinalKills += delta.runnerFinalKills;
        career.damage += delta.damage;
        career.hunterDamage += delta.hunterDamage;
        career.runnerDamage += delta.runnerDamage;
        career.damageTaken += delta.damageTaken;
        career.totalScore += delta.totalScore;
        career.hunterScore += delta.hunterScore;
        career.runnerScore += delta.runnerScore;
        career.mvps += delta.mvps;
        career.hunterMvps += delta.hunterMvps;
        career.runnerMvps += delta.runnerMvps;
        career.hunterWins += delta.hunterWins;
        career.speedrunnerWins += delta.speedrunnerWins;
        // Recomputed from the role wins rather than incremented, so it always equals their sum.
        career.wins = career.hunterWins + career.speedrunnerWins;
        // A match with no winner (a draw) leaves the streak as it was.
        if (won) {
            career.winStreak++;
            // For example streak 3 and best 5 become streak 4 and best 5.
            career.bestWinStreak = Math.max(career.bestWinStreak, career.winStreak);
        } else if (lost) {
            career.winStreak = 0;
        }
    }

    /**
     * Only called from getOrCreate, so it runs under the monitor.
     */
    private void noteSessionStarted(long matchId) {
        MatchQuery query = queries.get();
        // Before the game is bound, or for a match the query does not know (or one outside any
        // lobby), the session counts for no lobby.
        Integer lobbyId = query == null ? null : query.lobbyOf(matchId);
        if (lobbyId == null) return;
        lobbySessions.merge(lobbyId, 1L, Long::sum);
        if (repository != null) {
            // The stored count grows in the background; the live count above already includes this
            // session.
            submit(() -> repository.addLobbySession(lobbyId));
        }
    }

    private void loadCareer(UUID playerId) {
        if (repository == null) return;
        submit(() -> {
            CareerStats stored = repository.loadCareer(playerId);
            synchronized (this) {
                CareerStats live = careers.get(playerId);
                // Kills and deaths counted while the row was loading are kept on top of it.
                if (live != null) {
                    stored.kills += live.kills;
                    stored.hunterKills += live.hunterKills;
                    stored.speedrunnerKills += live.speedrunnerKills;
                    stored.deaths += live.deaths;
                    stored.hunterDeaths += live.hunterDeaths;
                    stored.runnerDeaths += live.runnerDeaths;
                    // A stored row with no name keeps the live one.
                    if (stored.player.isEmpty()) stored.player = live.player;
                }
                careers.put(playerId, stored);
            }
        });
    }

    /** The online name, else the last known career name, else the server's record; empty if none. */
    private String nameOf(UUID playerId) {
        Player online = Bukkit.getPlayer(playerId);
        if (online != null) return online.getName();
        CareerStats known = careers.get(playerId);
        if (known != null && !known.player.isEmpty()) return known.player;
        String stored = Bukkit.getOfflinePlayer(playerId).getName();
        // The server may know no name for a player never seen, giving null.
        return stored == null ? "" : stored;
    }

    /** Queues database work behind the tasks before it; a failure warns once until one succeeds. */
    private synchronized void submit(DatabaseTask task) {
        // A task starts only once the previous one has finished. Exceptions are caught inside, so
        // the chain never completes exceptionally and later tasks still run.
        queue = queue.thenRunAsync(() -> {
            try {
                task.run();
                synchronized (this) {
                    // A success re-arms the warning for the next failure.
                    warnedDbDown = false;
                }
            } catch (Exception failed) {
                warnDbDown(failed);
            }
        }, background);
    }

    private synchronized void warnDbDown(Exception failed) {
        // Repeated failures log nothing more until a task succeeds.
        if (!warnedDbDown) {
            warnedDbDown = true;
            logs.log().warning("Career statistics could not be saved or loaded: " + failed.getMessage());
        }
    }

    @FunctionalInterface
    private interface DatabaseTask {
        /**
         * Throws Exception so repository calls need no wrapping of checked exceptions.
         */
        void run() throws Exception;
    }
}
