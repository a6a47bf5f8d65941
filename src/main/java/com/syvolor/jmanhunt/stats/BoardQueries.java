/*
 * Reads career rows and latest match ids from the stats tables over JDBC. Each query opens its own
 * connection from the ConnectionSource and closes it, along with the statement and result set,
 * through try-with-resources. CAREER_COLUMNS fixes the column order that careerRow reads by
 * offset, so load (columns starting at index 1) and loadCareerTable (uuid at 1, columns from 2)
 * share one mapper. The map loaders skip rows whose uuid text does not parse, and SQLException
 * propagates to the caller.
 */
package com.syvolor.jmanhunt.stats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Shared row loaders and table lookups for leaderboards. */
final class BoardQueries {

    /**
     * 27 columns whose order must match careerRow's offsets: player_name sits at base and
     * damage_taken at base+26. A new column has to be appended here and read at the next offset,
     * otherwise every later field shifts.
     */
    private static final String CAREER_COLUMNS =
            "player_name, time_speedrunner, time_hunter, kills, hunter_kills, speedrunner_kills, final_kills, "
                    + "damage_dealt, hunter_wins, speedrunner_wins, sessions, speedrunner_sessions, hunter_sessions, "
                    + "deaths, total_score, hunter_score, runner_score, mvps, hunter_mvps, runner_mvps, "
                    + "hunter_deaths, runner_deaths, hunter_final_kills, runner_final_kills, "
                    + "hunter_damage, runner_damage, damage_taken";

    /**
     * Supplies a fresh connection per query, and that connection is closed when the query
     * finishes.
     */
    private final ConnectionSource source;

    BoardQueries(ConnectionSource source) {
        this.source = source;
    }

    /**
     * base is the 1-based JDBC index of player_name. Numeric getters return 0 for SQL NULL, so
     * missing values become zeros rather than errors.
     */
    static CareerStats careerRow(ResultSet result, int base) throws SQLException {
        CareerStats stats = new CareerStats();
        stats.player = result.getString(base);
        stats.timeSpeedrunner = result.getLong(base + 1);
        stats.timeHunter = result.getLong(base + 2);
        stats.kills = result.getInt(base + 3);
        stats.hunterKills = result.getInt(base + 4);
        stats.speedrunnerKills = result.getInt(base + 5);
        stats.finalKills = result.getInt(base + 6);
        stats.damage = result.getDouble(base + 7);
        stats.hunterWins = result.getInt(base + 8);
        stats.speedrunnerWins = result.getInt(base + 9);
        // wins is not stored but derived. Example: 3 hunter wins plus 5 speedrunner wins gives 8.
        stats.wins = stats.hunterWins + stats.speedrunnerWins;
        stats.sessions = result.getInt(base + 10);
        stats.speedrunnerSessions = result.getInt(base + 11);
        stats.hunterSessions = result.getInt(base + 12);
        stats.deaths = result.getInt(base + 13);
        stats.totalScore = result.getLong(base + 14);
        stats.hunterScore = result.getLong(base + 15);
        stats.runnerScore = result.getLong(base + 16);
        stats.mvps = result.getInt(base + 17);
        stats.hunterMvps = result.getInt(base + 18);
        stats.runnerMvps = result.getInt(base + 19);
        stats.hunterDeaths = result.getInt(base + 20);
        stats.runnerDeaths = result.getInt(base + 21);
        stats.hunterFinalKills = result.getInt(base + 22);
        stats.runnerFinalKills = result.getInt(base + 23);
        stats.hunterDamage = result.getDouble(base + 24);
        stats.runnerDamage = result.getDouble(base + 25);
        stats.damageTaken = result.getDouble(base + 26);
        return stats;
    }

    /**
     * A player with no row gets a new CareerStats with default fields instead of null.
     */
    CareerStats load(UUID uuid) throws SQLException {
        try (Connection connection = source.supply();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT " + CAREER_COLUMNS + " FROM jmanhunt_player_stats WHERE uuid=?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    return new CareerStats();
                }
                return careerRow(result, 1);
            }
        }
    }

    /**
     * Keyed by parsed uuid. A row whose uuid is malformed is dropped silently, and the rest of the
     * table still loads.
     */
    Map<UUID, CareerStats> loadCareerTable() throws SQLException {
        Map<UUID, CareerStats> table = new HashMap<>();
        try (Connection connection = source.supply();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT uuid, " + CAREER_COLUMNS + " FROM jmanhunt_player_stats");
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                try {
                    table.put(UUID.fromString(result.getString(1)), careerRow(result, 2));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return table;
    }

    /**
     * COALESCE turns the aggregate into 0 on an empty table. The query therefore always yields one
     * row, so calling next() without checking it is fine here.
     */
    long lastMatchId() throws SQLException {
        try (Connection connection = source.supply();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT COALESCE(MAX(match_id), 0) FROM jmanhunt_matches");
             ResultSet result = statement.executeQuery()) {
            result.next();
            return result.getLong(1);
        }
    }

    /**
     * One entry per lobby_id that has at least one match. If a group's MAX is NULL, getLong
     * returns 0.
     */
    Map<Integer, Long> lobbyLastMatchIds() throws SQLException {
        Map<Integer, Long> rows = new HashMap<>();
        try (Connection connection = source.supply();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT lobby_id, MAX(match_id) FROM jmanhunt_matches GROUP BY lobby_id");
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                rows.put(result.getInt(1), result.getLong(2));
            }
        }
        return rows;
    }

    /**
     * Latest match each player appeared in. Rows with an unparseable uuid are skipped, as in
     * loadCareerTable.
     */
    Map<UUID, Long> lastMatchIdsByPlayer() throws SQLException {
        Map<UUID, Long> rows = new HashMap<>();
        try (Connection connection = source.supply();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT uuid, MAX(match_id) FROM jmanhunt_match_players GROUP BY uuid");
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                try {
                    rows.put(UUID.fromString(result.getString(1)), result.getLong(2));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return rows;
    }

    /**
     * Every caller closes the returned connection, so an implementation must hand out one that may
     * be closed after a single query.
     */
    interface ConnectionSource {
        Connection supply() throws SQLException;
    }
}
