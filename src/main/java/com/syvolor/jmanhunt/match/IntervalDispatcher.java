package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import org.bukkit.scheduler.BukkitTask;

/**
 * The match clock of the modifier engine: which modifiers a match runs (enabled in its lobby, one
 * per exclusive group), the delayed behavior runs ({@code options.delay}) and {@code <delay>}
 * continuations, and the ON_INTERVAL clocks. Everything scheduled belongs to a match and is
 * dropped with it.
 */
final class IntervalDispatcher {
    /** Runs one behavior of a modifier for a match, without targets. */
    @FunctionalInterface
    interface IntervalRunner {
        void run(String name, String id, long matchId);
    }

    /** One scheduled task of a match; {@code delayId} is null for anonymous ones. */
    private record Pending(String delayId, BukkitTask task) {}

    private final ConfigService config;
    private final OverrideService overrides;
    private final MatchQuery queries;
    private final TaskScheduler tasks;
    private final Random random;
    /**
     * Pending tasks by match id. An entry leaves its list when it fires or is cancelled, and the
     * whole list leaves with clearMatch, so an emptied list stays in the map until then.
     */
    private final Map<Long, List<Pending>> pending = new HashMap<>();

    IntervalDispatcher(ConfigService config, OverrideService overrides, MatchQuery queries, TaskScheduler tasks,
                       Random random) {
        this.config = config;
        this.overrides = overrides;
        this.queries = queries;
        this.tasks = tasks;
        this.random = random;
    }

    /**
     * The modifiers the match runs, in config order: those enabled in its lobby (or globally when
     * it has none), with only the winner of each exclusive group.
     */
    List<String> enabledModifiers(long matchId) {
        Integer lobby = queries.lobbyOf(matchId);
        List<String> enabled = new ArrayList<>();
        for (String name : config.modifierNames()) {
            if (overrides.modifierEnabled(lobby, name)) {
                enabled.add(name);
            }
        }
        // Lobby enablement is filtered first, so a modifier switched off in the lobby never wins
        // its exclusive group.
        return ExclusiveGroups.resolve(enabled, config.modifiers()::exclusiveGroup).active();
    }

    /** Runs the action after the behavior's {@code options.delay}, at once when it has none. */
    void runDelayed(String name, String id, Runnable action, long matchId) {
        long ticks = config.delayTicks(name, id);
        // A zero or negative delay runs the action inline, before this returns, without the
        // liveness check scheduled runs get.
        if (ticks <= 0) {
            action.run();
            return;
        }
        schedule(matchId, null, ticks, action);
    }

    /** Schedules a {@code <delay>} continuation of a behavior's list under the delay's id. */
    void scheduleDelay(String name, String id, long matchId, String delayId, long ticks, Runnable continuation) {
        // A negative delay is clamped to zero ticks rather than rejected.
        schedule(matchId, delayId, Math.max(0L, ticks), continuation);
    }

    /** Cancels the match's pending continuations of that delay id; returns how many were cancelled. */
    int cancelDelays(long matchId, String delayId) {
        List<Pending> list = pending.get(matchId);
        // A null id matches nothing, so anonymous tasks (stored with a null id) are only dropped
        // by clearMatch.
        if (list == null || delayId == null) {
            return 0;
        }
        int cancelled = 0;
        for (Iterator<Pending> it = list.iterator(); it.hasNext(); ) {
            Pending entry = it.next();
            if (delayId.equals(entry.delayId())) {
                entry.task().cancel();
                it.remove();
                cancelled++;
            }
        }
        return cancelled;
    }

    private void schedule(long matchId, String delayId, long ticks, Runnable action) {
        // The one-element array lets the task reach its own Pending, which can only be built once
        // runLater has returned the task.
        Pending[] self = new Pending[1];
        BukkitTask task = tasks.runLater(() -> {
            List<Pending> list = pending.get(matchId);
            if (list != null) {
                // The task removes itself before running, so a cancelDelays during the action
                // neither counts nor cancels the task that is already running.
                list.remove(self[0]);
            }
            // A match that ended or is ending drops what it still had queued.
            if (live(matchId)) {
                action.run();
            }
        }, ticks);
        self[0] = new Pending(delayId, task);
        pending.computeIfAbsent(matchId, k -> new ArrayList<>()).add(self[0]);
    }

    private boolean live(long matchId) {
        // A match missing from the queries counts as not live.
        return queries.instance(matchId).map(i -> i.active() && !i.ending()).orElse(false);
    }

    /**
     * Starts the ON_INTERVAL clocks of the match's modifiers: each behavior fires every
     * {@code interval} seconds, shifted by up to {@code deviation} seconds either way each time. A
     * missing or negative interval never fires.
     */
    void startIntervals(long matchId, IntervalRunner runner) {
        for (String name : enabledModifiers(matchId)) {
            for (String id : config.behaviorIds(name)) {
                if (!ModifierTriggers.runsOn(config.runsOn(name, id), "ON_INTERVAL")) {
                    continue;
                }
                intervalOf(name, id).ifPresent(settings -> armInterval(matchId, name, id, settings, runner));
            }
        }
    }

    private Optional<ModifierBehavior.IntervalSettings> intervalOf(String name, String id) {
        ModifierBehavior behavior = config.modifiers().behavior(name, id);
        if (behavior == null || behavior.getOptions() == null
                || behavior.getOptions().getIntervalSettings() == null) {
            return Optional.empty();
        }
        ModifierBehavior.IntervalSettings settings = behavior.getOptions().getIntervalSettings();
        Double interval = settings.getInterval();
        // Zero is allowed here and becomes the one-tick minimum below; null, NaN and negative give
        // no clock.
        if (interval == null || interval.isNaN() || interval < 0.0) {
            return Optional.empty();
        }
        return Optional.of(settings);
    }

    private void armInterval(long matchId, String name, String id, ModifierBehavior.IntervalSettings settings,
                             IntervalRunner runner) {
        double seconds = settings.getInterval();
        // Deviation is taken without its sign; null or NaN means none.
        double deviation = settings.getDeviation() == null || settings.getDeviation().isNaN()
                ? 0.0 : Math.abs(settings.getDeviation());
        // nextDouble is in [0, 1), so the shift is in [-deviation, +deviation). Example: interval
        // 10 and deviation 2 give 8 to 12 seconds, which is 160 to 240 ticks.
        double shifted = seconds + (deviation > 0.0 ? (random.nextDouble() * 2.0 - 1.0) * deviation : 0.0);
        // An interval of zero fires every tick.
        long ticks = Math.max(1L, Math.round(Math.max(0.0, shifted) * 20.0));
        // At 20 ticks a second, a negative shift clamps to 0 and the result is at least one tick.
        // For example, 0.02 s rounds to 0 ticks and becomes 1.
        schedule(matchId, null, ticks, () -> {
            // A modifier switched off mid-match stops its clock.
            if (!enabledModifiers(matchId).contains(name)) {
                return;
            }
            runner.run(name, id, matchId);
            // Each firing arms a new one-shot task with a fresh random shift. The chain stops when
            // the modifier is disabled, the match is no longer live, or clearMatch runs.
            armInterval(matchId, name, id, settings, runner);
        });
    }

    /** Cancels everything the match still had scheduled. */
    void clearMatch(long matchId) {
        // The list is detached first, so a task already on its way finds no list to remove itself
        // from.
        List<Pending> list = pending.remove(matchId);
        if (list != null) {
            list.forEach(entry -> entry.task().cancel());
        }
    }
}
