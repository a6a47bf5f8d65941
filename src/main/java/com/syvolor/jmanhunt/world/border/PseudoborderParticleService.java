/*
 * Enforces and draws each live match's cell border on a five-tick timer that the constructor
 * starts. Each run walks the live matches that hold a cell and their online active players, and
 * builds the CellBorder square for the player's world. On every fourth run it pulls players back
 * inside, and on every run it sends them the wall points near them, filtered by pulse mode and
 * capped. One tick counter drives both the confinement cadence and the pulse phase.
 */
package com.syvolor.jmanhunt.world.border;

import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.particles.ParticleEmitter;
import com.syvolor.jmanhunt.particles.ParticleRequest;
import com.syvolor.jmanhunt.particles.ParticleSettings;
import com.syvolor.jmanhunt.particles.ParticleShape;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.world.WorldEngineService;
import com.syvolor.jmanhunt.world.border.paid.PaidPulse;
import com.syvolor.jmanhunt.world.cell.CellOrigin;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The pseudo border of each match's cell ({@link CellBorder}): once a second it pulls back the
 * active players who left it, and it draws its walls as particles
 * ({@code world-engine.world-border.particles}): each active player within {@code render-radius}
 * of a wall sees the patch of that wall around them. The interval pulse blinks the wall; the
 * premium sine wave sweeps across it.
 */
public final class PseudoborderParticleService {

    /** Ticks between emission runs. */
    private static final long EMIT_PERIOD_TICKS = 5L;

    /** Ticks between confinement runs: the border damage is per second. */
    private static final long CONFINE_PERIOD_TICKS = 20L;

    /** Namespace for all pseudo-border particle requests. */
    private static final String NAMESPACE = "engine:pseudoborder";

    private final FakeSpectatorService fakes;

    private final WorldEngineConfig settings;

    private final MatchStore store;

    private final WorldEngineService worldEngine;

    private final ParticleEmitter emitter;

    private final JManhuntLogger log;

    private final Edition edition;

    /**
     * Keeps the premium-clamp warning to one log line for the service's life; it is never reset.
     */
    private boolean warnedPulseClamp;

    /**
     * Game ticks since the timer started, in steps of five; it advances even while the border is
     * off.
     */
    private long tick;

    public PseudoborderParticleService(TaskScheduler tasks, FakeSpectatorService fakes, WorldEngineConfig settings,
            MatchStore store, WorldEngineService worldEngine, ParticleEmitter emitter, JManhuntLogger log,
            Edition edition) {
        this.fakes = fakes;
        this.settings = settings;
        this.store = store;
        this.worldEngine = worldEngine;
        this.emitter = emitter;
        this.log = log;
        this.edition = edition;
        // Delay and period are both five ticks, so the first run sees tick 5 and the first
        // confinement comes at tick 20.
        tasks.runTimer(this::tick, EMIT_PERIOD_TICKS, EMIT_PERIOD_TICKS);
    }

    private void tick() {
        tick += EMIT_PERIOD_TICKS;
        if (!settings.isEnabled() || !settings.getWorldBorder().isEnabled()) {
            return;
        }
        // True on every fourth run (tick 20, 40, ...), which makes the per-block damage a
        // once-a-second amount.
        boolean confine = tick % CONFINE_PERIOD_TICKS == 0;
        WorldEngineConfig.Particles particles = settings.getWorldBorder().getParticles();
        double radius = particles.getStyle().getRenderRadius();
        // The colour is premium: the free edition draws the default brand colour.
        String color = edition.refusesPaidContent() ? null : particles.getStyle().getColor();
        ParticleSettings.Style style = new ParticleSettings.Style(
                PseudoBorderParticle.parse(particles.getStyle().getType()).particle().name(),
                Optional.of(HexColors.orBrand(color)));
        for (GameInstance instance : store.liveInstances()) {
            // A match without a cell index has no square to confine its players to.
            if (instance.cellIndex().isEmpty()) {
                continue;
            }
            CellOrigin cell = worldEngine.cellOrigin(instance.cellIndex().getAsLong());
            for (Player player : store.onlineActivePlayers(instance)) {
                // Dead players, fake spectators and players outside the match worlds are neither
                // pulled back nor shown the walls.
                if (player.isDead() || fakes.isFakeSpectator(player) || !worldEngine.isMatchWorld(player.getWorld())) {
                    continue;
                }
                // Built per player since it depends on their world: scaled down by 8 in the
                // nether, empty in an End.
                Optional<CellBorder.Square> square = CellBorder.of(settings.getWorldBorder(), worldEngine.cellSize(),
                        cell, instance.begun(), player.getWorld());
                if (square.isEmpty()) {
                    continue;
                }
                if (confine) {
                    CellBorder.confine(player, square.get(), settings.getWorldBorder().getDamage());
                }
                // Points are gathered after confinement, from the location read then; a render
                // radius of zero or less turns drawing off but leaves confinement on.
                List<double[]> points = radius > 0.0
                        ? wallPoints(square.get(), player.getLocation(), radius, particles) : List.of();
                if (!points.isEmpty()) {
                    emit(instance.matchId(), player, points, style);
                }
            }
        }
    }

    /** The visible wall points within {@code radius} of the player, capped per player. */
    private List<double[]> wallPoints(CellBorder.Square square, Location at, double radius,
            WorldEngineConfig.Particles particles) {
        // Spacing and cap are floored at 1, so the grid loops always advance and each player may
        // get at least one point.
        double spacing = Math.max(1, particles.getStyle().getParticleSpacing());
        int cap = Math.max(1, particles.getStyle().getMaxParticlesPerPlayer());
        PulseMode pulse = pulseMode(particles);
        List<double[]> points = new ArrayList<>();
        // Example: with centre x 0, half 250, a player at x 240 and radius 16, the wall at 250 is
        // 10 away and gets a patch, while the one at -250 is skipped. Near a corner two walls
        // share one cap, x walls first.
        double[] xWalls = {square.centerX() - square.half(), square.centerX() + square.half()};
        double[] zWalls = {square.centerZ() - square.half(), square.centerZ() + square.half()};
        for (double wall : xWalls) {
            if (Math.abs(at.getX() - wall) <= radius) {
                patch(points, at, radius, spacing, cap, wall, true, particles, pulse);
            }
        }
        for (double wall : zWalls) {
            if (Math.abs(at.getZ() - wall) <= radius) {
                patch(points, at, radius, spacing, cap, wall, false, particles, pulse);
            }
        }
        return points;
    }

    /** Adds the wall points of one wall near the player: a grid in the wall plane, inside the sphere. */
    private void patch(List<double[]> points, Location at, double radius, double spacing, int cap, double wall,
            boolean xWall, WorldEngineConfig.Particles particles, PulseMode pulse) {
        double along = xWall ? at.getZ() : at.getX();
        // The grid starts at a multiple of the spacing, so points stay fixed in the world as the
        // player moves: along 103.7, radius 16 and spacing 2 give a from 86 up to 118.
        for (double a = Math.floor((along - radius) / spacing) * spacing; a <= along + radius; a += spacing) {
            for (double y = Math.floor((at.getY() - radius) / spacing) * spacing; y <= at.getY() + radius; y += spacing) {
                double[] point = xWall ? new double[] {wall, y, a} : new double[] {a, y, wall};
                double dx = point[0] - at.getX();
                double dy = point[1] - at.getY();
                double dz = point[2] - at.getZ();
                // Points beyond the sphere or hidden by the pulse are skipped before the cap
                // check, so they use none of the cap.
                if (dx * dx + dy * dy + dz * dz > radius * radius || !visible(point, at, particles, pulse)) {
                    continue;
                }
                // Returning leaves this wall only; wallPoints still calls the next wall, which
                // returns at its first kept point.
                if (points.size() >= cap) {
                    return;
                }
                points.add(point);
            }
        }
    }

    private boolean visible(double[] point, Location at, WorldEngineConfig.Particles particles, PulseMode pulse) {
        if (pulse == PulseMode.SINE_WAVE) {
            double phase = PaidPulse.wavePhase(point[0] - at.getX(), point[1] - at.getY(),
                    particles.getWave().getWaveDirectionAngle(), particles.getWave().getWaveLength());
            return PaidPulse.waveVisible(phase, particles.getWave().getWaveSpeed(), tick);
        }
        // The interval ignores the point, so all walls blink together. Example: an interval of 1 s
        // gives 20-tick phases, and tick 25 falls in phase 1, which is odd, so the wall is hidden.
        return BorderParticles.intervalVisible(tick, particles.getWave().getInterval());
    }

    /** The configured pulse mode; the sine wave falls back to interval on the free edition (warning once). */
    private PulseMode pulseMode(WorldEngineConfig.Particles particles) {
        // Called for each player on each run; the parse repeats, but the warning below is logged
        // once.
        PulseMode mode = PulseMode.parse(particles.getWave().getPulseMode());
        if (mode != PulseMode.SINE_WAVE || !edition.refusesPaidContent()) {
            return mode;
        }
        if (!warnedPulseClamp) {
            warnedPulseClamp = true;
            log.warning(OverrideService.clampMessage("world-engine.world-border.particles.wave.pulse-mode",
                    "SINE_WAVE", "INTERVAL", "sine-wave visuals need premium"));
        }
        return PulseMode.INTERVAL;
    }

    private void emit(long matchId, Player player, List<double[]> points, ParticleSettings.Style style) {
        Location at = player.getLocation();
        // Spacing and pulse were already applied when the points were chosen, so these settings
        // pass the style with the default spacing and interval mode.
        ParticleSettings particleSettings = new ParticleSettings(style, ParticleSettings.DEFAULT_SPACING,
                ParticleSettings.Mode.interval(), Optional.empty(), Optional.empty());
        emitter.emitTo(new ParticleRequest(new ParticleShape.Custom(points, new double[] {at.getX(), at.getY(), at.getZ()}),
                at.getWorld().getName(), particleSettings, false, List.of()), null, player, NAMESPACE, matchId);
    }
}
