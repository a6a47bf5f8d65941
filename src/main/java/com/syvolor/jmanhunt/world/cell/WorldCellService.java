package com.syvolor.jmanhunt.world.cell;

import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.OverrideService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

/**
 * Hands out the square cells of the match world that matches are played in. Cell {@code n} sits
 * on a square spiral around the origin (or, with the premium scatter layout, on a seeded
 * permutation of it), its centre {@code cell-size} blocks from its neighbours'. A few cells are
 * kept buffered ahead (Chunky may prepare them); a released cell that was never played is
 * handed out again, a discarded one never is and may be flagged for cleanup. A fresh cell must
 * pass the keep rule (a listed structure near its centre, with spawn-close-to-structure on): up
 * to {@code attempts} cells are looked at, those refused are skipped for good, and the last one
 * looked at is kept when none passes.
 */
public final class WorldCellService {

    /** What the cell helpers share: the logger. */
    public record WorldCellEdge(JManhuntLogger log) {}

    /** Scatter permutes this many indices; larger indices fall back to the plain spiral. */
    private static final long SCATTER_SPAN = 1L << 16;

    /** A region file's edge in blocks. */
    private static final double REGION = 512.0;

    /** The world folders that hold region files. */
    private static final List<String> REGION_FOLDERS = List.of("region", "entities", "poi");

    /** Odd multiplier, so the scatter permutation is a bijection modulo {@link #SCATTER_SPAN}. */
    private static final long SCATTER_MULTIPLIER = 40_503L;

    private final WorldCellEdge edge;

    private final Edition edition;

    private WorldEngineConfig settings;

    private final WorldCellChunkyPreloads chunky;

    private final WorldCellCleanupFlags cleanup;

    private final Deque<CellOrigin> buffered = new ArrayDeque<>();

    /**
     * Sorted, so the lowest released index is reused first; a cell released twice is stored once.
     */
    private final TreeSet<Long> released = new TreeSet<>();

    private final EngineStateRepository engineState;

    private final Predicate<CellOrigin> keep;

    /**
     * Next never-minted index; persisted after every mint so a restart carries on from it.
     */
    private long nextIndex;

    private boolean warnedLayoutClamp;

    public WorldCellService(WorldCellEdge edge, WorldEngineConfig settings, EngineStateRepository engineState,
            Edition edition, Predicate<CellOrigin> keep) {
        this.edge = edge;
        this.keep = keep;
        this.settings = settings;
        this.edition = edition;
        this.chunky = new WorldCellChunkyPreloads(edge, settings, edition);
        // Cleanup gets layout as a method reference, so it always sees the layout under the
        // current settings, including after reload.
        this.cleanup = new WorldCellCleanupFlags(edge, settings, engineState, edition, this::layout);
        this.engineState = engineState;
        if (engineState != null) {
            try {
                // Cells an earlier run minted are never minted again.
                nextIndex = engineState.getNextCellIndex().orElse(0L);
            } catch (SQLException failed) {
                edge.log().warning("World Engine could not read the next cell index (" + failed.getMessage()
                        + "); counting from 0.");
            }
        }
    }

    /** The configured layout; scatter is premium and falls back to spiral (warning once). */
    public CellLayout layout() {
        CellLayout configured = CellLayout.parse(settings.getGeneral().getCellLayout());
        if (configured == CellLayout.SCATTER && edition.refusesPaidContent()) {
            // Warn only on the first clamped lookup; later calls fall back to spiral quietly.
            if (!warnedLayoutClamp) {
                warnedLayoutClamp = true;
                edge.log().warning(OverrideService.clampMessage("world-engine.general.cell-layout",
                        "SCATTER", "SPIRAL", "scatter allocation needs premium"));
            }
            return CellLayout.SPIRAL;
        }
        return configured;
    }

    /** The cell with this index under the current layout and cell size. */
    public CellOrigin origin(long index) {
        long slot = index;
        // Only indices below SCATTER_SPAN are permuted, one-to-one thanks to the odd multiplier
        // (seed 0 sends index 1 to slot 40503); higher indices keep their own slot above that
        // range, so none collide.
        if (layout() == CellLayout.SCATTER && index < SCATTER_SPAN) {
            slot = Math.floorMod(index * SCATTER_MULTIPLIER + seed(), SCATTER_SPAN);
        }
        long[] grid = spiral(slot);
        // Cell size is read per call, so a size change on reload moves every index; that is why
        // reload drops buffered cells.
        int size = com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(settings).cellSize();
        // toIntExact throws ArithmeticException once a block coordinate leaves the int range.
        return new CellOrigin(index, Math.toIntExact(grid[0] * size), Math.toIntExact(grid[1] * size));
    }

    /**
     * Claims a cell for a match: the oldest buffered cell, else a released one, else a fresh
     * index.
     */
    public synchronized CellOrigin claim() {
        CellOrigin next = buffered.pollFirst();
        if (next != null) {
            return next;
        }
        return fetch();
    }

    /** Gives back a cell whose terrain was never played on; it will be handed out again. */
    public synchronized void release(CellOrigin cell) {
        released.add(cell.index());
    }

    /**
     * Retires a played cell: it is never handed out again, and with the premium cleanup feature
     * on it is flagged so its region files get deleted.
     */
    public synchronized void discard(CellOrigin cell) {
        // The index is not added to released, so it is never handed out again; the flag is only
        // written with cleanup on and premium allowed.
        if (settings.getCleanup().isEnabled() && !edition.refusesPaidContent()) {
            long seed = cleanup.storedSeed();
            cleanup.flagForCleanup(cell.index(), worldName(),
                    com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(settings).cellSize(), layout(),
                    seed);
        }
    }

    /**
     * Tops the buffer up to {@code stored-cells-buffer} cells. With {@code increment-when:
     * NO_MATCH_RUNNING} nothing is buffered while a match runs. Each new cell may start a Chunky
     * prepare.
     */
    public synchronized void fillBuffer(boolean matchRunning) {
        var buffer = settings.getPreloading().getCellBuffer();
        if (matchRunning && "NO_MATCH_RUNNING".equalsIgnoreCase(buffer.getIncrementWhen())) {
            return;
        }
        // At least one cell is kept buffered even when stored-cells-buffer is zero or negative.
        while (buffered.size() < Math.max(1, buffer.getStoredCellsBuffer())) {
            CellOrigin cell = fetch();
            buffered.addLast(cell);
            chunky.preloadChunky(worldName(), cell);
        }
    }

    /**
     * Takes new settings. Buffered cells were minted under the old mapping, so they are dropped
     * (their indices become free again), and stale cleanup flags are orphaned.
     */
    public synchronized void reload(WorldEngineConfig settings) {
        this.settings = settings;
        // Returning the buffered indices to released lets them be handed out again under the new
        // mapping instead of being lost.
        for (CellOrigin cell : buffered) {
            released.add(cell.index());
        }
        buffered.clear();
        cleanup.orphanDriftedCleanupFlags();
    }

    /**
     * Premium cleanup: deletes the region files (terrain, entities, points of interest) that lie
     * wholly inside each cell flagged for cleanup, then drops its flag. Flags whose mapping drifted
     * are orphaned first and kept.
     *
     * @return whether the cleanup is on (false on the free edition or without the engine store)
     */
    public synchronized boolean pruneFlagged(Path worldContainer) {
        if (!settings.getCleanup().isEnabled() || edition.refusesPaidContent() || engineState == null) {
            return false;
        }
        cleanup.orphanDriftedCleanupFlags();
        try {
            // A flag is cleared only after its regions are deleted; an exception stops the loop
            // and leaves this and later flags for the next call.
            for (long index : engineState.cellsFlaggedForCleanup()) {
                deleteRegions(worldContainer.resolve(worldName()), origin(index),
                        com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(settings).cellSize());
                engineState.clearCellCleanup(index);
            }
        } catch (SQLException | IOException failed) {
            edge.log().warning("World Engine Cleanup could not prune the flagged cells (" + failed.getMessage()
                    + "); their flags are kept.");
        }
        // True means cleanup is on, even when this pass failed and logged a warning.
        return true;
    }

    /** Deletes the 512-block region files that lie wholly inside the cell. */
    private static void deleteRegions(Path world, CellOrigin cell, int size) throws IOException {
        double half = size / 2.0;
        for (String folder : REGION_FOLDERS) {
            // Ceil on the low edge and floor on the high edge keep only regions wholly inside.
            // Size 2048 at x 0 gives rx -2 to 1, covering -1024 to 1024; size 1000 gives none.
            for (long rx = (long) Math.ceil((cell.x() - half) / REGION); rx < Math.floor((cell.x() + half) / REGION); rx++) {
                for (long rz = (long) Math.ceil((cell.z() - half) / REGION); rz < Math.floor((cell.z() + half) / REGION);
                        rz++) {
                    Files.deleteIfExists(world.resolve(folder).resolve("r." + rx + "." + rz + ".mca"));
                }
            }
        }
    }

    /** Whether match-start Chunky fetching is armed. */
    public boolean chunkyMatchPreloadArmed() {
        return chunky.chunkyMatchPreloadArmed();
    }

    /** Starts the match-start Chunky fetch for the claimed cell; false when it did not start. */
    public boolean beginMatchPreload(CellOrigin cell) {
        return chunky.beginMatchPreload(cell);
    }

    /** Whether the match-start fetch is still running. */
    public boolean matchPreloadRunning() {
        return chunky.matchPreloadRunning();
    }

    /** Cancels the match-start fetch. */
    public void cancelMatchPreload() {
        chunky.cancelMatchPreload();
    }

    /** The next cell that passes the keep rule, or the last of {@code attempts} looked at. */
    private CellOrigin fetch() {
        int attempts = settings.getSpawnpointAlgorithm().getSpawnCloseToStructure().getAttempts();
        CellOrigin cell = origin(takeIndex());
        // Starting at 1 takes at least one cell even with attempts of zero or less, without asking
        // keep; refused indices are consumed, not released.
        for (int looked = 1; looked < attempts && !keep.test(cell); looked++) {
            cell = origin(takeIndex());
        }
        return cell;
    }

    private long takeIndex() {
        Long free = released.pollFirst();
        if (free != null) {
            return free;
        }
        long index = nextIndex++;
        if (engineState != null) {
            try {
                // Stored right after the increment; on failure the count still advances in memory.
                engineState.setNextCellIndex(nextIndex);
            } catch (SQLException failed) {
                edge.log().warning("World Engine could not store the next cell index (" + failed.getMessage() + ").");
            }
        }
        return index;
    }

    private String worldName() {
        return com.syvolor.jmanhunt.world.WorldEngineConfig.fromSettings(settings).worldName();
    }

    /** The stored scatter seed; the first scatter mapping mints and stores one (0 without a store). */
    private long seed() {
        long stored = cleanup.storedSeed();
        // A negative stored value means no seed yet; without a store that becomes 0.
        if (stored >= 0 || engineState == null) {
            return Math.max(0L, stored);
        }
        long minted = ThreadLocalRandom.current().nextLong(SCATTER_SPAN);
        try {
            engineState.setScatterSeed(minted);
        } catch (SQLException failed) {
            edge.log().warning("World Engine could not store the scatter seed (" + failed.getMessage() + "); using 0.");
            return 0L;
        }
        return minted;
    }

    /**
     * Grid position of spiral slot {@code n}: slot 0 is the origin, then each ring of 8k slots
     * around it, walked counter-clockwise.
     */
    static long[] spiral(long n) {
        if (n == 0) {
            return new long[] {0, 0};
        }
        // With p = n + 1, ring k covers p from (2k - 1)^2 + 1 to (2k + 1)^2, which is 8k slots. n
        // = 1 gives (1, 0), n = 2 gives (1, 1), n = 8 gives (1, -1), closing ring 1.
        long p = n + 1;
        long k = (long) Math.ceil((Math.sqrt(p) - 1) / 2);
        long t = 2 * k + 1;
        long m = t * t;
        t -= 1;
        if (p >= m - t) {
            return new long[] {k - (m - p), -k};
        }
        m -= t;
        if (p >= m - t) {
            return new long[] {-k, -k + (m - p)};
        }
        m -= t;
        if (p >= m - t) {
            return new long[] {-k + (m - p), k};
        }
        return new long[] {k, k - (m - p - t)};
    }
}
