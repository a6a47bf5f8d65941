package com.syvolor.jmanhunt.world.cell;

import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.DebugLevel;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.message.DebugMessages;
import com.syvolor.jmanhunt.world.cell.paid.ChunkyHook;

import java.util.Map;

import lombok.Setter;

import org.bukkit.Bukkit;

/**
 * Holds per-instance warn-once flags, so one instance per service keeps missing-Chunky and
 * premium-clamp warnings from repeating each load.
 */
final class WorldCellChunkyPreloads {
    private final WorldCellService.WorldCellEdge edge;

    private final WorldEngineConfig engineSettings;

    private final Edition edition;

    private boolean warnedChunkyClamp;

    private boolean warnedChunkyMissing;

    @Setter
    private ChunkyBackend chunkyBackend;

    WorldCellChunkyPreloads(final WorldCellService.WorldCellEdge edge,
                                   final WorldEngineConfig engineSettings,
                                   final Edition edition) {
        this.edge = edge;
        this.engineSettings = engineSettings;
        this.edition = edition;
    }

    /**
     * Begins an async Chunky prepare for the freshly buffered cell when
     * the fetch-ahead knob is on and the backend is present; otherwise
     * logs a skip line (warning once about a missing Chunky) and the
     * cell starts unprepared.
     *
     * @param worldName destination world
     * @param origin    the just-buffered cell
     */
    void preloadChunky(final String worldName, final CellOrigin origin) {
        if (origin == null || worldName == null) {
            return;
        }
        // Buffer-time fetching runs only under ON_BUFFER; match-start timing is handled by
        // chunkyMatchPreloadArmed and beginMatchPreload instead.
        if (engineSettings.getPreloading().getChunky().getWhen() != ChunkyFetchTiming.ON_BUFFER) {
            return;
        }
        if (!chunkyEnabled()) {
            return;
        }
        final ChunkyBackend backend = chunky();
        if (backend == null || !backend.available()) {
            // The missing-Chunky warning is shared with match-start arming, so whichever path
            // notices first warns and the other stays quiet.
            if (!warnedChunkyMissing) {
                warnedChunkyMissing = true;
                edge.log().warning("Chunky preloading is enabled but Chunky is not installed or enabled; cells start unprepared.");
            }
            skipChunky(origin, "chunky-missing");
            return;
        }
        // Radius is floored at 1 so a zero or negative configured radius still prepares at least
        // one chunk ring.
        final int radius = Math.max(1, engineSettings.getPreloading().getChunky().getRadius());
        // A fetch already running for this world is never cancelled here; the new cell is skipped
        // and logged as busy.
        if (backend.running(worldName)) {
            skipChunky(origin, "chunky-busy");
            return;
        }
        if (backend.start(worldName, origin.x(), origin.z(), radius)) {
            // A successful start re-arms the missing warning, so Chunky disappearing later is
            // reported again.
            warnedChunkyMissing = false;
            edge.log().debug(DebugLevel.INFO, DebugMessages::getChunkyPreloadStart,
                    Map.of("index", String.valueOf(origin.index()), "radius", String.valueOf(radius)));
        } else {
            skipChunky(origin, "chunky-refused");
        }
    }

    /**
     * Whether match-start fetching is armed: the timing knob is on and
     * Chunky is present. A "timing on" without Chunky warns once and
     * answers false.
     *
     * @return true when the fetch should run at match start
     */
    public boolean chunkyMatchPreloadArmed() {
        if (engineSettings.getPreloading().getChunky().getWhen() != ChunkyFetchTiming.ON_MATCH_START) {
            return false;
        }
        if (!chunkyEnabled()) {
            return false;
        }
        final ChunkyBackend backend = chunky();
        if (backend != null && backend.available()) {
            return true;
        }
        if (!warnedChunkyMissing) {
            warnedChunkyMissing = true;
            edge.log().warning("Chunky preloading is enabled but Chunky is not installed or enabled; cells start unprepared.");
        }
        return false;
    }

    /**
     * Starts the match-start Chunky fetch for the claimed cell. Refusal
     * or a busy backend answers false.
     *
     * @param origin the cell just claimed
     * @return true when the fetch was accepted
     */
    public boolean beginMatchPreload(final CellOrigin origin) {
        if (origin == null) {
            return false;
        }
        final ChunkyBackend backend = chunky();
        // The world comes from the live settings, not a caller argument, so it matches the world
        // matchPreloadRunning and cancelMatchPreload query.
        final String worldName = com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(engineSettings).worldName();
        // Busy or unavailable answers false without a skip line or warning; arming already warned
        // about a missing backend.
        if (backend == null || !backend.available() || backend.running(worldName)) {
            return false;
        }
        final int radius = Math.max(1, engineSettings.getPreloading().getChunky().getRadius());
        if (!backend.start(worldName, origin.x(), origin.z(), radius)) {
            return false;
        }
        warnedChunkyMissing = false;
        edge.log().debug(DebugLevel.INFO, DebugMessages::getChunkyPreloadStart,
                Map.of("index", String.valueOf(origin.index()), "radius", String.valueOf(radius)));
        return true;
    }

    /**
     * Whether the match-start fetch is still running.
     *
     * @return true while the prepare is running
     */
    public boolean matchPreloadRunning() {
        final ChunkyBackend backend = chunky();
        return backend != null
                && backend.running(com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(engineSettings).worldName());
    }

    /**
     * Cancels the in-flight match-start fetch. No-op when there is no
     * backend.
     */
    public void cancelMatchPreload() {
        final ChunkyBackend backend = chunky();
        if (backend == null) {
            return;
        }
        backend.cancel(com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(engineSettings).worldName());
    }

    /**
     * Whether Chunky preloading runs this load. The premium-only rule
     * clamps a configured true to false and warns once.
     *
     * @return true when the fetch-ahead step may run
     */
    private boolean chunkyEnabled() {
        final boolean configured = engineSettings.getPreloading().getChunky().isEnabled();
        // The clamp only warns when a restricted edition was actually configured to true; a false
        // setting passes through silently.
        if (edition.refusesPaidContent() && configured) {
            if (!warnedChunkyClamp) {
                warnedChunkyClamp = true;
                edge.log().warning(OverrideService
                        .clampMessage("world-engine.preloading.chunky.enabled",
                                "true", "false", "Chunky preloading needs premium"));
            }
            return false;
        }
        return configured;
    }

    /**
     * Resolves the Chunky backend lazily, once.
     *
     * @return the backend, or null when the edition refuses paid content
     */
    private ChunkyBackend chunky() {
        // Restricted editions never build the hook, so chunky() stays null there unless a backend
        // was set by hand; a non-null backend is reused rather than rebuilt.
        if (chunkyBackend == null && !edition.refusesPaidContent()) {
            chunkyBackend = new ChunkyHook(new ChunkyHook.ChunkyDeps(
                    () -> Bukkit.getPluginManager().getPlugin("Chunky"),
                    () -> Bukkit.getPluginManager().isPluginEnabled("Chunky"),
                    edge.log()::warning));
        }
        return chunkyBackend;
    }

    /**
     * Emits the debug line for a skipped preload.
     *
     * @param origin the skipped cell
     * @param why    reason name
     */
    private void skipChunky(final CellOrigin origin, final String why) {
        edge.log().debug(DebugLevel.INFO, DebugMessages::getChunkyPreloadSkip,
                Map.of("index", String.valueOf(origin.index()), "why", why));
    }

}
