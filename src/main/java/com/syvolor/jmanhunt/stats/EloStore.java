/*
 * Persists current-season Elo ratings, a single-row record of the active season, and per-season
 * archived ratings. Each method takes a connection from StatisticsRepository for one statement and
 * closes it. Upserts switch on repository.isPostgres(), using ON CONFLICT there and INSERT OR
 * REPLACE/IGNORE otherwise. jmanhunt_elo stores the season as text while the season and history
 * tables use integers, so ids are converted with String.valueOf. For a given old season,
 * archiveSeason must run before resetRatings: the reset retags rows to the new season, after which
 * the archive's select would find nothing.
 */
package com.syvolor.jmanhunt.stats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.StringJoiner;
import java.util.UUID;

/** JDBC access to {@code jmanhunt_elo}, {@code jmanhunt_season}, and {@code jmanhunt_elo_history}. */
public final class EloStore {

    /**
     * Provides connections and tells which SQL dialect to emit.
     */
    private final StatisticsRepository repository;

    /**
     * season is text here to match the elo_season column.
     */
    public record EloRow(int rating, int games, String season) {
    }

    public record SeasonRow(int id, long startedAt) {
    }

    public record TopRow(String name, int rating) {
    }

    public EloStore(StatisticsRepository repository) {
        this.repository = repository;
    }

    public StatisticsRepository repository() {
        return repository;
    }

    /**
     * IF NOT EXISTS makes this repeatable, but an existing table is never altered to match these
     * definitions.
     */
    public void initialize() throws SQLException {
        try (Connection connection = repository.connection();
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_elo ("
                    + "uuid VARCHAR(36) PRIMARY KEY, "
                    + "player_name VARCHAR(16) NOT NULL, "
                    + "elo_rating INTEGER NOT NULL DEFAULT 300, "
                    + "elo_games INTEGER NOT NULL DEFAULT 0, "
                    + "elo_season VARCHAR(16) NOT NULL DEFAULT '1', "
                    + "updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
            // The CHECK on lock allows only the value 1, so the table holds at most one row, and
            // both upserts in saveSeason key on it.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_season ("
                    + "lock INTEGER PRIMARY KEY CHECK (lock = 1), "
                    + "season_id INTEGER NOT NULL, "
                    + "started_at BIGINT NOT NULL)");
            // The composite key allows one archived row per player per season.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_elo_history ("
                    + "uuid VARCHAR(36) NOT NULL, "
                    + "season INTEGER NOT NULL, "
                    + "player_name VARCHAR(16) NOT NULL, "
                    + "elo_rating INTEGER NOT NULL, "
                    + "elo_games INTEGER NOT NULL, "
                    + "PRIMARY KEY (uuid, season))");
        }
    }

    public Optional<EloRow> load(UUID playerId) throws SQLException {
        String sql = "SELECT elo_rating, elo_games, elo_season FROM jmanhunt_elo WHERE uuid = ?";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return Optional.empty();
                return Optional.of(new EloRow(rs.getInt(1), rs.getInt(2), rs.getString(3)));
            }
        }
    }

    /**
     * Binds one placeholder per id, so three ids produce "IN (?,?,?)". An empty or null collection
     * returns an empty map without querying. Players with no row are simply absent from the
     * result. A malformed stored uuid throws IllegalArgumentException here, because nothing
     * catches it.
     */
    public Map<UUID, EloRow> loadAll(Collection<UUID> playerIds) throws SQLException {
        Map<UUID, EloRow> rows = new HashMap<>();
        if (playerIds == null || playerIds.isEmpty()) {
            return rows;
        }
        StringJoiner marks = new StringJoiner(",");
        for (int i = 0; i < playerIds.size(); i++) {
            marks.add("?");
        }
        String sql = "SELECT uuid, elo_rating, elo_games, elo_season FROM jmanhunt_elo WHERE uuid IN (" + marks + ")";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            int index = 1;
            for (UUID playerId : playerIds) {
                ps.setString(index++, playerId.toString());
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.put(UUID.fromString(rs.getString(1)), new EloRow(rs.getInt(2), rs.getInt(3), rs.getString(4)));
                }
            }
        }
        return rows;
    }

    public Optional<SeasonRow> loadSeason() throws SQLException {
        String sql = "SELECT season_id, started_at FROM jmanhunt_season WHERE lock = 1";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            // An empty Optional means no season has been saved yet.
            if (!rs.next()) return Optional.empty();
            return Optional.of(new SeasonRow(rs.getInt(1), rs.getLong(2)));
        }
    }

    /**
     * Both dialects replace the single lock=1 row, so the table always reflects the most recent
     * call.
     */
    public void saveSeason(int seasonId, long startedAt) throws SQLException {
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_season (lock,season_id,started_at) VALUES (1,?,?) "
                + "ON CONFLICT (lock) DO UPDATE SET season_id=EXCLUDED.season_id,started_at=EXCLUDED.started_at"
                : "INSERT OR REPLACE INTO jmanhunt_season (lock,season_id,started_at) VALUES (1,?,?)";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, seasonId);
            ps.setLong(2, startedAt);
            ps.executeUpdate();
        }
    }

    /**
     * Copies every row still tagged with this season into history, storing the season as an
     * integer. Conflicts are ignored, so archiving the same season twice keeps the first snapshot
     * rather than overwriting it.
     */
    public void archiveSeason(int seasonId) throws SQLException {
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_elo_history (uuid,season,player_name,elo_rating,elo_games) "
                + "SELECT uuid,?,player_name,elo_rating,elo_games FROM jmanhunt_elo WHERE elo_season = ? "
                + "ON CONFLICT DO NOTHING"
                : "INSERT OR IGNORE INTO jmanhunt_elo_history (uuid,season,player_name,elo_rating,elo_games) "
                + "SELECT uuid,?,player_name,elo_rating,elo_games FROM jmanhunt_elo WHERE elo_season = ?";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, seasonId);
            // elo_season is text, so season 3 is matched as "3".
            ps.setString(2, String.valueOf(seasonId));
            ps.executeUpdate();
        }
    }

    /**
     * Affects only rows tagged with the old season. Example: old 2, new 3, startElo 300 turns
     * every '2' row into rating 300, games 0, season '3', and leaves rows from other seasons
     * untouched.
     */
    public void resetRatings(int oldSeasonId, int newSeasonId, int startElo) throws SQLException {
        String sql = "UPDATE jmanhunt_elo SET elo_rating = ?, elo_games = 0, elo_season = ? WHERE elo_season = ?";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, startElo);
            ps.setString(2, String.valueOf(newSeasonId));
            ps.setString(3, String.valueOf(oldSeasonId));
            ps.executeUpdate();
        }
    }

    public Optional<EloRow> loadHistory(UUID playerId, int season) throws SQLException {
        String sql = "SELECT elo_rating, elo_games FROM jmanhunt_elo_history WHERE uuid = ? AND season = ?";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, playerId.toString());
            ps.setInt(2, season);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return Optional.empty();
                // History stores the season as an integer, so it is turned back into text to fit
                // EloRow.
                return Optional.of(new EloRow(rs.getInt(1), rs.getInt(2), String.valueOf(season)));
            }
        }
    }

    public OptionalInt bestRating(UUID playerId) throws SQLException {
        return maxAcrossSeasons(playerId, "elo_rating");
    }

    public int maxGames(UUID playerId) throws SQLException {
        // A player with no rows in either table counts as 0 games.
        return maxAcrossSeasons(playerId, "elo_games").orElse(0);
    }

    /**
     * column is concatenated into the SQL, so it may only be one of the fixed names passed by the
     * two callers. The query unions current and archived values and takes the maximum. Example: a
     * current 350 with history of 420 and 310 gives 420. MAX over no rows yields NULL, which
     * wasNull maps to an empty result.
     */
    private OptionalInt maxAcrossSeasons(UUID playerId, String column) throws SQLException {
        String sql = "SELECT MAX(v) FROM (SELECT " + column + " AS v FROM jmanhunt_elo WHERE uuid = ? "
                + "UNION ALL SELECT " + column + " FROM jmanhunt_elo_history WHERE uuid = ?) AS seasons";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, playerId.toString());
            ps.setString(2, playerId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return OptionalInt.empty();
                int v = rs.getInt(1);
                return rs.wasNull() ? OptionalInt.empty() : OptionalInt.of(v);
            }
        }
    }

    /**
     * A blank or null season returns an empty list without querying. limit is clamped to 1..100,
     * so 0 becomes 1 and 500 becomes 100. Equal ratings are ordered by name.
     */
    public List<TopRow> topRatings(String season, int limit) throws SQLException {
        List<TopRow> rows = new ArrayList<>();
        if (season == null || season.isBlank()) {
            return rows;
        }
        int capped = Math.min(100, Math.max(1, limit));
        String sql = "SELECT player_name, elo_rating FROM jmanhunt_elo WHERE elo_season = ? "
                + "ORDER BY elo_rating DESC, player_name ASC LIMIT ?";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, season);
            ps.setInt(2, capped);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(new TopRow(rs.getString(1), rs.getInt(2)));
                }
            }
        }
        return rows;
    }

    /**
     * The PostgreSQL branch refreshes updated_at explicitly. INSERT OR REPLACE instead deletes and
     * reinserts the row, so updated_at takes its column default again.
     */
    public void save(UUID playerId, String playerName, int rating, int games, String season) throws SQLException {
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_elo (uuid,player_name,elo_rating,elo_games,elo_season) VALUES (?,?,?,?,?) "
                + "ON CONFLICT (uuid) DO UPDATE SET player_name=EXCLUDED.player_name,elo_rating=EXCLUDED.elo_rating,"
                + "elo_games=EXCLUDED.elo_games,elo_season=EXCLUDED.elo_season,updated_at=CURRENT_TIMESTAMP"
                : "INSERT OR REPLACE INTO jmanhunt_elo (uuid,player_name,elo_rating,elo_games,elo_season) VALUES (?,?,?,?,?)";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, playerId.toString());
            ps.setString(2, playerName);
            ps.setInt(3, rating);
            ps.setInt(4, games);
            ps.setString(5, season);
            ps.executeUpdate();
        }
    }
}
