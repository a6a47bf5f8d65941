package com.syvolor.jmanhunt.world.border;

import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.match.listeners.PlayerRespawnListener;
import com.syvolor.jmanhunt.match.prestart.HeadstartSphereService;
import com.syvolor.jmanhunt.particles.ParticleEmitter;
import com.syvolor.jmanhunt.particles.ParticleRequest;
import com.syvolor.jmanhunt.particles.ParticleSettings;
import com.syvolor.jmanhunt.particles.ParticleShape;
import com.syvolor.jmanhunt.particles.ParticleShapes;
import com.syvolor.jmanhunt.world.border.paid.PaidPulse;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Renders each active player's headstart sphere as particles, centered on the player's
 * restriction anchor (see {@link HeadstartSphereService#restrictionAnchor}).
 *
 * <p>Pulsing affects visuals only: it controls which points of the sphere's point cloud are
 * emitted on a given run.
 */
public final class HeadstartSphereParticleService {

    /** Ticks between emission runs. */
    private static final long EMIT_PERIOD_TICKS = 5L;

    /** Namespace for all headstart-sphere particle requests. */
    private static final String NAMESPACE = "engine:headstart-sphere";

    private final MatchSettings.HeadstartRestrictions restrictions;
    private final MatchStore store;
    private final Supplier<PlayerRespawnListener> respawn;
    private final ParticleEmitter emitter;
    private final JManhuntLogger log;
    private final Edition edition;
    /** Ensures the pulse-mode clamp is reported only once. */
    private boolean warnedPulseClamp;
    /** Ticks since service start; advances by EMIT_PERIOD_TICKS per run. */
    private long tick;

    public HeadstartSphereParticleService(TaskScheduler scheduler, MatchSettings.HeadstartRestrictions restrictions,
                                          MatchStore store, Supplier<PlayerRespawnListener> respawn,
                                          ParticleEmitter emitter, JManhuntLogger log, Edition edition) {
        this.restrictions = restrictions;
        this.store = store;
        this.respawn = respawn;
        this.emitter = emitter;
        this.log = log;
        this.edition = edition;
        // Delay and period are both the emit period, so the first run comes one period after
        // construction and tick starts from 5.
        scheduler.runTimer(this::tick, EMIT_PERIOD_TICKS, EMIT_PERIOD_TICKS);
    }

    private void tick() {
        // The counter advances even while the feature is disabled, so the pulse phase keeps pace
        // with elapsed time rather than resuming where it paused.
        tick += EMIT_PERIOD_TICKS;
        if (!restrictions.isEnabled() || !restrictions.getTraversal().isEnabled()
                || !restrictions.getSphere().isEnabled()) {
            return;
        }
        // No sphere to render without a positive traversal distance.
        double radius = restrictions.getTraversal().getMaxDistance();
        // Written as a negated greater-than so a NaN distance is skipped as well as zero and
        // negatives.
        if (!(radius > 0.0)) return;

        // Config is rebuilt every run so changed settings take effect without a restart.
        HeadstartSphereConfig sphere = clampPulseMode(HeadstartSphereConfig.fromSettings(restrictions.getSphere()));
        ParticleSettings.Style style = new ParticleSettings.Style(sphere.type().particle().name(),
                Optional.of(HexColors.orBrand(sphere.colorHex())));

        // Players sharing an anchor share one generated point cloud per run.
        Map<Location, List<double[]>> pointsByAnchor = new HashMap<>();
        for (GameInstance instance : store.liveInstances()) {
            for (Player player : store.onlineActivePlayers(instance)) {
                if (player.isDead() || player.getGameMode() == GameMode.SPECTATOR) continue;
                Location anchor = HeadstartSphereService.restrictionAnchor(instance, player.getUniqueId(),
                        this::respawnPending);
                // Skip anchors without a world or in an unloaded chunk.
                if (anchor == null || anchor.getWorld() == null) continue;
                // Shifting block coordinates right by 4 gives the chunk coordinates, for example
                // block x 37 is chunk 2 and x -1 is chunk -1; checking loaded chunks avoids
                // forcing chunks to load.
                if (!anchor.getWorld().isChunkLoaded(anchor.getBlockX() >> 4, anchor.getBlockZ() >> 4)) continue;
                renderForPlayer(instance.matchId(), player, anchor, radius, sphere, style, pointsByAnchor);
            }
        }
    }

    /**
     * Downgrades the sine-wave pulse mode to interval on editions that refuse paid content,
     * warning once.
     */
    HeadstartSphereConfig clampPulseMode(HeadstartSphereConfig sphere) {
        // Only the sine-wave mode is restricted; every other mode passes through unchanged on all
        // editions.
        if (sphere.pulseMode() != PulseMode.SINE_WAVE || !edition.refusesPaidContent()) return sphere;
        if (!warnedPulseClamp) {
            // Set before logging and never reset, so the warning appears once for the service's
            // lifetime even though the clamp runs every tick.
            warnedPulseClamp = true;
            log.warning(OverrideService.clampMessage(
                    "settings.match.headstart.restrictions.sphere.wave.pulse-mode",
                    "SINE_WAVE", "INTERVAL", "sine-wave visuals need premium"));
        }
        return sphere.withPulseMode(PulseMode.INTERVAL);
    }

    /** Whether the player has a respawn pending, per the respawn listener if one is available. */
    private boolean respawnPending(UUID playerId) {
        PlayerRespawnListener listener = respawn.get();
        // The supplier may yield null, in which case no respawn is considered pending.
        return listener != null && listener.hasPendingRespawn(playerId);
    }

    private void renderForPlayer(long matchId, Player player, Location anchor, double radius,
                                 HeadstartSphereConfig sphere, ParticleSettings.Style style,
                                 Map<Location, List<double[]>> pointsByAnchor) {
        List<double[]> points = pointsByAnchor.computeIfAbsent(anchor,
                settled -> generatePoints(settled, radius, sphere));
        // A pulse phase can hide every point, in which case nothing is sent for this player this
        // run.
        if (points.isEmpty()) return;
        ParticleSettings settings = new ParticleSettings(style, ParticleSettings.DEFAULT_SPACING,
                ParticleSettings.Mode.interval(), Optional.empty(), Optional.empty());
        ParticleRequest request = new ParticleRequest(
                new ParticleShape.Custom(points, new double[]{anchor.getX(), anchor.getY(), anchor.getZ()}),
                anchor.getWorld().getName(), settings, false, List.of());
        // Sent to this player only, under the sphere namespace and the match id.
        emitter.emitTo(request, null, player, NAMESPACE, matchId);
    }

    /**
     * The emitted surface for one anchor: the full sphere point cloud, thinned to the points
     * visible under the current pulse phase.
     */
    private List<double[]> generatePoints(Location anchor, double radius, HeadstartSphereConfig sphere) {
        ParticleShapes.Generation full = ParticleShapes.generate(
                new ParticleShape.Sphere(new double[]{anchor.getX(), anchor.getY(), anchor.getZ()}, radius),
                sphere.pointSpacing());
        List<double[]> visible = new ArrayList<>(full.points().size());
        for (double[] point : full.points()) {
            if (pulseVisible(point, anchor, sphere)) visible.add(point);
        }
        return visible;
    }

    /** Whether a surface point is drawn this tick under the configured pulse mode. */
    private boolean pulseVisible(double[] point, Location anchor, HeadstartSphereConfig sphere) {
        if (sphere.pulseMode() == PulseMode.SINE_WAVE) {
            // Only x and y offsets from the anchor feed the wave phase; z is not passed.
            double phase = PaidPulse.wavePhase(point[0] - anchor.getX(), point[1] - anchor.getY(),
                    sphere.waveDirectionAngle(), sphere.waveLength());
            return PaidPulse.waveVisible(phase, sphere.waveSpeedHz(), tick);
        }
        // Interval mode is all-or-nothing per tick: every point of the sphere shares the same
        // visibility.
        return BorderParticles.intervalVisible(tick, sphere.intervalSeconds());
    }

}
