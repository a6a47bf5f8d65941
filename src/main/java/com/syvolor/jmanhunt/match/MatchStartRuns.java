package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.match.prestart.HeadstartState;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

// The round-start half of the modifier engine: the ON_START behaviors run as a match starts, the
// post-start run, and the delayed after-pre-start runs. Dispatch and command running are passed in.
final class MatchStartRuns {
    private final MatchQuery queries;
    private final IntervalDispatcher intervals;
    private final ConfigService config;
    private final PlayerStateStore states;
    private final MatchLiveness liveness;
    private final BehaviorDispatch dispatch;
    private final CommandsRunner commands;

    MatchStartRuns(MatchQuery queries, IntervalDispatcher intervals, ConfigService config,
            PlayerStateStore states, MatchLiveness liveness, BehaviorDispatch dispatch,
            CommandsRunner commands) {
        this.queries = queries;
        this.intervals = intervals;
        this.config = config;
        this.states = states;
        this.liveness = liveness;
        this.dispatch = dispatch;
        this.commands = commands;
    }

    // Runs the ON_START behaviors that are not ordered after the pre-start phase, as the match starts.
    // Behaviors ordered after pre-start are left to the later runs.
    void runModifierStarts(long matchId) {
        // Only behaviors that trigger on ON_START and are not ordered after pre-start run here.
        // The rest are left to runPostStartModifiers and the delayed runs.
        for (String name : intervals.enabledModifiers(matchId)) {
            for (String id : config.behaviorIds(name)) {
                if (ModifierTriggers.runsOn(config.runsOn(name, id), "ON_START")
                        && !afterPrestart(name, id)) {
                    commands.run(name, id, matchId, List.of());
                }
            }
        }
    }

    // Runs the ON_START behaviors ordered after pre-start, once per match, while the match is live
    // and not ending.
    void runPostStartModifiers(long matchId) {
        Optional<GameInstance> found = queries.instance(matchId);
        if (found.isEmpty()) {
            return;
        }
        GameInstance instance = found.get();
        // The postStartFired flag is set before any behavior runs, so a second call for the same
        // match returns here and never runs the behaviors twice.
        if (instance.postStartFired() || !instance.active() || instance.ending()) {
            return;
        }
        instance.setPostStartFired(true);

        // every online participant counts as having had both the start and the after gates fired
        for (org.bukkit.entity.Player participant : queries.onlineParticipants(matchId)) {
            instance.markStartFired(participant.getUniqueId());
            instance.markAfterFired(participant.getUniqueId());
        }
        for (String name : intervals.enabledModifiers(matchId)) {
            for (String id : config.behaviorIds(name)) {
                if (ModifierTriggers.runsOn(config.runsOn(name, id), "ON_START")
                        && afterPrestart(name, id)) {
                    commands.run(name, id, matchId, List.of());
                }
            }
        }
    }

    // Queues the ON_START behaviors ordered after pre-start as delayed console dispatches while the
    // match is live and not ending.
    void runAfterConsole(long matchId) {
        Optional<GameInstance> found = queries.instance(matchId);
        if (found.isEmpty()) {
            return;
        }
        GameInstance instance = found.get();
        if (!instance.active() || instance.ending()) {
            return;
        }
        for (String name : intervals.enabledModifiers(matchId)) {
            for (String id : config.behaviorIds(name)) {
                if (ModifierTriggers.runsOn(config.runsOn(name, id), "ON_START")
                        && afterPrestart(name, id)) {
                    // The live check happens only now, at queue time. The queued dispatch passes
                    // an empty player list and markUsed true, and does not re-check liveness when
                    // it fires.
                    intervals.runDelayed(name, id,
                            () -> dispatch.dispatch(name, id, List.of(), matchId, List.of(), new HashSet<>(),
                                    null, true), matchId);
                }
            }
        }
    }

    // Runs the after-pre-start behaviors for the online participants not held by the opposite side's
    // armed headstart.
    void runAfterForUnheld(long matchId) {
        Optional<GameInstance> found = queries.instance(matchId);
        if (found.isEmpty()) {
            return;
        }
        GameInstance instance = found.get();
        List<Player> unheld = queries.onlineParticipants(matchId).stream()
                .filter(player -> !heldByHeadstart(instance, player)).toList();
        runAfterForPlayers(matchId, unheld);
    }

    // Runs the ON_START behaviors ordered after pre-start for exactly these players, each player at
    // most once per match (the after gate is taken on entry). Each delayed run re-checks which of the
    // players are still live before dispatching.
    void runAfterForPlayers(long matchId, List<Player> affiliated) {
        Optional<GameInstance> found = queries.instance(matchId);
        if (found.isEmpty()) {
            return;
        }
        GameInstance instance = found.get();
        if (!instance.active() || instance.ending()) {
            return;
        }
        // markAfterFired acts as a gate: only players whose mark is new get through. A repeated
        // call for the same players is therefore a no-op.
        List<Player> fresh = affiliated.stream()
                .filter(player -> instance.markAfterFired(player.getUniqueId())).toList();
        if (fresh.isEmpty()) {
            return;
        }
        for (String name : intervals.enabledModifiers(matchId)) {
            for (String id : config.behaviorIds(name)) {
                if (ModifierTriggers.runsOn(config.runsOn(name, id), "ON_START")
                        && afterPrestart(name, id)) {
                    // The list is filtered again when the task fires, because players may leave or
                    // the match may end during the delay.
                    intervals.runDelayed(name, id, () -> {
                        List<Player> live = fresh.stream()
                                .filter(player -> liveness.catchupLive(matchId, player)).toList();
                        if (!live.isEmpty()) {
                            dispatch.dispatch(name, id, live, matchId, List.of(), new HashSet<>(),
                                    null, false);
                        }
                    }, matchId);
                }
            }
        }
    }

    // Whether the behavior is ordered to run after the pre-start phase.
    private boolean afterPrestart(String name, String id) {
        return ModifierTriggers.runsAfterPrestart(config.preStartOrder(name, id));
    }

    /**
     * A player is held while the opposite side's headstart is armed. A null or non-participant
     * role, a missing headstart, or a lookup that throws all count as not held.
     */
    boolean heldByHeadstart(GameInstance instance, org.bukkit.entity.Player player) {
        Role playerRole = states.role(player);
        if (playerRole == null || !playerRole.isParticipant()) {
            return false;
        }
        try {
            HeadstartState frozen = instance.headstart(playerRole.opposite());
            return frozen != null && frozen.armed();
        } catch (RuntimeException ex) {
            return false;
        }
    }

    @FunctionalInterface
    interface BehaviorDispatch {
        void dispatch(String modifier, String behavior, List<Player> players, long matchId,
                      List<String> matches,
                      java.util.Set<String> usedTargetKeys,
                      java.util.function.Consumer<List<com.syvolor.jmanhunt.command.ItemSpec>> itemSink,
                      boolean markUsed
        );
    }

    @FunctionalInterface
    interface CommandsRunner {
        void run(String modifier, String behavior, long matchId, List<String> players);
    }
}
