package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.config.DurationFormat;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.WinConditionEngine;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.MessageService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.scheduler.BukkitTask;

/**
 * The timed win conditions of running matches: once a second (every 20 server ticks) of game
 * time each begun match's play time is checked against the lobby's earliest timed edge; when it is reached the edge's side wins (or the
 * match is cancelled when the edge has no winner). A minute and ten seconds before, the match is
 * warned.
 */
public final class TimeLimitService {
    /** The logger and the scheduler the clock runs on. */
    public record TimeEdge(JManhuntLogger log, TaskScheduler tasks) {}

    /** The texts of the warnings and the time-up line. */
    public record TimeTexts(MatchMessaging messaging, GameMessages game, MessageService messages) {}

    /** Seconds before the edge at which the match is warned. */
    static final List<Integer> WARNINGS = List.of(60, 10);

    private final TimeEdge edge;
    private final WinConditionEngine engine;
    private final MatchStore store;
    private final TimeTexts texts;
    private final MatchControl control;
    private final Map<Long, BukkitTask> clocks = new HashMap<>();

    public TimeLimitService(TimeEdge edge, WinConditionEngine engine, MatchStore store, TimeTexts texts,
                            MatchControl control) {
        this.edge = edge;
        this.engine = engine;
        this.store = store;
        this.texts = texts;
        this.control = control;
    }

    /** Starts the match's clock; nothing runs when the lobby has no timed edge. */
    public void start(GameInstance instance) {
        // Stopping first means a restart never leaves two clocks running for one match.
        stop(instance.matchId());
        List<WinConditionEngine.TimeEdge> edges = engine.timeEdges(instance.originLobbyId());
        if (edges.isEmpty()) {
            return;
        }
        // Only the first edge runs a clock. Later edges are never timed here.
        WinConditionEngine.TimeEdge first = edges.get(0);
        long matchId = instance.matchId();
        // A one-element array lets the timer lambda count its own runs. Played time is the number
        // of runs, not wall-clock time.
        long[] played = {0L};
        // The first run comes after 20 ticks with played = 1.
        clocks.put(matchId, edge.tasks().runTimer(() -> tick(matchId, first, ++played[0]), 20L, 20L));
    }

    /** Stops the match's clock. */
    public void stop(long matchId) {
        BukkitTask clock = clocks.remove(matchId);
        if (clock != null) {
            clock.cancel();
        }
    }

    private void tick(long matchId, WinConditionEngine.TimeEdge timed, long playedSeconds) {
        GameInstance instance = store.instance(matchId).orElse(null);
        if (instance == null || !instance.active() || instance.ending()) {
            stop(matchId);
            return;
        }
        // For example, with a 600 s edge, run 540 leaves 60 (warning), run 590 leaves 10 (warning)
        // and run 600 leaves 0 (time up).
        long left = timed.seconds() - playedSeconds;
        if (left > 0) {
            // Exact match, so each warning goes out once. An edge shorter than 60 s never sends
            // the 60 s warning.
            if (WARNINGS.contains((int) left)) {
                texts.messaging().sendToInstance(instance, cfg -> cfg.getGame().getTimeLeftWarning(),
                        Map.of("time", DurationFormat.format(left)));
            }
            return;
        }
        // The clock is stopped before ending the match so no later run repeats the time-up.
        stop(matchId);
        texts.messaging().sendToInstance(instance, cfg -> cfg.getGame().getTimeUp(),
                Map.of("time", DurationFormat.format(timed.seconds())));
        // An edge without a winner cancels the match instead of finishing it.
        if (timed.winner() == null) {
            edge.log().info("Match " + matchId + " reached its time limit; cancelling.");
            control.cancel(instance);
        } else {
            control.finish(instance, timed.winner(), true, null);
        }
    }
}
