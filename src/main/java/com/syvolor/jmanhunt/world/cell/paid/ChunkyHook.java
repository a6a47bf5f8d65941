package com.syvolor.jmanhunt.world.cell.paid;

import com.syvolor.jmanhunt.world.cell.ChunkyBackend;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.popcraft.chunky.api.ChunkyAPI;

/**
 * The live Chunky backend: prepares cells through the Chunky plugin's API, which Chunky publishes
 * on the services manager. Every call degrades to "not available" or a refusal when Chunky is
 * missing, disabled or fails, warning once per kind of failure.
 */
public final class ChunkyHook implements ChunkyBackend {

    /** Chunky's square generation shape, matching the square cells. */
    private static final String SHAPE = "square";

    /** Chunky's default ring-by-ring generation order. */
    private static final String PATTERN = "concentric";

    /** Blocks per chunk; the backend radius is in chunks, Chunky's in blocks. */
    private static final int CHUNK_BLOCKS = 16;

    /**
     * How the hook finds Chunky.
     *
     * @param plugin  the installed Chunky plugin, or null
     * @param enabled whether Chunky is enabled right now
     * @param warn    warning sink
     */
    public record ChunkyDeps(Supplier<Plugin> plugin, BooleanSupplier enabled, Consumer<String> warn) {
    }

    private final ChunkyDeps deps;

    private boolean warnedNoApi;

    /**
     * One flag for all operations: after the first failed call is reported, failures of any
     * operation stay silent.
     */
    private boolean warnedFailure;

    public ChunkyHook(final ChunkyDeps deps) {
        this.deps = deps;
    }

    @Override
    public boolean available() {
        return api() != null;
    }

    @Override
    public boolean start(final String worldName, final double x, final double z, final double radius) {
        final ChunkyAPI api = api();
        if (api == null || worldName == null) {
            return false;
        }
        // The radius arrives in chunks; 8 chunks become 128 blocks, used for both half-widths of
        // the square.
        final double blocks = radius * CHUNK_BLOCKS;
        try {
            return api.startTask(worldName, SHAPE, x, z, blocks, blocks, PATTERN);
        } catch (LinkageError | RuntimeException broken) {
            failed("start", broken);
            return false;
        }
    }

    @Override
    public boolean running(final String worldName) {
        final ChunkyAPI api = api();
        if (api == null || worldName == null) {
            return false;
        }
        try {
            return api.isRunning(worldName);
        } catch (LinkageError | RuntimeException broken) {
            failed("status", broken);
            return false;
        }
    }

    @Override
    public void cancel(final String worldName) {
        final ChunkyAPI api = api();
        if (api == null || worldName == null) {
            return;
        }
        try {
            api.cancelTask(worldName);
        } catch (LinkageError | RuntimeException broken) {
            failed("cancel", broken);
        }
    }

    /**
     * Chunky's API when the plugin is installed, enabled and has published it; null otherwise.
     * Looked up on every call, so a reloaded Chunky is picked up.
     */
    private ChunkyAPI api() {
        try {
            // Not installed or disabled returns null quietly; only a missing API after that warns.
            if (deps.plugin().get() == null || !deps.enabled().getAsBoolean()) {
                return null;
            }
            // The services manager returns null until Chunky has registered its API.
            final ChunkyAPI api = Bukkit.getServicesManager().load(ChunkyAPI.class);
            // Warned once per hook; later lookups that find no API stay silent.
            if (api == null && !warnedNoApi) {
                warnedNoApi = true;
                deps.warn().accept("Chunky is enabled but has not published its API; cells start unprepared.");
            }
            return api;
        } catch (LinkageError | RuntimeException broken) {
            failed("lookup", broken);
            return null;
        }
    }

    private void failed(final String what, final Throwable broken) {
        if (!warnedFailure) {
            warnedFailure = true;
            deps.warn().accept("Chunky " + what + " failed: " + broken.getClass().getSimpleName());
        }
    }
}
