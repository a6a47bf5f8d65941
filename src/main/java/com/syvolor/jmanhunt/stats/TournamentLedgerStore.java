/*
 * Persists tournament data in six SQL tables: a per-match coin pool ledger, per-player run
 * results, tournament metadata, and the bracket slots, fixtures and entries that make up a
 * tournament's structure. Each public method opens its own connection from the shared
 * StatisticsRepository, runs one statement and closes it, so no transaction spans two calls. Every
 * write is an upsert in two forms, ON CONFLICT for PostgreSQL and SQLite-style INSERT OR REPLACE
 * otherwise, chosen by repository.isPostgres(). initialize() must run before any other method,
 * since it creates the tables the rest read and write. Ledger rows go from unsettled to settled
 * through markSettled, and liveUnsettled lists those still pending.
 */
package com.syvolor.jmanhunt.stats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class TournamentLedgerStore {
    /**
     * Supplies both the connections and the dialect flag; the store keeps no state of its own
     * between calls.
     */
    private final StatisticsRepository repository;

    public TournamentLedgerStore(StatisticsRepository repository) { this.repository = repository; }

    /**
     * Creates all six tables if absent, so repeated calls are harmless, but an existing table with
     * different columns is left untouched. The connection and statement are closed even if a
     * CREATE fails, and any tables already created stay in place.
     */
    public void initialize() throws SQLException {
        try (Connection c = repository.connection(); Statement st = c.createStatement()) {
            createLedgerTables(st);
            createStructureTables(st);
        }
    }

    /**
     * One Statement is reused for the three CREATEs; their order does not matter because no
     * foreign keys link the tables.
     */
    private static void createLedgerTables(Statement st) throws SQLException {
        // The key includes match_key, so a player holds a separate pool row for each match in a
        // tournament; settled, generation and net_applied start at 0 and afterwards change only
        // through markSettled.
        st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_tourney_pool (tournament_id INTEGER NOT NULL, uuid VARCHAR(36) NOT NULL, match_key VARCHAR(64) NOT NULL, player_name VARCHAR(16) NOT NULL, pooled INTEGER NOT NULL DEFAULT 0, cached_win INTEGER NOT NULL DEFAULT 0, cached_loss INTEGER NOT NULL DEFAULT 0, games INTEGER NOT NULL DEFAULT 0, settled INTEGER NOT NULL DEFAULT 0, generation INTEGER NOT NULL DEFAULT 0, net_applied INTEGER NOT NULL DEFAULT 0, updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (tournament_id, uuid, match_key))");
        // One result row per player per tournament; pooled_gains, loss_applied and net_change are
        // the only nullable columns, so an unknown amount can stay NULL instead of 0.
        st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_tourney_runs (tournament_id INTEGER NOT NULL, uuid VARCHAR(36) NOT NULL, player_name VARCHAR(16) NOT NULL, result VARCHAR(8) NOT NULL, placement INTEGER NOT NULL DEFAULT 0, played INTEGER NOT NULL DEFAULT 0, won INTEGER NOT NULL DEFAULT 0, lost INTEGER NOT NULL DEFAULT 0, byes INTEGER NOT NULL DEFAULT 0, series_won INTEGER NOT NULL DEFAULT 0, series_lost INTEGER NOT NULL DEFAULT 0, score INTEGER NOT NULL DEFAULT 0, pooled_gains INTEGER, loss_applied INTEGER, net_change INTEGER, left_early INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (tournament_id, uuid))");
        // best_of defaults to -1 and state to REGISTERING; created_at and ended_at are BIGINT
        // because saveMeta binds them as longs.
        st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_tourney_meta (tournament_id INTEGER PRIMARY KEY, playlist_id VARCHAR(64) NOT NULL, lobby_id INTEGER NOT NULL DEFAULT 0, best_of INTEGER NOT NULL DEFAULT -1, brackets INTEGER NOT NULL DEFAULT 0, round_robin INTEGER NOT NULL DEFAULT 0, ranked INTEGER NOT NULL DEFAULT 0, state VARCHAR(16) NOT NULL DEFAULT 'REGISTERING', created_at BIGINT NOT NULL DEFAULT 0, ended_at BIGINT NOT NULL DEFAULT 0)");
    }

    private static void createStructureTables(Statement st) throws SQLException {
        // Slots are keyed by round and slot within a tournament; sides are free text, and winner
        // holds at most one character and stays empty until set.
        st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_tourney_slots (tournament_id INTEGER NOT NULL, round INTEGER NOT NULL, slot INTEGER NOT NULL, side_a TEXT NOT NULL DEFAULT '', side_b TEXT NOT NULL DEFAULT '', winner VARCHAR(1) NOT NULL DEFAULT '', bye INTEGER NOT NULL DEFAULT 0, series_a INTEGER NOT NULL DEFAULT 0, series_b INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (tournament_id, round, slot))");
        // winner_entry defaults to -1, the undecided value FixtureRow documents; draw is stored as
        // 0 or 1.
        st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_tourney_fixtures (tournament_id INTEGER NOT NULL, fixture_index INTEGER NOT NULL, entry_a INTEGER NOT NULL DEFAULT 0, entry_b INTEGER NOT NULL DEFAULT 0, winner_entry INTEGER NOT NULL DEFAULT -1, draw INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (tournament_id, fixture_index))");
        // members is one text value per entry; the store writes and reads it as is and never
        // parses it.
        st.executeUpdate("CREATE TABLE IF NOT EXISTS jmanhunt_tourney_entries (tournament_id INTEGER NOT NULL, entry INTEGER NOT NULL, members TEXT NOT NULL DEFAULT '', runner_entry INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (tournament_id, entry))");
    }

    /**
     * Mirrors one pool row without its tournament and player keys; settled is read back from the
     * 0/1 column.
     */
    public record LedgerRow(String matchKey, String playerName, int pooled, int cachedWin,
                            int cachedLoss, int games, boolean settled, int generation, int netApplied) {}
    /**
     * Puts back the two key columns that LedgerRow leaves out, so liveUnsettled can return rows
     * from every tournament in one list.
     */
    public record UnsettledRow(int tournamentId, UUID playerId, LedgerRow row) {}

    /** Upserts one pool row keyed by (tournament, player, match key); existing settle fields are kept. */
    public void saveLedgerRow(int tournamentId, UUID uuid, String matchKey, String name,
                              int pooled, int cachedWin, int cachedLoss, int games) throws SQLException {
        // PostgreSQL updates only the named columns on conflict, so the settle fields survive by
        // themselves. INSERT OR REPLACE deletes the old row and inserts a new one, which would
        // reset settled, generation and net_applied to defaults; the COALESCE subqueries copy them
        // from the existing row and fall back to 0 for a new key. On that path updated_at takes
        // its default again, matching the refresh the PostgreSQL branch sets explicitly.
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_tourney_pool (tournament_id,uuid,match_key,player_name,pooled,cached_win,cached_loss,games) VALUES (?,?,?,?,?,?,?,?) ON CONFLICT (tournament_id,uuid,match_key) DO UPDATE SET player_name=EXCLUDED.player_name,pooled=EXCLUDED.pooled,cached_win=EXCLUDED.cached_win,cached_loss=EXCLUDED.cached_loss,games=EXCLUDED.games,updated_at=CURRENT_TIMESTAMP"
                : "INSERT OR REPLACE INTO jmanhunt_tourney_pool (tournament_id,uuid,match_key,player_name,pooled,cached_win,cached_loss,games,settled,generation,net_applied) VALUES (?,?,?,?,?,?,?,? , " +
                  "COALESCE((SELECT settled FROM jmanhunt_tourney_pool WHERE tournament_id=? AND uuid=? AND match_key=?), 0), " +
                  "COALESCE((SELECT generation FROM jmanhunt_tourney_pool WHERE tournament_id=? AND uuid=? AND match_key=?), 0), " +
                  "COALESCE((SELECT net_applied FROM jmanhunt_tourney_pool WHERE tournament_id=? AND uuid=? AND match_key=?), 0))";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            // The number of parameters depends on the SQL chosen above: 8 for PostgreSQL, 17 for
            // the other form.
            fillLedgerRow(ps, tournamentId, uuid, matchKey, name, pooled, cachedWin, cachedLoss, games);
            ps.executeUpdate();
        }
    }

    /**
     * The uuid is bound in its 36-character text form, which fits the VARCHAR(36) column and is
     * what UUID.fromString reads back in liveUnsettled.
     */
    private void fillLedgerRow(PreparedStatement ps, int tournamentId, UUID uuid, String matchKey,
                               String name, int pooled, int cachedWin, int cachedLoss, int games) throws SQLException {
        ps.setInt(1, tournamentId);
        ps.setString(2, uuid.toString());
        ps.setString(3, matchKey);
        ps.setString(4, name);
        ps.setInt(5, pooled);
        ps.setInt(6, cachedWin);
        ps.setInt(7, cachedLoss);
        ps.setInt(8, games);
        // These extra binds must follow the same isPostgres() answer used to pick the SQL, or the
        // parameter count will not match the statement.
        if (!repository.isPostgres()) {
            // Fills the key triples of the three COALESCE subqueries in the order settled,
            // generation, net_applied: i=0 binds 9, 10, 11; i=1 binds 12, 13, 14; i=2 binds 15,
            // 16, 17.
            for (int i = 0; i < 3; i++) {
                ps.setInt(9 + i * 3, tournamentId);
                ps.setString(10 + i * 3, uuid.toString());
                ps.setString(11 + i * 3, matchKey);
            }
        }
    }

    /** Settles all unsettled rows of a player and bumps their generation; returns the number of rows changed. */
    public int markSettled(int tournamentId, UUID uuid, int netApplied) throws SQLException {
        // The settled = 0 filter makes a repeat call change nothing and leaves the net_applied of
        // already settled rows alone. Every pending row of the player in the tournament, across
        // all match keys, gets the same netApplied. Example: rows for matches m1 and m2 at
        // generation 0 both become settled with generation 1; a later saveLedgerRow on m1 keeps
        // settled at 1 because the upsert preserves it.
        String sql = "UPDATE jmanhunt_tourney_pool SET settled = 1, generation = generation + 1, net_applied = ? WHERE tournament_id = ? AND uuid = ? AND settled = 0";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, netApplied);
            ps.setInt(2, tournamentId);
            ps.setString(3, uuid.toString());
            // The returned count tells the caller whether anything was pending: 0 means this call
            // settled nothing.
            return ps.executeUpdate();
        }
    }

    /** All unsettled pool rows, most recently updated first. */
    public List<UnsettledRow> liveUnsettled() throws SQLException {
        // There is no tournament filter, so pending rows from every tournament are returned, each
        // with settled false because of the WHERE clause; rows with the same updated_at come back
        // in no fixed order.
        String sql = "SELECT tournament_id, uuid, match_key, player_name, pooled, cached_win, cached_loss, games, settled, generation, net_applied FROM jmanhunt_tourney_pool WHERE settled = 0 ORDER BY updated_at DESC";
        List<UnsettledRow> out = new ArrayList<>();
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // UUID.fromString throws IllegalArgumentException on a uuid that is not valid UUID
                // text, which aborts the whole listing.
                out.add(new UnsettledRow(rs.getInt(1), UUID.fromString(rs.getString(2)),
                        new LedgerRow(rs.getString(3), rs.getString(4), rs.getInt(5), rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getInt(9) != 0, rs.getInt(10), rs.getInt(11))));
            }
        }
        // With no pending rows the result is an empty list, not null.
        return out;
    }

    /** Per-player result of a tournament; the coin columns may be null. */
    public record RunRow(UUID playerId, String playerName, String result, int placement,
                         int played, int won, int lost, int byes, int seriesWon, int seriesLost, int score,
                         Integer pooledGains, Integer lossApplied, Integer netChange, boolean leftEarly) {}

    /**
     * Replaces every column of the player's run row for this tournament; unlike the pool upsert,
     * no stored value is kept.
     */
    public void saveRunRow(int tournamentId, RunRow r) throws SQLException {
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_tourney_runs (tournament_id,uuid,player_name,result,placement,played,won,lost,byes,series_won,series_lost,score,pooled_gains,loss_applied,net_change,left_early) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ON CONFLICT (tournament_id,uuid) DO UPDATE SET player_name=EXCLUDED.player_name,result=EXCLUDED.result,placement=EXCLUDED.placement,played=EXCLUDED.played,won=EXCLUDED.won,lost=EXCLUDED.lost,byes=EXCLUDED.byes,series_won=EXCLUDED.series_won,series_lost=EXCLUDED.series_lost,score=EXCLUDED.score,pooled_gains=EXCLUDED.pooled_gains,loss_applied=EXCLUDED.loss_applied,net_change=EXCLUDED.net_change,left_early=EXCLUDED.left_early"
                : "INSERT OR REPLACE INTO jmanhunt_tourney_runs (tournament_id,uuid,player_name,result,placement,played,won,lost,byes,series_won,series_lost,score,pooled_gains,loss_applied,net_change,left_early) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            ps.setString(2, r.playerId().toString());
            ps.setString(3, r.playerName());
            ps.setString(4, r.result());
            ps.setInt(5, r.placement());
            ps.setInt(6, r.played());
            ps.setInt(7, r.won());
            ps.setInt(8, r.lost());
            ps.setInt(9, r.byes());
            ps.setInt(10, r.seriesWon());
            ps.setInt(11, r.seriesLost());
            ps.setInt(12, r.score());
            // setNullable keeps a null coin amount as SQL NULL so that runRows can tell it apart
            // from 0.
            setNullable(ps, 13, r.pooledGains());
            setNullable(ps, 14, r.lossApplied());
            setNullable(ps, 15, r.netChange());
            ps.setInt(16, r.leftEarly() ? 1 : 0);
            ps.executeUpdate();
        }
    }

    private static void setNullable(PreparedStatement ps, int idx, Integer v) throws SQLException {
        // setInt takes a primitive, so passing a null Integer would throw NullPointerException on
        // unboxing; setNull with the INTEGER type avoids that.
        if (v == null) {
            ps.setNull(idx, java.sql.Types.INTEGER);
        } else {
            ps.setInt(idx, v);
        }
    }

    public List<RunRow> runRows(int tournamentId) throws SQLException {
        // Sorted by placement, then by name for ties; a placement of 0 sorts ahead of a placement
        // of 1.
        String sql = "SELECT uuid, player_name, result, placement, played, won, lost, byes, series_won, series_lost, score, pooled_gains, loss_applied, net_change, left_early FROM jmanhunt_tourney_runs WHERE tournament_id = ? ORDER BY placement ASC, player_name ASC";
        List<RunRow> out = new ArrayList<>();
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Columns 12 to 14 go through getNullable so that NULL coin values come back
                    // as null rather than 0.
                    out.add(new RunRow(UUID.fromString(rs.getString(1)), rs.getString(2), rs.getString(3),
                            rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getInt(9),
                            rs.getInt(10), rs.getInt(11), getNullable(rs, 12), getNullable(rs, 13), getNullable(rs, 14), rs.getInt(15) != 0));
                }
            }
        }
        return out;
    }

    private static Integer getNullable(ResultSet rs, int idx) throws SQLException {
        // getInt returns 0 for SQL NULL, so wasNull, checked right after this same read, is what
        // separates NULL from a stored 0.
        int value = rs.getInt(idx);
        return rs.wasNull() ? null : value;
    }

    /** Tournament metadata row. */
    public record MetaRow(int tournamentId, String playlistId, int lobbyId, int bestOf,
                          boolean brackets, boolean roundRobin, boolean ranked, String state,
                          long createdAt, long endedAt) {}

    /** One persisted bracket slot. */
    public record SlotRow(int round, int slot, String sideA, String sideB, String winner,
                          boolean bye, int seriesA, int seriesB) {}

    /** One persisted fixture. winnerEntry -1 = undecided. */
    public record FixtureRow(int fixtureIndex, int entryA, int entryB, int winnerEntry, boolean draw) {}

    /** One persisted entry with its members text. */
    public record EntryRow(int entry, String members, boolean runnerEntry) {}

    public void saveMeta(MetaRow m) throws SQLException {
        // The upsert replaces every column, created_at included, so each save must carry the
        // tournament's original creation time or that time is overwritten.
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_tourney_meta (tournament_id,playlist_id,lobby_id,best_of,brackets,round_robin,ranked,state,created_at,ended_at) VALUES (?,?,?,?,?,?,?,?,?,?) ON CONFLICT (tournament_id) DO UPDATE SET playlist_id=EXCLUDED.playlist_id,lobby_id=EXCLUDED.lobby_id,best_of=EXCLUDED.best_of,brackets=EXCLUDED.brackets,round_robin=EXCLUDED.round_robin,ranked=EXCLUDED.ranked,state=EXCLUDED.state,created_at=EXCLUDED.created_at,ended_at=EXCLUDED.ended_at"
                : "INSERT OR REPLACE INTO jmanhunt_tourney_meta (tournament_id,playlist_id,lobby_id,best_of,brackets,round_robin,ranked,state,created_at,ended_at) VALUES (?,?,?,?,?,?,?,?,?,?)";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, m.tournamentId());
            ps.setString(2, m.playlistId());
            ps.setInt(3, m.lobbyId());
            ps.setInt(4, m.bestOf());
            // The three flags are stored as 0 or 1 and read back in meta() as nonzero meaning
            // true.
            ps.setInt(5, m.brackets() ? 1 : 0);
            ps.setInt(6, m.roundRobin() ? 1 : 0);
            ps.setInt(7, m.ranked() ? 1 : 0);
            ps.setString(8, m.state());
            ps.setLong(9, m.createdAt());
            ps.setLong(10, m.endedAt());
            ps.executeUpdate();
        }
    }

    /**
     * Returns an empty Optional when the tournament has no meta row; tournament_id is the primary
     * key, so at most one row matches.
     */
    public java.util.Optional<MetaRow> meta(int tournamentId) throws SQLException {
        String sql = "SELECT tournament_id, playlist_id, lobby_id, best_of, brackets, round_robin, ranked, state, created_at, ended_at FROM jmanhunt_tourney_meta WHERE tournament_id = ?";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return java.util.Optional.empty();
                return java.util.Optional.of(new MetaRow(rs.getInt(1), rs.getString(2), rs.getInt(3),
                        rs.getInt(4), rs.getInt(5) != 0, rs.getInt(6) != 0, rs.getInt(7) != 0,
                        rs.getString(8), rs.getLong(9), rs.getLong(10)));
            }
        }
    }

    public void saveSlotRow(int tournamentId, SlotRow s) throws SQLException {
        // Keyed by tournament, round and slot; saving the same position again replaces its sides,
        // winner, bye flag and series counts.
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_tourney_slots (tournament_id,round,slot,side_a,side_b,winner,bye,series_a,series_b) VALUES (?,?,?,?,?,?,?,?,?) ON CONFLICT (tournament_id,round,slot) DO UPDATE SET side_a=EXCLUDED.side_a,side_b=EXCLUDED.side_b,winner=EXCLUDED.winner,bye=EXCLUDED.bye,series_a=EXCLUDED.series_a,series_b=EXCLUDED.series_b"
                : "INSERT OR REPLACE INTO jmanhunt_tourney_slots (tournament_id,round,slot,side_a,side_b,winner,bye,series_a,series_b) VALUES (?,?,?,?,?,?,?,?,?)";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            ps.setInt(2, s.round());
            ps.setInt(3, s.slot());
            ps.setString(4, s.sideA());
            ps.setString(5, s.sideB());
            ps.setString(6, s.winner());
            ps.setInt(7, s.bye() ? 1 : 0);
            ps.setInt(8, s.seriesA());
            ps.setInt(9, s.seriesB());
            ps.executeUpdate();
        }
    }

    public List<SlotRow> slotRows(int tournamentId) throws SQLException {
        // Rows come back ordered by round, then by slot within each round.
        String sql = "SELECT round, slot, side_a, side_b, winner, bye, series_a, series_b FROM jmanhunt_tourney_slots WHERE tournament_id = ? ORDER BY round ASC, slot ASC";
        List<SlotRow> out = new ArrayList<>();
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(new SlotRow(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4),
                            rs.getString(5), rs.getInt(6) != 0, rs.getInt(7), rs.getInt(8)));
                }
            }
        }
        return out;
    }

    public void saveFixtureRow(int tournamentId, FixtureRow f) throws SQLException {
        // Keyed by fixture_index within the tournament; saving the same index again overwrites
        // both entries, the winner and the draw flag.
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_tourney_fixtures (tournament_id,fixture_index,entry_a,entry_b,winner_entry,draw) VALUES (?,?,?,?,?,?) ON CONFLICT (tournament_id,fixture_index) DO UPDATE SET entry_a=EXCLUDED.entry_a,entry_b=EXCLUDED.entry_b,winner_entry=EXCLUDED.winner_entry,draw=EXCLUDED.draw"
                : "INSERT OR REPLACE INTO jmanhunt_tourney_fixtures (tournament_id,fixture_index,entry_a,entry_b,winner_entry,draw) VALUES (?,?,?,?,?,?)";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            ps.setInt(2, f.fixtureIndex());
            ps.setInt(3, f.entryA());
            ps.setInt(4, f.entryB());
            ps.setInt(5, f.winnerEntry());
            ps.setInt(6, f.draw() ? 1 : 0);
            ps.executeUpdate();
        }
    }

    public List<FixtureRow> fixtureRows(int tournamentId) throws SQLException {
        // Ordered by fixture_index; an undecided fixture comes back with winnerEntry -1, the
        // column default.
        String sql = "SELECT fixture_index, entry_a, entry_b, winner_entry, draw FROM jmanhunt_tourney_fixtures WHERE tournament_id = ? ORDER BY fixture_index ASC";
        List<FixtureRow> out = new ArrayList<>();
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.add(new FixtureRow(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getInt(5) != 0));
                }
            }
        }
        return out;
    }

    public void saveEntryRow(int tournamentId, EntryRow e) throws SQLException {
        // Keyed by entry number within the tournament; saving again replaces the members text and
        // the runner_entry flag.
        String sql = repository.isPostgres()
                ? "INSERT INTO jmanhunt_tourney_entries (tournament_id,entry,members,runner_entry) VALUES (?,?,?,?) ON CONFLICT (tournament_id,entry) DO UPDATE SET members=EXCLUDED.members,runner_entry=EXCLUDED.runner_entry"
                : "INSERT OR REPLACE INTO jmanhunt_tourney_entries (tournament_id,entry,members,runner_entry) VALUES (?,?,?,?)";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            ps.setInt(2, e.entry());
            ps.setString(3, e.members());
            ps.setInt(4, e.runnerEntry() ? 1 : 0);
            ps.executeUpdate();
        }
    }

    public List<EntryRow> entryRows(int tournamentId) throws SQLException {
        // Ordered by entry number; runner_entry is read as nonzero meaning true.
        String sql = "SELECT entry, members, runner_entry FROM jmanhunt_tourney_entries WHERE tournament_id = ? ORDER BY entry ASC";
        List<EntryRow> out = new ArrayList<>();
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, tournamentId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(new EntryRow(rs.getInt(1), rs.getString(2), rs.getInt(3) != 0));
            }
        }
        return out;
    }

    /**
     * Lists only tournaments that have a meta row; a tournament with only pool, run or structure
     * rows is not included.
     */
    public List<Integer> tournamentIds() throws SQLException {
        String sql = "SELECT tournament_id FROM jmanhunt_tourney_meta ORDER BY tournament_id ASC";
        List<Integer> out = new ArrayList<>();
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) out.add(rs.getInt(1));
        }
        return out;
    }

    public int maxTournamentId() throws SQLException {
        // MAX over an empty table still returns one row holding NULL, which getInt reads as 0, so
        // with no tournaments the result is 0; the no-row branch returns 0 as well.
        String sql = "SELECT MAX(tournament_id) FROM jmanhunt_tourney_meta";
        try (Connection c = repository.connection(); PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) return 0;
            return rs.getInt(1);
        }
    }
}
