package com.syvolor.jmanhunt.world.cell;

import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.edition.Edition;

import java.sql.SQLException;
import java.util.OptionalLong;
import java.util.function.Supplier;

final class WorldCellCleanupFlags {
    private final WorldCellService.WorldCellEdge edge;

    private final WorldEngineConfig engineSettings;

    private final EngineStateRepository engineState;

    private final Edition edition;

    private final Supplier<CellLayout> layout;

    private boolean warnedCleanupStore;

    WorldCellCleanupFlags(final WorldCellService.WorldCellEdge edge,
                                 final WorldEngineConfig engineSettings,
                                 final EngineStateRepository engineState,
                                 final Edition edition,
                                 final Supplier<CellLayout> layout) {
        this.edge = edge;
        this.engineSettings = engineSettings;
        this.engineState = engineState;
        this.edition = edition;
        this.layout = layout;
    }

    /**
     * Queues the released cell for deletion with the cleanup feature.
     * A store error warns once and play goes on.
     *
     * @param index    released cell index
     * @param world    cell world
     * @param size     cell size in blocks
     * @param cellLayout mapping that minted it
     * @param seed     scatter seed in effect
     */
    void flagForCleanup(final long index, final String world,
                        final int size, final CellLayout cellLayout, final long seed) {
        if (engineState == null) {
            warnCleanupStoreOnce("the engine store is unavailable");
            return;
        }
        try {
            // The layout is stored by enum name and compared by name in the orphan check, so
            // renaming a constant would orphan existing rows.
            engineState.flagCellForCleanup(index, world, size,
                    cellLayout.name(), seed);
            // Clearing the flag after a success lets the next store failure warn again.
            warnedCleanupStore = false;
        } catch (final SQLException failure) {
            warnCleanupStoreOnce(failure.getMessage());
        }
    }

    /**
     * Stamps a cell as unprunable. Mirrors {@link #flagForCleanup}'s
     * store guards: a store error warns once.
     */
    void flagCleanupOrphaned(final long index, final String world,
                             final int size, final CellLayout cellLayout,
                             final long seed) {
        if (engineState == null) {
            warnCleanupStoreOnce("the engine store is unavailable");
            return;
        }
        try {
            engineState.flagCleanupOrphaned(index, world, size,
                    cellLayout.name(), seed);
            // Shares warnedCleanupStore with flagForCleanup, so a failure in either quiets both
            // until one succeeds.
            warnedCleanupStore = false;
        } catch (final SQLException failure) {
            warnCleanupStoreOnce(failure.getMessage());
        }
    }

    /**
     * Orphans flagged rows whose stored world, cell size, layout or seed
     * no longer match the live mapping, so their files are never pruned.
     * Free-edition loads and a missing store do nothing; a store failure
     * warns and keeps the flags.
     */
    void orphanDriftedCleanupFlags() {
        // Restricted editions skip the check entirely, leaving any existing flags as they are.
        if (edition.refusesPaidContent() || engineState == null) {
            return;
        }
        try {
            final com.syvolor.jmanhunt.world.WorldEngineConfig config = com.syvolor.jmanhunt.world.WorldEngineConfig
                    .fromSettings(engineSettings);
            // Rows are compared against the current world, cell size, layout and stored seed; a
            // differing value orphans the row so files from an old mapping are not deleted.
            final int orphaned = engineState.orphanCleanupMismatched(
                    config.worldName(), config.cellSize(),
                    layout.get().name(), storedSeed());
            if (orphaned > 0) {
                edge.log().warning("World Engine Cleanup orphaned " + orphaned
                        + " flagged cell(s): the cell mapping changed since they were flagged; their files will never be pruned.");
            }
        } catch (final SQLException failed) {
            edge.log().warning("World Engine Cleanup orphan check failed ("
                    + failed.getMessage() + "); flags kept.");
        }
    }

    /**
     * The stored scatter seed for the orphan check, -1 when absent.
     * Store failures also degrade to -1.
     *
     * @return stored seed or -1
     */
    long storedSeed() {
        if (engineState == null) {
            return -1L;
        }
        try {
            final OptionalLong stored = engineState.getScatterSeed();
            // A null OptionalLong is also treated as absent, so every no-seed path yields -1.
            return stored == null ? -1L : stored.orElse(-1L);
        } catch (final SQLException | RuntimeException failed) {
            return -1L;
        }
    }

    /**
     * Warns once about a failing cleanup store, then stays quiet until
     * a flag succeeds again.
     *
     * @param cause reason text
     */
    private void warnCleanupStoreOnce(final String cause) {
        if (warnedCleanupStore) {
            return;
        }
        warnedCleanupStore = true;
        edge.log().warning("World Engine Cleanup cannot flag cells ("
                + cause + "). Matches still start; flags resume when the store recovers.");
    }

}
