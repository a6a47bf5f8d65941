package com.syvolor.jmanhunt.stats;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC persistence for per-playlist weight samples: one append-only table of matchup results,
 * keyed by playlist and a per-playlist sequence number.
 *
 * <p>A table from before the {@code playlist} column is dropped on {@link #initialize()} rather
 * than upgraded in place.
 */
public final class WeightSampleStore {

    /** A single sample row. */
    public record Sample(boolean runnerWon, int runners, int hunters, int runnerAvg, int hunterAvg, String fingerprint) {}

    private final StatisticsRepository repository;

    public WeightSampleStore(StatisticsRepository repository) { this.repository = repository; }

    /** Create the table. A database failure propagates to the caller. */
    public void initialize() throws SQLException {
        try (Connection connection = repository.connection()) {
            // Only a table that has a lobby column and lacks a playlist column counts as legacy,
            // so a current table, or no table at all, is never dropped.
            if (isLegacyTable(connection)) {
                // Legacy layout keyed by lobby instead of playlist: drop it.
                try (Statement drop = connection.createStatement()) {
                    drop.executeUpdate("DROP TABLE jmanhunt_weight_samples");
                }
            }
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS jmanhunt_weight_samples ("
                                + "playlist VARCHAR(255) NOT NULL,"
                                + " seq INTEGER NOT NULL,"
                                + " runner_won INTEGER NOT NULL,"
                                + " runners INTEGER NOT NULL,"
                                + " hunters INTEGER NOT NULL,"
                                + " runner_avg INTEGER NOT NULL,"
                                + " hunter_avg INTEGER NOT NULL,"
                                + " fingerprint VARCHAR(1024) NOT NULL DEFAULT '',"
                                + " played_at BIGINT NOT NULL,"
                                + " PRIMARY KEY (playlist, seq))");
            }
        }
    }

    private boolean isLegacyTable(Connection connection) throws SQLException {
        DatabaseMetaData meta = connection.getMetaData();
        // The table name is matched as given; on a database that stores names in another case no
        // columns come back and the table is treated as not legacy.
        try (ResultSet columns = meta.getColumns(null, null, "jmanhunt_weight_samples", null)) {
            boolean playlist = false;
            boolean lobby = false;
            while (columns.next()) {
                String name = columns.getString("COLUMN_NAME");
                if ("playlist".equalsIgnoreCase(name)) playlist = true;
                else if ("lobby".equalsIgnoreCase(name)) lobby = true;
            }
            // A table with neither column, or with both, is left alone and then kept by CREATE
            // TABLE IF NOT EXISTS, which does not alter its layout.
            return lobby && !playlist;
        }
    }

    /**
     * Append a sample, assigning it the next sequence number in its playlist (starting at 1).
     * Two writers appending at once could collide on the {@code (playlist, seq)} primary key.
     */
    public void insert(String playlistId, Sample sample, long nowMillis) throws SQLException {
        // MAX over no rows is NULL, so COALESCE makes the first sample in a playlist get seq 1;
        // with seqs 3, 4 and 7 present the next is 8.
        String next = "SELECT COALESCE(MAX(seq), 0) + 1 FROM jmanhunt_weight_samples WHERE playlist = ?";
        String sql = "INSERT INTO jmanhunt_weight_samples "
                + "(playlist, seq, runner_won, runners, hunters, runner_avg, hunter_avg, fingerprint, played_at) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection connection = repository.connection();
             PreparedStatement query = connection.prepareStatement(next)) {
            query.setString(1, playlistId);
            // The aggregate query always returns one row, so this default is a fallback only.
            int seq = 1;
            try (ResultSet rows = query.executeQuery()) {
                // The read and the insert below run as separate statements with nothing locking
                // the table between them.
                if (rows.next()) seq = rows.getInt(1);
            }
            try (PreparedStatement insert = connection.prepareStatement(sql)) {
                insert.setString(1, playlistId);
                insert.setInt(2, seq);
                // Stored as 1 or 0; load treats any nonzero value as a runner win.
                insert.setInt(3, sample.runnerWon() ? 1 : 0);
                insert.setInt(4, sample.runners());
                insert.setInt(5, sample.hunters());
                insert.setInt(6, sample.runnerAvg());
                insert.setInt(7, sample.hunterAvg());
                // The column is NOT NULL, so a null fingerprint is stored as an empty string and
                // is read back by load as empty, not null.
                insert.setString(8, sample.fingerprint() == null ? "" : sample.fingerprint());
                insert.setLong(9, nowMillis);
                insert.executeUpdate();
            }
        }
    }

    /**
     * Bound a playlist's window: drop every row more than {@code window} sequence numbers behind
     * its newest. A {@code window} below 1 drops all of the playlist's rows.
     */
    public void trim(String playlistId, int window) throws SQLException {
        // Trimming never renumbers, so after a trim the sequence keeps counting on from the newest
        // row.
        String maxSql = "SELECT MAX(seq) FROM jmanhunt_weight_samples WHERE playlist = ?";
        try (Connection connection = repository.connection()) {
            int max = 0;
            try (PreparedStatement query = connection.prepareStatement(maxSql)) {
                query.setString(1, playlistId);
                try (ResultSet rows = query.executeQuery()) {
                    // MAX over no rows is NULL, which getInt reads as 0, so an empty playlist
                    // returns below without a delete.
                    if (rows.next()) max = rows.getInt(1);
                }
            }
            if (max <= 0) return;
            // With max 10 and window 3 the cutoff is 7, keeping seqs 8 to 10; a window below 1
            // sets the cutoff to max and deletes every row.
            int cutoff = window < 1 ? max : max - window;
            // A window at least as large as the newest seq leaves nothing to delete.
            if (cutoff <= 0) return;
            try (PreparedStatement delete = connection.prepareStatement(
                    "DELETE FROM jmanhunt_weight_samples WHERE playlist = ? AND seq <= ?")) {
                delete.setString(1, playlistId);
                delete.setInt(2, cutoff);
                delete.executeUpdate();
            }
        }
    }

    /** All samples for a playlist, oldest (smallest seq) first. */
    public List<Sample> load(String playlistId) throws SQLException {
        String sql = "SELECT runner_won, runners, hunters, runner_avg, hunter_avg, fingerprint "
                + "FROM jmanhunt_weight_samples WHERE playlist = ? ORDER BY seq ASC";
        List<Sample> samples = new ArrayList<>();
        try (Connection connection = repository.connection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playlistId);
            try (ResultSet rows = statement.executeQuery()) {
                while (rows.next()) {
                    samples.add(new Sample(
                            rows.getInt(1) != 0,
                            rows.getInt(2), rows.getInt(3),
                            rows.getInt(4), rows.getInt(5),
                            rows.getString(6)));
                }
            }
        }
        return samples;
    }

    /** Drop all samples for a playlist. */
    public void clear(String playlistId) throws SQLException {
        try (Connection connection = repository.connection();
             PreparedStatement statement = connection.prepareStatement(
                     "DELETE FROM jmanhunt_weight_samples WHERE playlist = ?")) {
            statement.setString(1, playlistId);
            statement.executeUpdate();
        }
    }
}
