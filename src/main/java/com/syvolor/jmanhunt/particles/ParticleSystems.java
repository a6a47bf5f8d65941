package com.syvolor.jmanhunt.particles;

import com.syvolor.jmanhunt.core.Ticks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.entity.Player;

/// Schedules the periodic production of [ParticleRequest]s: spawner
/// cadence, wave traversal, lifetimes, and per-system ids — all on the
/// shared tick clock driven by [#tick()].
///
/// One [Submission] (scope/namespace/audience/dispatch) covers a single
/// declaration; the scheduler re-emits it per cadence with a fresh
/// wave/spread per repetition.
public final class ParticleSystems {

    /**
     * One tick is 1/20 s, so wave progress per tick is velocity * 0.05 / axisLen; at velocity 2 on
     * a 4-block axis that is 0.025 per tick and a full sweep takes 40 ticks.
     */
    private static final double TICK_SECONDS = 0.05;

    /// Whose declaration owns a system.
    public enum Kind {
        /// A system belonging to a match.
        MATCH,
        /// A global particle system (server-lifetime scope).
        GLOBAL
    }

    /// Ownership scope: a live match or the server-lifetime global
    /// scope.
    public record Scope(Kind kind, long id) {}

    /// A running keyed system's address: scope + namespace + the
    /// authored effect id.
    public record Key(Scope scope, String namespace, String id) {}

    /// Everything the scheduler needs to know about WHO a declaration
    /// belongs to, beyond the request itself.
    public record Submission(
            Scope scope,
            String namespace,
            Predicate<Player> audience,
            String dispatchWorld,
            String modifierId) {
    }

    private final ParticleEmitter emitter;
    private final Random random;
    private final Consumer<String> warn;

    /// Systems with an id, addressable by cancel; registering the same
    /// key again replaces the previous system.
    private final Map<Key, RunningSystem> keyed = new LinkedHashMap<>();

    /// Id-less systems, removed when they finish or by the match sweep.
    private final List<RunningSystem> transientSystems = new ArrayList<>();

    /// Per-scope dedupe of warning messages.
    private final Map<Scope, Set<String>> warned = new HashMap<>();

    private long tick;

    public ParticleSystems(ParticleEmitter emitter, Random random, Consumer<String> warn) {
        this.emitter = emitter;
        this.random = random;
        this.warn = warn;
    }

    /// The emitter this scheduler drives, so both layers share one.
    public ParticleEmitter emitter() {
        return this.emitter;
    }

    /// Submits a declaration for scheduling: emits immediately when it
    /// has no tick cadence, registers a [RunningSystem] otherwise.
    /// Spawner-less waves traverse once and then stop (and deregister).
    /// Degenerate shape/mode pairings emit once with a warning instead
    /// of building wave geometry.
    public void submit(ParticleRequest request, Submission submission) {
        try {
            if (request == null || submission == null) {
                return;
            }
            this.submitGuarded(request, submission);
        } catch (RuntimeException failed) {
            // A null submission has no scope to dedupe against, so such failures are swallowed
            // silently.
            if (submission != null) {
                warnOnce(submission.scope(), submission.namespace(),
                        "system failed: " + failed.getClass().getSimpleName());
            }
        }
    }

    private void submitGuarded(ParticleRequest request, Submission submission) {
        ParticleSettings settings = request.settings();
        boolean wave = settings.mode().kind() == ParticleSettings.ModeKind.WAVE;
        boolean fountain = settings.mode().kind() == ParticleSettings.ModeKind.FOUNTAIN;
        Optional<ParticleSettings.Spawner> spawner = settings.spawner();
        // No spawner and no traversal means nothing repeats, so the request is emitted once and
        // never registered.
        if (spawner.isEmpty() && !wave && !fountain) {
            this.emitter.emit(request, submission.dispatchWorld(), submission.modifierId(), matchOf(submission.scope()));
            return;
        }
        if ((wave || fountain) && isDegenerateTraversal(request.shape())) {
            warnOnce(submission.scope(), submission.namespace(),
                    "waves need a traversable shape; emitting once.");
            this.emitter.emit(request, submission.dispatchWorld(), submission.modifierId(), matchOf(submission.scope()));
            return;
        }
        // A negative duration means no end tick; without an id nothing could cancel it, so it
        // degrades to a single emit.
        if (spawner.isPresent() && spawner.get().duration() < 0.0 && settings.id().isEmpty()) {
            warnOnce(submission.scope(), submission.namespace(),
                    "infinite spawners need an id to cancel; emitting once.");
            this.emitter.emit(request, submission.dispatchWorld(), submission.modifierId(), matchOf(submission.scope()));
            return;
        }
        // A spawner-less fountain loops forever (it never sets waveDone), so it likewise needs an
        // id.
        if (fountain && spawner.isEmpty() && settings.id().isEmpty()) {
            warnOnce(submission.scope(), submission.namespace(),
                    "looping fountains need an id to cancel; emitting once.");
            this.emitter.emit(request, submission.dispatchWorld(), submission.modifierId(), matchOf(submission.scope()));
            return;
        }
        register(request, submission, settings, spawner, wave || fountain);
    }

    private void register(
            ParticleRequest request,
            Submission submission,
            ParticleSettings settings,
            Optional<ParticleSettings.Spawner> spawner,
            boolean traverse) {
        for (String warning : request.warnings()) {
            warnOnce(submission.scope(), submission.namespace(), warning);
        }
        ParticleShapes.Generation base = ParticleShapes.generate(request.shape(), settings.spacing());
        if (base.points().isEmpty()) {
            warnOnce(submission.scope(), submission.namespace(), "shape generated no points; emitting nothing.");
            return;
        }
        if (base.truncated()) {
            warnOnce(submission.scope(), submission.namespace(),
                    "shape exceeds 4096 points and was resampled: widen spacing.");
        }
        // With no spawner the interval is 0, which disables the cadence branch in tickSystem.
        long intervalTicks = spawner.map(found -> toTicks(found.interval())).orElse(0L);
        Long endTick = null;
        if (spawner.isPresent() && spawner.get().duration() >= 0.0) {
            endTick = this.tick + toTicks(spawner.get().duration());
        }
        Key key = settings.id()
                .map(id -> new Key(submission.scope(), submission.namespace(), id))
                .orElse(null);
        // The first cadence spawn is one interval after registration, because the registration
        // itself emits the first pulse.
        RunningSystem system = new RunningSystem(key, submission, request, base, intervalTicks, endTick, this.tick + intervalTicks);
        if (key == null) {
            this.transientSystems.add(system);
        } else {
            // A replaced system is dropped without a final emit or warning.
            this.keyed.put(key, system); // replaces (and silently drops) any previous holder
        }
        // spread must run before the first emit so shown/shownU reflect this repetition's
        // transform.
        system.spread();
        if (traverse) {
            emitWave(system);
        } else {
            emitCurrent(system);
        }
    }

    /// Cancels a keyed system, dropping every future tick for it.
    /// Returns whether something was actually cancelled.
    public boolean cancel(Scope scope, String namespace, String id) {
        if (scope == null || namespace == null || id == null) {
            return false;
        }
        return this.keyed.remove(new Key(scope, namespace, id)) != null;
    }

    /// Advances the schedule exactly one tick. Per system the order is:
    /// end-of-lifetime check, then cadence spawn, then wave advance. A
    /// tick that spawns restarts the wave and skips the advance, so each
    /// pulse travels end to end.
    public void tick() {
        this.tick++;
        // Iterates a copy because remove and re-registration inside emitter callbacks would
        // otherwise change the live collections mid-loop.
        List<RunningSystem> snapshot = new ArrayList<>(this.keyed.values());
        snapshot.addAll(this.transientSystems);
        List<RunningSystem> finished = new ArrayList<>();
        for (RunningSystem system : snapshot) {
            tickSystem(system, finished);
        }
        // Removal is deferred until every system has ticked, keeping the snapshot and the maps
        // consistent during the pass.
        for (RunningSystem system : finished) {
            remove(system);
        }
    }

    private void tickSystem(RunningSystem system, List<RunningSystem> finished) {
        ParticleSettings.ModeKind kind = system.request.settings().mode().kind();
        boolean wave = kind == ParticleSettings.ModeKind.WAVE;
        boolean fountain = kind == ParticleSettings.ModeKind.FOUNTAIN;
        boolean traverse = wave || fountain;
        boolean restarted = false;
        // Only cadenced systems can expire by endTick; a cadence-less wave ends solely through
        // waveDone below.
        if (system.intervalTicks > 0L) {
            // The lifetime check runs before the spawn, so a spawn falling on endTick is never
            // emitted; a duration of 2 s with a 1 s interval spawns at registration and at +20
            // ticks only.
            if (system.endTick != null && this.tick >= system.endTick) {
                finished.add(system);
                return;
            }
            // nextTick advances by exactly one interval per spawn, so a missed tick never produces
            // a burst of catch-up spawns; at most one spawn per tick.
            if (this.tick >= system.nextTick) {
                system.nextTick += system.intervalTicks;
                system.waveP = 0.0;
                system.waveDone = false;
                system.spread();
                restarted = true;
                if (traverse) {
                    emitWave(system);
                } else {
                    emitCurrent(system);
                }
            }
        }
        // A restarted tick already emitted the wave at progress 0, so advancing here would skip
        // that first frame.
        if (traverse && !system.waveDone && !restarted) {
            // Progress can pass 1.0 in one step when velocity * 0.05 exceeds the axis length; a
            // fountain carries the overshoot, a wave just finishes.
            system.waveP += system.request.settings().mode().velocity() * TICK_SECONDS / system.base.axisLen();
            if (system.waveP >= 1.0) {
                if (fountain) {
                    // Only the overshoot is kept, so a fountain step of 1.3 restarts at 0.3; a
                    // step of 2 or more per tick still leaves waveP at 1 or above for the next
                    // emit.
                    system.waveP -= 1.0; // loop back to source, carrying the overshoot
                    emitWave(system);
                } else {
                    // Emit the fully-lit frame. A system with a cadence
                    // stays (silent until the next spawn); one without is
                    // removed right after it emits.
                    system.waveDone = true;
                    emitCurrent(system);
                    if (system.intervalTicks == 0L) {
                        finished.add(system);
                    }
                }
            } else {
                emitWave(system);
            }
        }
    }

    /// Match-end sweep: drops every system owned by the ended match
    /// (keyed + transient), its warning dedupe, and tells the emitter.
    public void clearMatch(long matchId) {
        Scope scope = new Scope(Kind.MATCH, matchId);
        this.keyed.entrySet().removeIf(entry -> entry.getKey().scope().equals(scope));
        this.transientSystems.removeIf(system -> system.submission.scope().equals(scope));
        // Dropping the dedupe set lets the same warnings show again in a later match with the same
        // id.
        this.warned.remove(scope);
        this.emitter.clearMatch(matchId);
    }

    private void emitCurrent(RunningSystem system) {
        this.emitter.emit(subset(system, system.shown), system.submission.dispatchWorld(),
                system.submission.modifierId(), matchOf(system.submission.scope()),
                system.submission.audience());
    }

    private void emitWave(RunningSystem system) {
        double start = system.request.settings().mode().start();
        List<double[]> revealed = new ArrayList<>();
        for (int index = 0; index < system.shown.size(); index++) {
            // shown and shownU must stay index-aligned; spread keeps them paired even when a Line
            // spread drops points.
            if (ParticleWave.visible(system.shownU[index], start, system.waveP)) {
                revealed.add(system.shown.get(index));
            }
        }
        this.emitter.emit(subset(system, revealed), system.submission.dispatchWorld(),
                system.submission.modifierId(), matchOf(system.submission.scope()),
                system.submission.audience());
    }

    /// A child request carrying an already-finalized custom-point set:
    /// world/settings ride along untouched, points skip re-generation.
    private static ParticleRequest subset(RunningSystem system, List<double[]> points) {
        return new ParticleRequest(
                new ParticleShape.Custom(points, system.base.anchor()),
                system.request.world(),
                system.request.settings(),
                system.request.flat(),
                List.of());
    }

    private static long matchOf(Scope scope) {
        // -1 marks a global system to the emitter.
        return scope.kind() == Kind.MATCH ? scope.id() : -1L;
    }

    /// Wave/fountain traversal is not supported on point and custom
    /// shapes.
    private static boolean isDegenerateTraversal(ParticleShape shape) {
        return shape instanceof ParticleShape.Point
                || shape instanceof ParticleShape.Custom;
    }

    private static long toTicks(double seconds) {
        return Ticks.secondsToTicks(seconds);
    }

    private void warnOnce(Scope scope, String namespace, String message) {
        // Global-scope sets are never cleared, so their warnings appear once per server lifetime.
        Set<String> seen = this.warned.computeIfAbsent(scope, ignored -> new HashSet<>());
        // Dedupe is per scope and per namespace+message; the newline separator keeps distinct
        // namespace/message pairs from colliding.
        if (seen.add(namespace + "\n" + message)) {
            if (scope.kind() == Kind.MATCH) {
                this.warn.accept("Modifier '" + namespace + "': " + message);
            } else {
                this.warn.accept("Particle system '" + namespace + "': " + message);
            }
        }
    }

    private void remove(RunningSystem system) {
        if (system.key == null) {
            this.transientSystems.remove(system);
        } else {
            // Removes only if the key still maps to this instance, so a system that replaced it
            // under the same key during this tick is kept.
            this.keyed.remove(system.key, system);
        }
    }

    /// One running system. `shown`/`shownU` are the spread-offset
    /// instance the waves restrict and emit (base points while random
    /// spread is off).
    private final class RunningSystem {
        private final Key key;
        private final Submission submission;
        private final ParticleRequest request;
        private final ParticleShapes.Generation base;
        private final long intervalTicks;
        private final Long endTick;
        private long nextTick;
        private double waveP;
        private boolean waveDone;
        private List<double[]> shown;
        private double[] shownU;

        private RunningSystem(Key key, Submission submission, ParticleRequest request,
                ParticleShapes.Generation base, long intervalTicks, Long endTick, long nextTick) {
            this.key = key;
            this.submission = submission;
            this.request = request;
            this.base = base;
            this.intervalTicks = intervalTicks;
            this.endTick = endTick;
            this.nextTick = nextTick;
            this.shown = base.points();
            this.shownU = base.waveU();
        }

        /// Recomputes `shown` from the scheduler's random: random spread
        /// on → fresh transform per repetition; off → the base layout
        /// verbatim.
        private void spread() {
            java.util.Optional<ParticleSettings.Spawner> spawner = this.request.settings().spawner();
            if (spawner.isEmpty() || !spawner.get().random()) {
                this.shown = this.base.points();
                this.shownU = this.base.waveU();
                return;
            }
            ParticleTransforms.Spread spread = ParticleTransforms.spread(
                    this.request.shape(), this.base, this.request.flat(), ParticleSystems.this.random);
            this.shown = spread.points();
            this.shownU = spread.u();
        }
    }
}
