/*
 * Runs a match through an asynchronous preparing phase before it starts. Before-hooks run first,
 * then an optional world preload that is polled until it stops running, then after-hooks and tail
 * hooks, and finally the completion consumer receives the session. Each session is kept in a map
 * keyed by match id. Most resume points revalidate it against that map and the match store, and
 * abandon it if anything changed. A watchdog can cancel preparing after a configured timeout, and
 * abandoning stops the session's tasks and frees its world cell according to the stage reached.
 */
package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.api.PrepareHook;
import com.syvolor.jmanhunt.api.model.PrepareContext;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.DebugLevel;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.message.DebugMessages;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.world.WorldEngineService;
import com.syvolor.jmanhunt.world.cell.CellOrigin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class MatchPrepareService {

    /**
     * Shared collaborators for the service; onComplete is called once per session, and only when
     * preparing finishes and still validates.
     */
    public record PrepareDeps(WorldEngineConfig engineSettings, JManhuntLogger log,
                               PlayerStateStore playerStates, WorldEngineService worldEngine, MatchStore store,
                               TaskScheduler tasks,
                               Consumer<PrepareSession> onComplete) {}

    /**
     * BEFORE lasts until the preload step hands over; AFTER makes releaseCell discard the cell
     * instead of releasing it.
     */
    enum PrepareStage { BEFORE, AFTER }

    /**
     * Mutable per-match state, read and written by the hook callbacks, poll timer and watchdog of
     * that match.
     */
    static final class PrepareSession {
        final GameInstance instance;
        final List<Player> participants;
        final List<Player> spectators;
        final int lobbyId;
        final Optional<CellOrigin> cell;
        final Location surroundOrigin;
        /**
         * Set by completion or abandon; validate rejects done sessions, so late hook or timer
         * callbacks stop without acting.
         */
        boolean done;
        /**
         * Set before the world engine call, so the cell is freed at most once even when abandon is
         * reached from several paths or the call throws.
         */
        boolean cellReleased;
        boolean staggered;
        PrepareStage stage = PrepareStage.BEFORE;
        /**
         * Scheduled task handles, null whenever nothing is scheduled; stopSessionTasks cancels and
         * clears both.
         */
        BukkitTask watchdog;
        BukkitTask poll;

        PrepareSession(GameInstance instance, List<Player> participants, List<Player> spectators,
                       int lobbyId, Optional<CellOrigin> cell, Location surroundOrigin) {
            this.instance = instance;
            this.participants = participants;
            this.spectators = spectators;
            this.lobbyId = lobbyId;
            this.cell = cell;
            this.surroundOrigin = surroundOrigin;
        }
    }

    /**
     * Sessions by match id; validate compares by identity, so callbacks of a replaced session for
     * the same id are ignored.
     */
    private final Map<Long, PrepareSession> preparing = new HashMap<>();
    private final PrepareDeps deps;
    /**
     * Hook suppliers are queried afresh each time a hook list runs; a null setter argument resets
     * them to an empty list.
     */
    private Supplier<List<PrepareHook>> prepareBefore = List::of;
    private Supplier<List<PrepareHook>> prepareAfter = List::of;
    private Supplier<List<PrepareHook>> prepareTail = List::of;
    /**
     * When null, cancelPreparing frees the match itself by clearing the flag and removing it from
     * the store.
     */
    private BiConsumer<GameInstance, Boolean> prepareCancel;

    public MatchPrepareService(PrepareDeps deps) {
        this.deps = deps;
    }

    void setPrepareHooks(Supplier<List<PrepareHook>> before, Supplier<List<PrepareHook>> after) {
        this.prepareBefore = before == null ? List::of : before;
        this.prepareAfter = after == null ? List::of : after;
    }

    void setPrepareTail(Supplier<List<PrepareHook>> tail) {
        this.prepareTail = tail == null ? List::of : tail;
    }

    void setPrepareCancel(BiConsumer<GameInstance, Boolean> cancel) {
        this.prepareCancel = cancel;
    }

    /**
     * A session that is still in the map but already marked done is reported as absent.
     */
    Optional<PrepareSession> session(long matchId) {
        return Optional.ofNullable(preparing.get(matchId)).filter(session -> !session.done);
    }

    /**
     * Only stops tasks and frees the cell; it does not cancel the preload or remove the match from
     * the store.
     */
    void abandonMatch(long matchId) {
        PrepareSession session = preparing.get(matchId);
        if (session != null) {
            abandon(session);
        }
    }

    /**
     * Keeps the original participants that are online, active in the instance and hold a
     * participant role, then appends store players not yet seen who hold such a role. For example,
     * original A,B with B offline plus store A,C gives A,C; HashSet.add returning false skips A.
     */
    List<Player> liveParticipants(PrepareSession session) {
        List<Player> current = new ArrayList<>(session.participants.stream()
                .filter(OfflinePlayer::isOnline)
                .filter(p -> session.instance.isActive(p.getUniqueId()))
                .filter(p -> roleOf(p).isParticipant())
                .toList());
        Set<UUID> seen = new HashSet<>();
        current.forEach(p -> seen.add(p.getUniqueId()));
        for (Player player : deps.store().onlineActivePlayers(session.instance)) {
            if (seen.add(player.getUniqueId()) && roleOf(player).isParticipant()) {
                current.add(player);
            }
        }
        return current;
    }

    private Role roleOf(Player player) {
        return deps.playerStates().role(player);
    }

    /**
     * Counts hunters and speedrunners among the given players and lets MatchFinishService decide
     * whether both sides can still play.
     */
    boolean sidesViable(List<Player> participants) {
        return MatchFinishService.canProgress(
                (int) participants.stream().filter(p -> roleOf(p) == Role.HUNTER).count(),
                (int) participants.stream().filter(p -> roleOf(p) == Role.SPEEDRUNNER).count());
    }

    /**
     * Any non-empty hook list forces preparing; otherwise it is needed only when there is a cell
     * and the preload is armed.
     */
    boolean needsPreparing(PrepareSession session) {
        if (!prepareBefore.get().isEmpty() || !prepareAfter.get().isEmpty() || !prepareTail.get().isEmpty()) {
            return true;
        }
        return session.cell.isPresent() && deps.worldEngine().chunkyMatchPreloadArmed();
    }

    /**
     * Registers the session before anything is scheduled, because validate requires it in the map
     * and the instance flagged as preparing.
     */
    void enterPreparing(PrepareSession session) {
        preparing.put(session.instance.matchId(), session);
        session.instance.setPreparing(true);
        deps.log().debug(DebugLevel.INFO, DebugMessages::getMatchPreparing,
                Map.of("lobby", String.valueOf(session.lobbyId)));
        armWatchdog(session);
        runPrepareHooks(session, true, () -> {
            if (!validate(session)) { abandon(session); return; }
            // Losing a side after the before-hooks cancels with rosterLoss true, unlike the
            // watchdog path.
            if (!sidesViable(liveParticipants(session))) { cancelPreparing(session, true); return; }
            awaitMatchPreload(session, () -> {
                // Switched before the after-hooks run, so an abandon from here on discards the
                // cell instead of releasing it.
                session.stage = PrepareStage.AFTER;
                runPrepareHooks(session, false, () ->
                        runPrepareTail(session, () -> completePreparing(session)));
            });
        });
    }

    void runPrepareHooks(PrepareSession session, boolean before, Runnable next) {
        runHookList(session, before ? prepareBefore : prepareAfter, next);
    }

    void runPrepareTail(PrepareSession session, Runnable next) {
        runHookList(session, prepareTail, next);
    }

    /**
     * List.copyOf throws on a null list or null elements, which is caught, so such a list counts
     * as empty.
     */
    private void runHookList(PrepareSession session, Supplier<List<PrepareHook>> supplier, Runnable next) {
        List<PrepareHook> hooks;
        try {
            hooks = List.copyOf(supplier.get());
        } catch (RuntimeException broken) {
            deps.log().warning("Prepare hooks unreadable: " + broken.getMessage() + "; continuing.");
            hooks = List.of();
        }
        // With no hooks the continuation runs synchronously, with no revalidation and no scheduler
        // hop.
        if (hooks.isEmpty()) {
            next.run();
            return;
        }
        PrepareContext context = new PrepareContext(session.instance.matchId(), session.lobbyId);
        List<CompletableFuture<Void>> stages = new ArrayList<>();
        for (PrepareHook hook : hooks) {
            stages.add(invokePrepareHook(hook, context));
        }
        // whenComplete can run on whatever thread completed the last hook, so the resume is handed
        // to the task scheduler and revalidated there.
        CompletableFuture.allOf(stages.toArray(CompletableFuture[]::new)).whenComplete((done, failed) -> {
            if (failed != null) {
                deps.log().warning("A prepare hook failed: " + failed.getMessage() + "; continuing.");
            }
            try {
                deps.tasks().run(() -> {
                    if (!validate(session)) { abandon(session); return; }
                    next.run();
                });
            } catch (RuntimeException broken) {
                abandon(session);
                deps.log().warning("Could not resume preparing match "
                        + session.instance.matchId() + ": " + broken.getMessage() + ".");
            }
        });
    }

    /**
     * Turns a null hook, a null stage, a failed stage or a synchronous throw, LinkageError
     * included, into a completed future, so one bad hook never fails allOf.
     */
    private CompletableFuture<Void> invokePrepareHook(PrepareHook hook, PrepareContext context) {
        if (hook == null) {
            return CompletableFuture.completedFuture(null);
        }
        try {
            CompletionStage<Void> stage = hook.prepare(context);
            if (stage == null) {
                return CompletableFuture.completedFuture(null);
            }
            return stage.toCompletableFuture().exceptionally(failed -> {
                deps.log().warning("A prepare hook failed: " + failed.getMessage() + "; continuing.");
                return null;
            });
        } catch (Exception | LinkageError broken) {
            deps.log().warning("A prepare hook threw " + broken.getClass().getSimpleName() + "; continuing.");
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Waits only when there is a cell and the world engine reports that a preload began. It then
     * polls every 20 ticks after a first 20-tick delay, and goes on unprepared if the timer cannot
     * be scheduled.
     */
    void awaitMatchPreload(PrepareSession session, Runnable next) {
        if (session.cell.isEmpty() || !deps.worldEngine().beginMatchPreload(session.cell.get())) {
            next.run();
            return;
        }
        try {
            session.poll = deps.tasks().runTimer(() -> pollMatchPreload(session, next), 20L, 20L);
        } catch (RuntimeException broken) {
            deps.log().warning("Could not poll the match preload: " + broken.getMessage()
                    + "; continuing unprepared.");
            next.run();
        }
    }

    /**
     * Each tick either abandons an invalid session, keeps waiting while the preload runs, or
     * cancels the timer and continues exactly once.
     */
    void pollMatchPreload(PrepareSession session, Runnable next) {
        if (!validate(session)) {
            abandon(session);
            return;
        }
        if (deps.worldEngine().matchPreloadRunning()) {
            return;
        }
        cancelTask(session.poll);
        session.poll = null;
        next.run();
    }

    /**
     * Final revalidation guards against cancellation during the tail hooks. The cell is not freed
     * here, because the session is handed on with it.
     */
    void completePreparing(PrepareSession session) {
        if (!validate(session)) {
            abandon(session);
            return;
        }
        session.done = true;
        stopSessionTasks(session);
        preparing.remove(session.instance.matchId());
        session.instance.setPreparing(false);
        deps.onComplete().accept(session);
    }

    /**
     * Abandons first so pending callbacks stop, then stops the preload. A delegate, when set,
     * takes over freeing the match; if it is absent or throws, the match is freed here.
     */
    void cancelPreparing(PrepareSession session, boolean rosterLoss) {
        abandon(session);
        try {
            deps.worldEngine().cancelMatchPreload();
        } catch (RuntimeException broken) {
            deps.log().warning("Could not cancel the match preload: " + broken.getMessage() + ".");
        }
        GameInstance instance = session.instance;
        if (prepareCancel != null) {
            try {
                prepareCancel.accept(instance, rosterLoss);
                return;
            } catch (Exception | LinkageError broken) {
                deps.log().warning("Prepare cancel threw " + broken.getClass().getSimpleName()
                        + "; freeing anyway.");
            }
        }
        instance.setPreparing(false);
        deps.store().removeInstance(instance.matchId());
    }

    void armWatchdog(PrepareSession session) {
        // Negative values clamp to 0, which disables the watchdog; for example, 30 seconds becomes
        // a delay of 600 ticks.
        int timeout = Math.max(0, deps.engineSettings().getPreloading().getPrepareTimeoutSeconds());
        if (timeout == 0) {
            return;
        }
        try {
            session.watchdog = deps.tasks().runLater(() -> fireWatchdog(session, timeout),
                    timeout * 20L);
        } catch (RuntimeException broken) {
            deps.log().warning("Could not arm the preparing watchdog: " + broken.getMessage() + ".");
        }
    }

    /**
     * A timeout is not a roster loss, so the cancel delegate receives false.
     */
    void fireWatchdog(PrepareSession session, int timeout) {
        if (!validate(session)) {
            abandon(session);
            return;
        }
        deps.log().warning("Match " + session.instance.matchId() + " preparing timed out after "
                + timeout + "s; cancelling.");
        cancelPreparing(session, false);
    }

    /**
     * Valid only if the session is not done, is the one mapped for its id, and the store holds
     * that same instance still active, preparing and not ending; a missing instance fails.
     */
    private boolean validate(PrepareSession session) {
        if (session.done || preparing.get(session.instance.matchId()) != session) {
            return false;
        }
        return deps.store().instance(session.instance.matchId())
                .map(instance -> instance == session.instance && instance.active()
                        && instance.preparing() && !instance.ending())
                .orElse(false);
    }

    private void abandon(PrepareSession session) {
        session.done = true;
        stopSessionTasks(session);
        // The two-argument remove deletes the entry only while it still maps to this session,
        // leaving a newer session under the same id untouched.
        preparing.remove(session.instance.matchId(), session);
        releaseCell(session);
    }

    private void releaseCell(PrepareSession session) {
        if (session.cellReleased || session.cell.isEmpty()) {
            return;
        }
        session.cellReleased = true;
        try {
            // A cell that reached the AFTER stage is discarded; an earlier one is only released.
            if (session.stage == PrepareStage.AFTER) {
                deps.worldEngine().discardMatchCell(session.cell.get());
            } else {
                deps.worldEngine().releaseMatchCell(session.cell.get());
            }
        } catch (RuntimeException broken) {
            deps.log().warning("Could not release match cell " + session.cell.get().index()
                    + ": " + broken.getMessage() + ".");
        }
    }

    private void stopSessionTasks(PrepareSession session) {
        cancelTask(session.watchdog);
        session.watchdog = null;
        cancelTask(session.poll);
        session.poll = null;
    }

    /**
     * Exceptions from cancelling are swallowed, so cleanup always goes on to clear the other task
     * and free the cell.
     */
    private static void cancelTask(BukkitTask task) {
        if (task == null) {
            return;
        }
        try {
            task.cancel();
        } catch (RuntimeException ignored) {
        }
    }
}
