/*
 * Keeps the career and match-history database behind one HikariCP pool, over a SQLite file or a
 * PostgreSQL server. open() resolves the backend type, builds the pool and creates the tables,
 * closing the pool again if the schema step fails, so a returned repository always has its tables.
 * Match ids come from a single counter row raised inside a transaction. saveMatch replaces a match
 * and its player rows as one unit, and addCareer adds to a career row instead of overwriting it.
 * The lifetime and lobby reads sum only matches whose counted flag is 1, and the leaderboard reads
 * go through BoardQueries on the same pool. close() ends the pool, after which no call can get a
 * connection.
 */
package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.jmanhunt.player.Role;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The career-statistics database: a pooled SQLite file in the data folder, or a shared
 * PostgreSQL server where the edition allows it. Creates its tables on open and runs the match
 * history, career and lobby queries; the ranked and tournament stores run their own SQL through
 * {@link #connection()}. Each call opens and closes its own pooled connection.
 */
public final class StatisticsRepository implements AutoCloseable {
    /**
     * Settings path of the backend type, the key under which EditionGates keeps its gate and
     * fallback.
     */
    private static final String TYPE_PATH = "statistics.connection.type";
    private static final String POSTGRESQL = "postgresql";
    private static final String SQLITE = "sqlite";

    /**
     * Pool every method borrows a connection from and hands back when it closes that connection.
     */
    private final HikariDataSource pool;
    /**
     * Fixed at open from the resolved type; the stores read it to pick dialect-specific SQL.
     */
    private final boolean postgres;
    private final BoardQueries board;

    private StatisticsRepository(HikariDataSource pool, boolean postgres) {
        this.pool = pool;
        this.postgres = postgres;
        // The board queries take this method as their connection source, so they share the pool
        // and its limits.
        this.board = new BoardQueries(this::connection);
    }

    /**
     * Opens the backend the settings name and creates the schema. A type the edition refuses
     * falls back to the gate's value with a warning, and an unknown type falls back to SQLite.
     *
     * @param dataFolder the plugin folder that holds the SQLite file
     * @param settings   the {@code statistics} section
     * @param edition    the running edition
     * @param warn       receives the fallback warnings
     * @throws SQLException when the database cannot be reached or its tables not created
     */
    public static StatisticsRepository open(Path dataFolder, JManhuntConfig.Statistics settings, Edition edition,
                                            Consumer<String> warn) throws SQLException {
        // The configured type, possibly replaced below by the gate's fallback or treated as
        // SQLite.
        String type = settings.getConnection().getType();
        // When the edition refuses the configured value, the gate's fallback replaces it and the
        // reason is reported. Example: "postgresql" on an edition whose gate refuses it becomes
        // the gate's fallback value.
        if (EditionGates.premiumValue(edition, TYPE_PATH, type)) {
            EditionGates.GatedValues gate = EditionGates.gated().get(TYPE_PATH);
            warn.accept("Statistics backend " + type + " refused: " + gate.reason() + "; using "
                    + gate.fallback() + ".");
            type = gate.fallback();
        }
        // Case is ignored, so "PostgreSQL" and "postgresql" both select the server backend.
        boolean postgres = POSTGRESQL.equalsIgnoreCase(type);
        // Any other name only gets a warning; the SQLite branch below is used for it because
        // postgres is false.
        if (!postgres && !SQLITE.equalsIgnoreCase(type)) {
            warn.accept("Unknown statistics backend '" + type + "'; using sqlite.");
        }
        HikariConfig config = new HikariConfig();
        config.setPoolName("JManhunt-Statistics");
        // A pool below one connection could never serve a query.
        config.setMaximumPoolSize(Math.max(1, settings.getConnection().getPoolSize()));
        if (postgres) {
            JManhuntConfig.Postgresql server = settings.getPostgresql();
            config.setDriverClassName("org.postgresql.Driver");
            config.setJdbcUrl("jdbc:postgresql://" + server.getHost() + ":" + server.getPort() + "/"
                    + server.getDatabase());
            config.setUsername(server.getUsername());
            config.setPassword(server.getPassword());
            // With SSL on, the driver's ssl property is set; otherwise sslmode=disable turns it
            // off explicitly.
            if (server.isSsl()) {
                config.addDataSourceProperty("ssl", "true");
            } else {
                config.addDataSourceProperty("sslmode", "disable");
            }
        } else {
            try {
                // The SQLite file cannot be created inside a folder that does not exist, so the
                // folder is made first; an existing folder is left as is.
                Files.createDirectories(dataFolder);
            } catch (IOException failed) {
                // Wrapped so that open() fails only with SQLException, the one exception its
                // callers handle.
                throw new SQLException("Cannot create the data folder " + dataFolder, failed);
            }
            config.setDriverClassName("org.sqlite.JDBC");
            // The configured file name is resolved inside the data folder and made absolute, so
            // the URL does not depend on the working directory.
            config.setJdbcUrl("jdbc:sqlite:" + dataFolder.resolve(settings.getSqlite().getFile()).toAbsolutePath());
            // Pooled connections share one file: a writer waits for another instead of failing.
            config.addDataSourceProperty("busy_timeout", "5000");
        }
        HikariDataSource pool;
        try {
            // Building the data source starts the pool, so an unreachable database fails here.
            pool = new HikariDataSource(config);
        } catch (RuntimeException failed) {
            // Runtime failures from the pool are rethrown as SQLException with the cause kept.
            throw new SQLException("Cannot connect to the statistics database: " + failed.getMessage(), failed);
        }
        StatisticsRepository repository = new StatisticsRepository(pool, postgres);
        try {
            // Tables are created before the repository is handed out, so every later query can
            // rely on them.
            repository.createSchema();
        } catch (SQLException | RuntimeException failed) {
            // A schema failure closes the pool first, so no connections stay open behind a
            // repository nobody holds.
            pool.close();
            throw failed;
        }
        return repository;
    }

    /** A pooled connection; the caller closes it, which hands it back to the pool. */
    public Connection connection() throws SQLException {
        // Each call borrows a separate connection; callers must close it, as every method here
        // does with try-with-resources.
        return pool.getConnection();
    }

    /** Whether the backend is PostgreSQL, for the stores whose SQL differs by dialect. */
    public boolean isPostgres() {
        return postgres;
    }

    /** Closes the pool and every connection in it. */
    @Override
    public void close() {
        // After this, connection() and every query method fail.
        pool.close();
    }

    /**
     * Every statement uses IF NOT EXISTS or a conflict-skipping insert, so running this on each
     * open leaves existing data untouched.
     */
    private void createSchema() throws SQLException {
        try (Connection c = connection(); Statement st = c.createStatement()) {
            // One row per player keyed by the UUID text; its columns follow CareerStats, except
            // wins, which is not stored.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_player_stats ("
                    + "uuid VARCHAR(36) PRIMARY KEY, "
                    + "player_name VARCHAR(16) NOT NULL DEFAULT '', "
                    + "time_speedrunner BIGINT NOT NULL DEFAULT 0, "
                    + "time_hunter BIGINT NOT NULL DEFAULT 0, "
                    + "kills INTEGER NOT NULL DEFAULT 0, "
                    + "hunter_kills INTEGER NOT NULL DEFAULT 0, "
                    + "speedrunner_kills INTEGER NOT NULL DEFAULT 0, "
                    + "final_kills INTEGER NOT NULL DEFAULT 0, "
                    + "damage_dealt DOUBLE PRECISION NOT NULL DEFAULT 0, "
                    + "hunter_wins INTEGER NOT NULL DEFAULT 0, "
                    + "speedrunner_wins INTEGER NOT NULL DEFAULT 0, "
                    + "sessions INTEGER NOT NULL DEFAULT 0, "
                    + "speedrunner_sessions INTEGER NOT NULL DEFAULT 0, "
                    + "hunter_sessions INTEGER NOT NULL DEFAULT 0, "
                    + "deaths INTEGER NOT NULL DEFAULT 0, "
                    + "total_score BIGINT NOT NULL DEFAULT 0, "
                    + "hunter_score BIGINT NOT NULL DEFAULT 0, "
                    + "runner_score BIGINT NOT NULL DEFAULT 0, "
                    + "mvps INTEGER NOT NULL DEFAULT 0, "
                    + "hunter_mvps INTEGER NOT NULL DEFAULT 0, "
                    + "runner_mvps INTEGER NOT NULL DEFAULT 0, "
                    + "hunter_deaths INTEGER NOT NULL DEFAULT 0, "
                    + "runner_deaths INTEGER NOT NULL DEFAULT 0, "
                    + "hunter_final_kills INTEGER NOT NULL DEFAULT 0, "
                    + "runner_final_kills INTEGER NOT NULL DEFAULT 0, "
                    + "hunter_damage DOUBLE PRECISION NOT NULL DEFAULT 0, "
                    + "runner_damage DOUBLE PRECISION NOT NULL DEFAULT 0, "
                    + "damage_taken DOUBLE PRECISION NOT NULL DEFAULT 0, "
                    + "win_streak INTEGER NOT NULL DEFAULT 0, "
                    + "best_win_streak INTEGER NOT NULL DEFAULT 0)");
            // counted is 0 for cancelled sessions: they stay in the history and the match counts
            // but add nothing to the lobby score or the lifetime totals.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_matches ("
                    + "match_id BIGINT PRIMARY KEY, "
                    + "lobby_id INTEGER NOT NULL, "
                    + "started_at BIGINT NOT NULL, "
                    + "ended_at BIGINT NOT NULL, "
                    + "duration_ms BIGINT NOT NULL, "
                    + "winner VARCHAR(16) NOT NULL, "
                    + "end_reason VARCHAR(64), "
                    + "total_kills INTEGER NOT NULL, "
                    + "hunter_kills INTEGER NOT NULL, "
                    + "runner_kills INTEGER NOT NULL, "
                    + "total_deaths INTEGER NOT NULL, "
                    + "hunter_deaths INTEGER NOT NULL, "
                    + "runner_deaths INTEGER NOT NULL, "
                    + "total_score BIGINT NOT NULL, "
                    + "mvp_uuid VARCHAR(36), "
                    + "mvp_name VARCHAR(16), "
                    + "mvp_score INTEGER NOT NULL, "
                    + "hunter_leader_uuid VARCHAR(36), "
                    + "hunter_leader_name VARCHAR(16), "
                    + "runner_leader_uuid VARCHAR(36), "
                    + "runner_leader_name VARCHAR(16), "
                    + "peak_hunters INTEGER NOT NULL, "
                    + "peak_runners INTEGER NOT NULL, "
                    + "peak_spectators INTEGER NOT NULL, "
                    + "modifier_count INTEGER NOT NULL, "
                    + "ranked INTEGER NOT NULL, "
                    + "counted INTEGER NOT NULL)");
            // The key on (match_id, uuid) allows one row per player per match; row_index keeps the
            // snapshot's order for reloading.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_match_players ("
                    + "match_id BIGINT NOT NULL, "
                    + "uuid VARCHAR(36) NOT NULL, "
                    + "row_index INTEGER NOT NULL, "
                    + "player_name VARCHAR(16), "
                    + "role VARCHAR(16) NOT NULL, "
                    + "kills INTEGER NOT NULL, "
                    + "deaths INTEGER NOT NULL, "
                    + "score INTEGER NOT NULL, "
                    + "damage_dealt DOUBLE PRECISION NOT NULL, "
                    + "damage_taken DOUBLE PRECISION NOT NULL, "
                    + "mvp INTEGER NOT NULL, "
                    + "elo_change INTEGER, "
                    + "PRIMARY KEY (match_id, uuid))");
            // One row holding the last match id handed out, seeded once from the saved matches.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_match_ids ("
                    + "id INTEGER PRIMARY KEY, "
                    + "last_id BIGINT NOT NULL)");
            // The counter row is seeded once from the highest saved match id, or 0 on an empty
            // history so the first id is 1; ON CONFLICT skips the insert on every later open.
            // SQLite needs a WHERE clause on an INSERT ... SELECT before ON CONFLICT to read it as
            // an upsert, hence WHERE 1 = 1.
            st.executeUpdate("INSERT INTO jmanhunt_match_ids (id, last_id) "
                    + "SELECT 1, COALESCE(MAX(match_id), 0) FROM jmanhunt_matches WHERE 1 = 1 "
                    + "ON CONFLICT (id) DO NOTHING");
            // One running count per lobby, raised by addLobbySession.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_lobby_sessions ("
                    + "lobby_id INTEGER PRIMARY KEY, "
                    + "sessions BIGINT NOT NULL)");
        }
    }

    /**
     * Hands out the next match id. The counter row is raised and read in one transaction, so two
     * servers sharing the database never receive the same id.
     */
    public long allocateMatchId() throws SQLException {
        // Autocommit is turned off so the raise and the read below are one transaction.
        try (Connection c = connection()) {
            c.setAutoCommit(false);
            try {
                // Raising first and reading afterwards returns the value this transaction wrote.
                // Example: last_id 41 becomes 42 and 42 is returned.
                try (PreparedStatement raise = c.prepareStatement(
                        "UPDATE jmanhunt_match_ids SET last_id = last_id + 1 WHERE id = ?")) {
                    raise.setInt(1, 1);
                    raise.executeUpdate();
                }
                long id;
                try (PreparedStatement read = c.prepareStatement(
                        "SELECT last_id FROM jmanhunt_match_ids WHERE id = ?")) {
                    read.setInt(1, 1);
                    try (ResultSet rs = read.executeQuery()) {
                        // A missing counter row makes the update touch nothing, so this read fails
                        // instead of returning a stale id.
                        if (!rs.next()) throw new SQLException("The match id counter row is missing.");
                        id = rs.getLong(1);
                    }
                }
                c.commit();
                return id;
            } catch (SQLException | RuntimeException failed) {
                // A failure rolls the raise back, so the counter is not advanced for an id nobody
                // received.
                c.rollback();
                throw failed;
            }
        }
    }

    /**
     * Stores a finished match and its player rows, replacing any earlier record under the same id.
     *
     * @param counted false for a cancelled session, which adds nothing to lobby scores or lifetime
     *                totals
     */
    public void saveMatch(MatchSnapshot snapshot, boolean counted) throws SQLException {
        try (Connection c = connection()) {
            // The delete and both inserts commit together or not at all.
            c.setAutoCommit(false);
            try {
                // Player rows are deleted before the match row, so a replaced match keeps no rows
                // from its earlier record.
                try (PreparedStatement rows = c.prepareStatement("DELETE FROM jmanhunt_match_players WHERE match_id = ?");
                     PreparedStatement match = c.prepareStatement("DELETE FROM jmanhunt_matches WHERE match_id = ?")) {
                    rows.setLong(1, snapshot.matchId());
                    rows.executeUpdate();
                    match.setLong(1, snapshot.matchId());
                    match.executeUpdate();
                }
                // The match row is inserted before its player rows.
                insertMatch(c, snapshot, counted);
                insertRows(c, snapshot);
                c.commit();
            } catch (SQLException | RuntimeException failed) {
                // On failure the earlier record under this id survives, because the deletes are
                // rolled back too.
                c.rollback();
                throw failed;
            }
        }
    }

    /**
     * Parameters are bound in the column order of the INSERT, 27 in all.
     */
    private static void insertMatch(Connection c, MatchSnapshot s, boolean counted) throws SQLException {
        String sql = "INSERT INTO jmanhunt_matches (match_id, lobby_id, started_at, ended_at, duration_ms, winner, "
                + "end_reason, total_kills, hunter_kills, runner_kills, total_deaths, hunter_deaths, runner_deaths, "
                + "total_score, mvp_uuid, mvp_name, mvp_score, hunter_leader_uuid, hunter_leader_name, "
                + "runner_leader_uuid, runner_leader_name, peak_hunters, peak_runners, peak_spectators, "
                + "modifier_count, ranked, counted) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, s.matchId());
            ps.setInt(2, s.lobbyId());
            ps.setLong(3, s.startedAtMs());
            ps.setLong(4, s.endedAtMs());
            ps.setLong(5, s.durationMs());
            // The winner column is NOT NULL, so a missing winner is stored as the name of
            // Role.NONE.
            ps.setString(6, (s.winner() == null ? Role.NONE : s.winner()).name());
            ps.setString(7, s.endReason());
            ps.setInt(8, s.totalKills());
            ps.setInt(9, s.hunterKills());
            ps.setInt(10, s.runnerKills());
            ps.setInt(11, s.totalDeaths());
            ps.setInt(12, s.hunterDeaths());
            ps.setInt(13, s.runnerDeaths());
            ps.setLong(14, s.totalScore());
            // UUIDs are stored as text and a missing id stays SQL NULL, which the nullable leader
            // and MVP columns allow.
            ps.setString(15, text(s.mvpId()));
            ps.setString(16, s.mvpName());
            ps.setInt(17, s.mvpScore());
            ps.setString(18, text(s.hunterLeaderId()));
            ps.setString(19, s.hunterLeaderName());
            ps.setString(20, text(s.runnerLeaderId()));
            ps.setString(21, s.runnerLeaderName());
            ps.setInt(22, s.peakHunters());
            ps.setInt(23, s.peakRunners());
            ps.setInt(24, s.peakSpectators());
            ps.setInt(25, s.modifierCount());
            // Flags are stored as 1 or 0, the values the counted filters in the read queries
            // compare against.
            ps.setInt(26, s.ranked() ? 1 : 0);
            ps.setInt(27, counted ? 1 : 0);
            ps.executeUpdate();
        }
    }

    private static void insertRows(Connection c, MatchSnapshot s) throws SQLException {
        // A match without players inserts no rows, so no empty batch is sent.
        if (s.players().isEmpty()) return;
        String sql = "INSERT INTO jmanhunt_match_players (match_id, uuid, row_index, player_name, role, kills, "
                + "deaths, score, damage_dealt, damage_taken, mvp, elo_change) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            // Running position of each row, saved as row_index.
            int index = 0;
            for (MatchPlayerRow row : s.players()) {
                ps.setLong(1, s.matchId());
                ps.setString(2, row.playerId().toString());
                // The row order of the snapshot is kept so a reloaded report lists players alike.
                ps.setInt(3, index++);
                ps.setString(4, row.playerName());
                ps.setString(5, row.role().name());
                ps.setInt(6, row.kills());
                ps.setInt(7, row.deaths());
                ps.setInt(8, row.score());
                ps.setDouble(9, row.damageDealt());
                ps.setDouble(10, row.damageTaken());
                ps.setInt(11, row.mvp() ? 1 : 0);
                // A missing Elo change is stored as a typed SQL NULL, not as 0, so unranked rows
                // stay distinguishable.
                if (row.eloChange() == null) {
                    ps.setNull(12, Types.INTEGER);
                } else {
                    ps.setInt(12, row.eloChange());
                }
                ps.addBatch();
            }
            // All player rows go out in one batch on the transaction's connection.
            ps.executeBatch();
        }
    }

    /** One saved match with its player rows, or empty when no match has that id. */
    public Optional<MatchSnapshot> loadMatch(long matchId) throws SQLException {
        // The counted flag is not selected, so a loaded snapshot does not carry it.
        String sql = "SELECT lobby_id, started_at, ended_at, duration_ms, winner, end_reason, total_kills, "
                + "hunter_kills, runner_kills, total_deaths, hunter_deaths, runner_deaths, total_score, mvp_uuid, "
                + "mvp_name, mvp_score, hunter_leader_uuid, hunter_leader_name, runner_leader_uuid, "
                + "runner_leader_name, peak_hunters, peak_runners, peak_spectators, modifier_count, ranked "
                + "FROM jmanhunt_matches WHERE match_id = ?";
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, matchId);
            try (ResultSet rs = ps.executeQuery()) {
                // An unknown id gives empty rather than an exception.
                if (!rs.next()) return Optional.empty();
                // The player rows are read on the same connection while the match result set is
                // still open.
                List<MatchPlayerRow> rows = loadRows(c, matchId);
                // Result columns are read by their position in the SELECT; ranked turns back into
                // a boolean, and the rows are wrapped by List.copyOf so the snapshot cannot change
                // them.
                return Optional.of(new MatchSnapshot(matchId, rs.getInt(1), rs.getLong(2), rs.getLong(3),
                        rs.getLong(4), role(rs.getString(5)), rs.getString(6), rs.getInt(7), rs.getInt(8),
                        rs.getInt(9), rs.getInt(10), rs.getInt(11), rs.getInt(12), rs.getLong(13),
                        uuid(rs.getString(14)), rs.getString(15), rs.getInt(16), uuid(rs.getString(17)),
                        rs.getString(18), uuid(rs.getString(19)), rs.getString(20), rs.getInt(21),
                        rs.getInt(22), rs.getInt(23), rs.getInt(24), rs.getInt(25) != 0, List.copyOf(rows)));
            }
        }
    }

    /**
     * Rows come back sorted by row_index, the order in which insertRows saved them.
     */
    private static List<MatchPlayerRow> loadRows(Connection c, long matchId) throws SQLException {
        String sql = "SELECT uuid, player_name, role, kills, deaths, score, damage_dealt, damage_taken, mvp, "
                + "elo_change FROM jmanhunt_match_players WHERE match_id = ? ORDER BY row_index";
        List<MatchPlayerRow> rows = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, matchId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    UUID id = uuid(rs.getString(1));
                    // A row whose uuid does not parse is skipped rather than failing the match.
                    if (id == null) continue;
                    // getInt returns 0 for SQL NULL, so wasNull tells a missing Elo change from a
                    // real change of 0.
                    int elo = rs.getInt(10);
                    Integer eloChange = rs.wasNull() ? null : elo;
                    rows.add(new MatchPlayerRow(id, rs.getString(2), role(rs.getString(3)), rs.getInt(4),
                            rs.getInt(5), rs.getInt(6), rs.getDouble(7), rs.getDouble(8), rs.getInt(9) != 0,
                            eloChange));
                }
            }
        }
        return rows;
    }

    /** Score and MVP sums over every counted match, split by the role of the player row. */
    public GlobalScoreTotals lifetimeScores() throws SQLException {
        // Sums over player rows of counted matches only, through the join; the total covers every
        // role, while the split sums cover only rows whose role text equals the bound role name.
        // Example: a hunter row with score 10 and MVP, and a speedrunner row with score 7, give
        // 17, 10, 7, 1, 1, 0.
        String sql = "SELECT COALESCE(SUM(p.score), 0), "
                + "COALESCE(SUM(CASE WHEN p.role = ? THEN p.score ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN p.role = ? THEN p.score ELSE 0 END), 0), "
                + "COALESCE(SUM(p.mvp), 0), "
                + "COALESCE(SUM(CASE WHEN p.role = ? THEN p.mvp ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN p.role = ? THEN p.mvp ELSE 0 END), 0) "
                + "FROM jmanhunt_match_players p JOIN jmanhunt_matches m ON m.match_id = p.match_id "
                + "WHERE m.counted = ?";
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, Role.HUNTER.name());
            ps.setString(2, Role.SPEEDRUNNER.name());
            ps.setString(3, Role.HUNTER.name());
            ps.setString(4, Role.SPEEDRUNNER.name());
            ps.setInt(5, 1);
            try (ResultSet rs = ps.executeQuery()) {
                // An aggregate without GROUP BY returns exactly one row, and COALESCE turns the
                // NULL sums of an empty history into 0.
                rs.next();
                return new GlobalScoreTotals(rs.getLong(1), rs.getLong(2), rs.getLong(3),
                        rs.getInt(4), rs.getInt(5), rs.getInt(6));
            }
        }
    }

    /**
     * Lifetime sums over every counted match: participations and damage from the player rows,
     * kills, deaths and wins from the matches, and playtime from the career rows.
     */
    public HistoryPlaceholders.Totals lifetime() throws SQLException {
        // Wins are counted per match by comparing the stored winner name with the role name, so a
        // match stored with the NONE winner adds to neither win count.
        String matchSql = "SELECT COALESCE(SUM(total_kills), 0), COALESCE(SUM(hunter_kills), 0), "
                + "COALESCE(SUM(runner_kills), 0), "
                + "COALESCE(SUM(CASE WHEN winner = ? THEN 1 ELSE 0 END), 0), "
                + "COALESCE(SUM(CASE WHEN winner = ? THEN 1 ELSE 0 END), 0), "
                + "COALESCE(SUM(total_deaths), 0), COALESCE(SUM(hunter_deaths), 0), "
                + "COALESCE(SUM(runner_deaths), 0) FROM jmanhunt_matches WHERE counted = ?";
        // COUNT(*) over player rows counts participations, one per player per counted match, as
        // Totals.matches expects.
        String rowSql = "SELECT COUNT(*), COALESCE(SUM(p.damage_dealt), 0) FROM jmanhunt_match_players p "
                + "JOIN jmanhunt_matches m ON m.match_id = p.match_id WHERE m.counted = ?";
        // Playtime is summed over all career rows, with no counted filter, because the career
        // table has no such flag.
        String timeSql = "SELECT COALESCE(SUM(time_hunter + time_speedrunner), 0) FROM jmanhunt_player_stats";
        try (Connection c = connection();
             PreparedStatement matches = c.prepareStatement(matchSql);
             PreparedStatement rows = c.prepareStatement(rowSql);
             PreparedStatement time = c.prepareStatement(timeSql)) {
            matches.setString(1, Role.HUNTER.name());
            matches.setString(2, Role.SPEEDRUNNER.name());
            matches.setInt(3, 1);
            rows.setInt(1, 1);
            try (ResultSet m = matches.executeQuery(); ResultSet r = rows.executeQuery();
                 ResultSet t = time.executeQuery()) {
                m.next();
                r.next();
                t.next();
                // The three single-row results are mixed in Totals' field order: participations
                // and damage from the rows query, playtime from the career query, the rest from
                // the match query.
                return new HistoryPlaceholders.Totals(r.getLong(1), m.getLong(1), m.getLong(2), m.getLong(3),
                        m.getLong(4), m.getLong(5), m.getLong(6), m.getLong(7), m.getLong(8),
                        r.getDouble(2), t.getLong(1));
            }
        }
    }

    /** Every saved match, cancelled sessions included. */
    public long matchCount() throws SQLException {
        // Counts every match row, whatever its counted flag.
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM jmanhunt_matches");
             ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /** Lifetime match score per lobby over counted matches; lobbies without one are absent. */
    public Map<Integer, Long> lobbyScores() throws SQLException {
        // Only counted matches are grouped, so a lobby whose matches were all cancelled is absent.
        Map<Integer, Long> scores = new HashMap<>();
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement(
                     "SELECT lobby_id, COALESCE(SUM(total_score), 0) FROM jmanhunt_matches "
                             + "WHERE counted = ? GROUP BY lobby_id")) {
            ps.setInt(1, 1);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) scores.put(rs.getInt(1), rs.getLong(2));
            }
        }
        return scores;
    }

    /** Saved matches per lobby, cancelled sessions included. */
    public Map<Integer, Long> lobbyMatchCounts() throws SQLException {
        // Every saved match is grouped, cancelled sessions included.
        Map<Integer, Long> counts = new HashMap<>();
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement(
                     "SELECT lobby_id, COUNT(*) FROM jmanhunt_matches GROUP BY lobby_id");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) counts.put(rs.getInt(1), rs.getLong(2));
        }
        return counts;
    }

    public Map<UUID, CareerStats> loadCareerTable() throws SQLException {
        // The leaderboard and last-match reads are delegated to BoardQueries, which borrows
        // connections from this same pool.
        return board.loadCareerTable();
    }

    public long lastMatchId() throws SQLException {
        return board.lastMatchId();
    }

    public Map<Integer, Long> lobbyLastMatchIds() throws SQLException {
        return board.lobbyLastMatchIds();
    }

    public Map<UUID, Long> lastMatchIdsByPlayer() throws SQLException {
        return board.lastMatchIdsByPlayer();
    }

    /** One player's career row with the win streaks, or a fresh row when the player has none. */
    public CareerStats loadCareer(UUID playerId) throws SQLException {
        // The base row comes from the board queries; the streak columns are read separately below.
        CareerStats career = board.load(playerId);
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement(
                     "SELECT win_streak, best_win_streak FROM jmanhunt_player_stats WHERE uuid = ?")) {
            ps.setString(1, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // The streaks are set only when a stored row exists, so a player without one keeps
                // the values the board query gave.
                if (rs.next()) {
                    career.winStreak = rs.getInt(1);
                    career.bestWinStreak = rs.getInt(2);
                }
            }
        }
        return career;
    }

    /**
     * Adds one match's career changes to the player's row, creating it first. Every count is added
     * to the stored value rather than overwriting it, so servers sharing the database do not undo
     * each other's matches.
     *
     * @param delta the match's additions; its {@code player} becomes the stored name
     * @param won   the player's side won: the streak grows and may raise the best streak
     * @param lost  the other side won: the streak resets to 0 (neither flag leaves it as is)
     */
    public void addCareer(UUID playerId, CareerStats delta, boolean won, boolean lost) throws SQLException {
        // Each count is written as column plus parameter, so the database adds to whatever value
        // is stored at that moment. The SET expressions read the pre-update values, so the best
        // streak compares against the streak before this match. Example: streak 3 and best 3 with
        // won give streak 4 and best 4; lost gives streak 0 and best 3; with both flags set, the
        // won branch is taken first.
        String sql = "UPDATE jmanhunt_player_stats SET player_name = ?, "
                + "time_speedrunner = time_speedrunner + ?, time_hunter = time_hunter + ?, "
                + "kills = kills + ?, hunter_kills = hunter_kills + ?, speedrunner_kills = speedrunner_kills + ?, "
                + "final_kills = final_kills + ?, damage_dealt = damage_dealt + ?, hunter_wins = hunter_wins + ?, "
                + "speedrunner_wins = speedrunner_wins + ?, sessions = sessions + ?, "
                + "speedrunner_sessions = speedrunner_sessions + ?, hunter_sessions = hunter_sessions + ?, "
                + "deaths = deaths + ?, total_score = total_score + ?, hunter_score = hunter_score + ?, "
                + "runner_score = runner_score + ?, mvps = mvps + ?, hunter_mvps = hunter_mvps + ?, "
                + "runner_mvps = runner_mvps + ?, hunter_deaths = hunter_deaths + ?, "
                + "runner_deaths = runner_deaths + ?, hunter_final_kills = hunter_final_kills + ?, "
                + "runner_final_kills = runner_final_kills + ?, hunter_damage = hunter_damage + ?, "
                + "runner_damage = runner_damage + ?, damage_taken = damage_taken + ?, "
                + "win_streak = CASE WHEN ? = 1 THEN win_streak + 1 WHEN ? = 1 THEN 0 ELSE win_streak END, "
                + "best_win_streak = CASE WHEN ? = 1 AND win_streak + 1 > best_win_streak "
                + "THEN win_streak + 1 ELSE best_win_streak END "
                + "WHERE uuid = ?";
        try (Connection c = connection()) {
            c.setAutoCommit(false);
            try {
                // The row is created only when absent, so the update below always finds one; ON
                // CONFLICT keeps an existing row's values.
                try (PreparedStatement create = c.prepareStatement(
                        "INSERT INTO jmanhunt_player_stats (uuid, player_name) VALUES (?, ?) "
                                + "ON CONFLICT (uuid) DO NOTHING")) {
                    create.setString(1, playerId.toString());
                    create.setString(2, delta.player);
                    create.executeUpdate();
                }
                try (PreparedStatement ps = c.prepareStatement(sql)) {
                    // The running index keeps the 31 placeholders in SQL order; the derived wins
                    // field has no column and is not bound.
                    int i = 1;
                    ps.setString(i++, delta.player);
                    ps.setLong(i++, delta.timeSpeedrunner);
                    ps.setLong(i++, delta.timeHunter);
                    ps.setInt(i++, delta.kills);
                    ps.setInt(i++, delta.hunterKills);
                    ps.setInt(i++, delta.speedrunnerKills);
                    ps.setInt(i++, delta.finalKills);
                    ps.setDouble(i++, delta.damage);
                    ps.setInt(i++, delta.hunterWins);
                    ps.setInt(i++, delta.speedrunnerWins);
                    ps.setInt(i++, delta.sessions);
                    ps.setInt(i++, delta.speedrunnerSessions);
                    ps.setInt(i++, delta.hunterSessions);
                    ps.setInt(i++, delta.deaths);
                    ps.setLong(i++, delta.totalScore);
                    ps.setLong(i++, delta.hunterScore);
                    ps.setLong(i++, delta.runnerScore);
                    ps.setInt(i++, delta.mvps);
                    ps.setInt(i++, delta.hunterMvps);
                    ps.setInt(i++, delta.runnerMvps);
                    ps.setInt(i++, delta.hunterDeaths);
                    ps.setInt(i++, delta.runnerDeaths);
                    ps.setInt(i++, delta.hunterFinalKills);
                    ps.setInt(i++, delta.runnerFinalKills);
                    ps.setDouble(i++, delta.hunterDamage);
                    ps.setDouble(i++, delta.runnerDamage);
                    ps.setDouble(i++, delta.damageTaken);
                    // The won flag is bound twice because both the streak and the best-streak
                    // expressions test it.
                    ps.setInt(i++, won ? 1 : 0);
                    ps.setInt(i++, lost ? 1 : 0);
                    ps.setInt(i++, won ? 1 : 0);
                    ps.setString(i, playerId.toString());
                    ps.executeUpdate();
                }
                // Row creation and the additions commit together, so a failed update leaves no
                // empty row behind.
                c.commit();
            } catch (SQLException | RuntimeException failed) {
                c.rollback();
                throw failed;
            }
        }
    }

    /** Sessions started per lobby; lobbies that never started one are absent. */
    public Map<Integer, Long> lobbySessions() throws SQLException {
        // Lobbies appear only once addLobbySession has inserted their row.
        Map<Integer, Long> sessions = new HashMap<>();
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement("SELECT lobby_id, sessions FROM jmanhunt_lobby_sessions");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) sessions.put(rs.getInt(1), rs.getLong(2));
        }
        return sessions;
    }

    /** Counts one more started session for the lobby. */
    public void addLobbySession(int lobbyId) throws SQLException {
        // The first session of a lobby inserts a count of 1; later ones add 1 to the stored count,
        // named through the table so the existing row's value is used.
        try (Connection c = connection();
             PreparedStatement ps = c.prepareStatement(
                     "INSERT INTO jmanhunt_lobby_sessions (lobby_id, sessions) VALUES (?, 1) "
                             + "ON CONFLICT (lobby_id) DO UPDATE SET sessions = jmanhunt_lobby_sessions.sessions + 1")) {
            ps.setInt(1, lobbyId);
            ps.executeUpdate();
        }
    }

    /**
     * Keeps null as SQL NULL instead of turning it into text.
     */
    private static String text(UUID id) {
        return id == null ? null : id.toString();
    }

    /**
     * Null, empty or malformed text gives null, which loadRows uses to skip a row and loadMatch
     * leaves as a missing id.
     */
    private static UUID uuid(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    /**
     * The stored name is matched against Role case-insensitively; null or an unknown name becomes
     * Role.NONE instead of failing the read.
     */
    private static Role role(String name) {
        if (name == null) return Role.NONE;
        try {
            return Role.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return Role.NONE;
        }
    }
}
