package com.syvolor.jmanhunt.config;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

/**
 * The engine's cross-restart state in a local SQLite file in the data folder: the
 * {@code engine_state} key/value flags (last-run edition, crash flag, setup done, scatter seed,
 * the world engine's next cell index), ranked penalties, player languages and the cells flagged
 * for cleanup. Each call opens and closes its own connection.
 */
public final class EngineStateRepository {
    /** The database file in the data folder. */
    private static final String FILE_NAME = "engine-state.db";

    /**
     * These key strings are stored in the file. Renaming one leaves the value written by earlier
     * runs unread.
     */
    private static final String SETUP_DONE_KEY = "setup_done";
    private static final String SCATTER_SEED_KEY = "scatter_seed";
    private static final String NEXT_CELL_KEY = "next_cell_index";
    /**
     * One row per key: a second write replaces the value instead of failing on the primary key.
     */
    private static final String UPSERT_STATE = "INSERT INTO engine_state (state_key, state_value) VALUES (?, ?) "
            + "ON CONFLICT (state_key) DO UPDATE SET state_value=EXCLUDED.state_value";

    private final SQLiteDataSource source;

    private EngineStateRepository(SQLiteDataSource source) {
        this.source = source;
    }

    /**
     * Opens (creating if needed) the state file in the data folder and its tables.
     *
     * @throws SQLException when the file cannot be opened or the tables not created
     */
    public static EngineStateRepository open(File dataFolder) throws SQLException {
        // SQLite does not create missing parent directories, so the folder must exist before the
        // first connection.
        if (!dataFolder.isDirectory() && !dataFolder.mkdirs()) {
            throw new SQLException("Cannot create the data folder " + dataFolder);
        }
        SQLiteConfig config = new SQLiteConfig();
        // Calls from several threads share the file: a writer waits for another instead of failing.
        config.setBusyTimeout(5000);
        SQLiteDataSource source = new SQLiteDataSource(config);
        source.setUrl("jdbc:sqlite:" + new File(dataFolder, FILE_NAME).getAbsolutePath());
        EngineStateRepository repository = new EngineStateRepository(source);
        // The tables exist before the instance is returned, so no method checks for them.
        repository.createSchema();
        return repository;
    }

    /** A new connection to the state file; the caller closes it. */
    public Connection connection() throws SQLException {
        // A fresh connection per call. Nothing is pooled or held between methods, so a caller that
        // forgets to close leaks only its own.
        return source.getConnection();
    }

    private void createSchema() throws SQLException {
        try (Connection c = connection(); Statement st = c.createStatement()) {
            // IF NOT EXISTS lets this run on every start. It never alters a table that is already
            // there, so a column added to these statements does not reach an existing file.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS engine_state ("
                    + "state_key VARCHAR(64) PRIMARY KEY, "
                    + "state_value BIGINT NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS ranked_penalties ("
                    + "player_uuid VARCHAR(36) PRIMARY KEY, "
                    + "strikes INTEGER NOT NULL, "
                    + "window_expires BIGINT NOT NULL, "
                    + "cooldown_expires BIGINT NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS player_languages ("
                    + "player_uuid VARCHAR(36) PRIMARY KEY, "
                    + "language VARCHAR(16) NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS cell_cleanup ("
                    + "cell_index BIGINT PRIMARY KEY, "
                    + "world VARCHAR(64) NOT NULL, "
                    + "cell_size INTEGER NOT NULL, "
                    + "layout VARCHAR(16) NOT NULL, "
                    + "seed BIGINT NOT NULL, "
                    + "orphaned INTEGER NOT NULL)");
        }
    }

    /** The player's stored language file code, if one was chosen. */
    public Optional<String> language(UUID playerId) throws SQLException {
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement("SELECT language FROM player_languages WHERE player_uuid=?")) {
            // The UUID's canonical string, the same form setLanguage and clearLanguage use.
            ps.setString(1, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? Optional.ofNullable(rs.getString(1)) : Optional.empty();
            }
        }
    }

    /**
     * Stores or replaces the player's language. There is never more than one row per player.
     */
    public void setLanguage(UUID playerId, String fileCode) throws SQLException {
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement(
                     "INSERT INTO player_languages (player_uuid, language) VALUES (?, ?) "
                             + "ON CONFLICT (player_uuid) DO UPDATE SET language=EXCLUDED.language")) {
            ps.setString(1, playerId.toString());
            ps.setString(2, fileCode);
            ps.executeUpdate();
        }
    }

    /**
     * Removing a player with no stored language changes nothing and raises no error.
     */
    public void clearLanguage(UUID playerId) throws SQLException {
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement("DELETE FROM player_languages WHERE player_uuid=?")) {
            ps.setString(1, playerId.toString());
            ps.executeUpdate();
        }
    }

    /** Whether first-run setup was completed; false until it is recorded. */
    public boolean getSetupDone() throws SQLException {
        // Any non-zero value counts as done. A missing row counts as not done.
        return state(SETUP_DONE_KEY).orElse(0L) != 0L;
    }

    public void setSetupDone(boolean done) throws SQLException {
        setState(SETUP_DONE_KEY, done ? 1L : 0L);
    }

    /** The scatter seed the cell layout was minted with, empty until one is stored. */
    public OptionalLong getScatterSeed() throws SQLException {
        // A stored 0 is a real seed and comes back present. Only a missing row is empty.
        Optional<Long> seed = state(SCATTER_SEED_KEY);
        return seed.isPresent() ? OptionalLong.of(seed.get()) : OptionalLong.empty();
    }

    public void setScatterSeed(long seed) throws SQLException {
        setState(SCATTER_SEED_KEY, seed);
    }

    /**
     * The first cell index the world engine has never handed out, empty until one is stored.
     * Cells below it were minted by an earlier run and are not minted again.
     */
    public OptionalLong getNextCellIndex() throws SQLException {
        Optional<Long> next = state(NEXT_CELL_KEY);
        return next.isPresent() ? OptionalLong.of(next.get()) : OptionalLong.empty();
    }

    /**
     * Written as given, even when it is lower than the stored index.
     */
    public void setNextCellIndex(long index) throws SQLException {
        setState(NEXT_CELL_KEY, index);
    }

    /** Queues the cell for cleanup under the mapping that minted it; a re-flag replaces the row. */
    public void flagCellForCleanup(long index, String world, int size, String layout, long seed)
            throws SQLException {
        // Writing orphaned as 0 also clears an earlier orphan mark, so a re-flag queues an
        // orphaned cell again.
        writeCleanup(index, world, size, layout, seed, false);
    }

    /** Records the cell as never to be pruned, under the mapping that minted it. */
    public void flagCleanupOrphaned(long index, String world, int size, String layout, long seed)
            throws SQLException {
        // A later flagCellForCleanup on the same index clears this mark.
        writeCleanup(index, world, size, layout, seed, true);
    }

    /**
     * Orphans every flagged cell whose world, cell size, layout or seed differs from the given
     * mapping.
     *
     * @return how many cells were orphaned now
     */
    public int orphanCleanupMismatched(String world, int size, String layout, long seed) throws SQLException {
        // Rows already orphaned are skipped, so the count covers only rows changed by this call. A
        // row that matches on all four fields stays queued. Every column is NOT NULL, so each <>
        // comparison yields true or false.
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement(
                     "UPDATE cell_cleanup SET orphaned=1 WHERE orphaned=0 "
                             + "AND (world<>? OR cell_size<>? OR layout<>? OR seed<>?)")) {
            ps.setString(1, world);
            ps.setInt(2, size);
            ps.setString(3, layout);
            ps.setLong(4, seed);
            return ps.executeUpdate();
        }
    }

    /** The cells flagged for cleanup and not orphaned, by index. */
    public List<Long> cellsFlaggedForCleanup() throws SQLException {
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement("SELECT cell_index FROM cell_cleanup WHERE orphaned=0 ORDER BY cell_index");
             ResultSet rs = ps.executeQuery()) {
            List<Long> cells = new ArrayList<>();
            while (rs.next()) {
                cells.add(rs.getLong(1));
            }
            return cells;
        }
    }

    /** Drops the cleanup flag of a pruned cell. */
    public void clearCellCleanup(long index) throws SQLException {
        // Deletes the row whether or not it is orphaned.
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement("DELETE FROM cell_cleanup WHERE cell_index=?")) {
            ps.setLong(1, index);
            ps.executeUpdate();
        }
    }

    private void writeCleanup(long index, String world, int size, String layout, long seed, boolean orphaned)
            throws SQLException {
        // A conflict replaces every column, including the orphan mark, with the new values.
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement(
                     "INSERT INTO cell_cleanup (cell_index, world, cell_size, layout, seed, orphaned) "
                             + "VALUES (?, ?, ?, ?, ?, ?) ON CONFLICT (cell_index) DO UPDATE SET "
                             + "world=EXCLUDED.world, cell_size=EXCLUDED.cell_size, layout=EXCLUDED.layout, "
                             + "seed=EXCLUDED.seed, orphaned=EXCLUDED.orphaned")) {
            ps.setLong(1, index);
            ps.setString(2, world);
            ps.setInt(3, size);
            ps.setString(4, layout);
            ps.setLong(5, seed);
            // SQLite has no boolean type; the mark is stored as 0 or 1.
            ps.setInt(6, orphaned ? 1 : 0);
            ps.executeUpdate();
        }
    }

    private Optional<Long> state(String key) throws SQLException {
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement("SELECT state_value FROM engine_state WHERE state_key=?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                // getLong would read 0 for an SQL NULL. The NOT NULL column rules that out, so
                // only the presence of a row decides.
                return rs.next() ? Optional.of(rs.getLong(1)) : Optional.empty();
            }
        }
    }

    private void setState(String key, long value) throws SQLException {
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(UPSERT_STATE)) {
            ps.setString(1, key);
            ps.setLong(2, value);
            ps.executeUpdate();
        }
    }
}
