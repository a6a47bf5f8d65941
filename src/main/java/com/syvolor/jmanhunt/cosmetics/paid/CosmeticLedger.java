/*
 * Stores each player's cosmetic unlocks, equips, xp and fx mode across three tables that the
 * constructor creates: unlocks keyed by player and cosmetic, equips keyed by player and slot, and
 * one player row for xp and fx mode. Reads go through state(), which loads a player once into the
 * cache. Each mutator changes the cached State first and then mirrors that change with a single
 * write. All database failures pass through warnOnce, keyed by their kind, so a broken database
 * never stops the in-memory state from working.
 */
package com.syvolor.jmanhunt.cosmetics.paid;

import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.cosmetics.CosmeticSlot;
import com.syvolor.jmanhunt.cosmetics.FxMode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Each player's cosmetic state (unlocks, equips, xp, fx mode) in the engine-state database, with a
 * per-player cache that {@code warm} fills and {@code evict} drops. Without a database, or after a
 * failed read, the state lives in memory only; each failure kind warns once.
 */
final class CosmeticLedger {

    /** One player's cached state. */
    static final class State {
        /**
         * Keeps insertion order. Set.add returning false on a duplicate is what unlock uses to
         * tell whether an unlock is new.
         */
        final Set<String> unlocked = new LinkedHashSet<>();
        /**
         * Holds one id per slot, matching the equips table's (player_uuid, slot) primary key.
         */
        final Map<CosmeticSlot, String> equipped = new EnumMap<>(CosmeticSlot.class);
        long xp;
        /**
         * Also stays ALL when the player has no row or the stored fx_mode does not parse.
         */
        FxMode fx = FxMode.ALL;
    }

    private final EngineStateRepository repository;
    private final Consumer<String> warn;
    /**
     * computeIfAbsent on this map runs load at most once for a key that is absent.
     */
    private final Map<UUID, State> cache = new ConcurrentHashMap<>();
    /**
     * The keys used are none, schema, read and write. The set is only touched inside the
     * synchronized warnOnce, since a HashSet is not thread-safe on its own.
     */
    private final Set<String> warned = new HashSet<>();

    /**
     * @param repository the engine-state database, or null to keep everything in memory
     * @param warn the warning sink
     */
    CosmeticLedger(final EngineStateRepository repository, final Consumer<String> warn) {
        this.repository = repository;
        this.warn = warn;
        if (repository == null) {
            this.warnOnce("none", "Cosmetics have no state database; unlocks last until the server stops.");
            return;
        }
        // Every statement uses IF NOT EXISTS, so running this on each start leaves existing tables
        // and rows alone. If one statement throws, the ones after it in the block do not run.
        try (Connection c = repository.connection(); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS cosmetic_unlocks ("
                    + "player_uuid VARCHAR(36) NOT NULL, cosmetic_id VARCHAR(128) NOT NULL, "
                    + "PRIMARY KEY (player_uuid, cosmetic_id))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS cosmetic_equips ("
                    + "player_uuid VARCHAR(36) NOT NULL, slot VARCHAR(32) NOT NULL, cosmetic_id VARCHAR(128) NOT NULL, "
                    + "PRIMARY KEY (player_uuid, slot))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS cosmetic_players ("
                    + "player_uuid VARCHAR(36) PRIMARY KEY, xp BIGINT NOT NULL, fx_mode VARCHAR(8) NOT NULL)");
        } catch (final SQLException | RuntimeException failed) {
            this.warnOnce("schema", "Could not create the cosmetics tables: " + failed.getMessage());
        }
    }

    /** @return the player's state, read from the database on first use */
    State state(final UUID playerId) {
        // A state whose read failed part-way is still cached, and it stays cached until evict or
        // clear.
        return this.cache.computeIfAbsent(playerId, this::load);
    }

    /** Drops the player's cached state; the next read loads it again. */
    void evict(final UUID playerId) {
        this.cache.remove(playerId);
    }

    /** Drops every cached state. */
    void clear() {
        this.cache.clear();
    }

    private State load(final UUID playerId) {
        final State state = new State();
        // With no database, every player starts from an empty state with xp 0 and fx ALL.
        if (this.repository == null) return state;
        final String key = playerId.toString();
        try (Connection c = this.repository.connection()) {
            try (PreparedStatement ps = c.prepareStatement("SELECT cosmetic_id FROM cosmetic_unlocks WHERE player_uuid=?")) {
                ps.setString(1, key);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) state.unlocked.add(rs.getString(1));
                }
            }
            try (PreparedStatement ps = c.prepareStatement("SELECT slot, cosmetic_id FROM cosmetic_equips WHERE player_uuid=?")) {
                ps.setString(1, key);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        final String id = rs.getString(2);
                        // Rows whose slot name byDbName does not recognise are dropped.
                        CosmeticSlot.byDbName(rs.getString(1)).ifPresent(slot -> state.equipped.put(slot, id));
                    }
                }
            }
            try (PreparedStatement ps = c.prepareStatement("SELECT xp, fx_mode FROM cosmetic_players WHERE player_uuid=?")) {
                ps.setString(1, key);
                try (ResultSet rs = ps.executeQuery()) {
                    // With no player row, xp stays 0 and fx stays ALL.
                    if (rs.next()) {
                        state.xp = rs.getLong(1);
                        state.fx = FxMode.parseStrict(rs.getString(2)).orElse(FxMode.ALL);
                    }
                }
            }
        } catch (final SQLException | RuntimeException failed) {
            // Whatever was read before the failure is still returned.
            this.warnOnce("read", "Could not read cosmetic state: " + failed.getMessage());
        }
        return state;
    }

    /** @return whether the unlock is new */
    boolean unlock(final UUID playerId, final String id) {
        // The cached set decides whether the unlock is new, so an id already cached skips the
        // database. ON CONFLICT DO NOTHING covers a row that already exists in the database.
        if (!this.state(playerId).unlocked.add(id)) return false;
        this.write("INSERT INTO cosmetic_unlocks (player_uuid, cosmetic_id) VALUES (?, ?) "
                + "ON CONFLICT (player_uuid, cosmetic_id) DO NOTHING", playerId.toString(), id);
        return true;
    }

    /** @return whether the player had the unlock */
    boolean revoke(final UUID playerId, final String id) {
        if (!this.state(playerId).unlocked.remove(id)) return false;
        this.write("DELETE FROM cosmetic_unlocks WHERE player_uuid=? AND cosmetic_id=?", playerId.toString(), id);
        return true;
    }

    /** Puts {@code id} into {@code slot}, replacing what was there. */
    void equip(final UUID playerId, final CosmeticSlot slot, final String id) {
        this.state(playerId).equipped.put(slot, id);
        // This upsert overwrites the cosmetic held in an existing slot row.
        this.write("INSERT INTO cosmetic_equips (player_uuid, slot, cosmetic_id) VALUES (?, ?, ?) "
                + "ON CONFLICT (player_uuid, slot) DO UPDATE SET cosmetic_id=EXCLUDED.cosmetic_id",
                playerId.toString(), slot.dbName(), id);
    }

    /** @return whether the slot held something */
    boolean unequip(final UUID playerId, final CosmeticSlot slot) {
        if (this.state(playerId).equipped.remove(slot) == null) return false;
        this.write("DELETE FROM cosmetic_equips WHERE player_uuid=? AND slot=?", playerId.toString(), slot.dbName());
        return true;
    }

    /** @return the new xp total after adding {@code amount} */
    long addXp(final UUID playerId, final long amount) {
        final State state = this.state(playerId);
        // Clamps at zero. For example, xp 30 with amount -50 gives max(0, -20) = 0.
        state.xp = Math.max(0L, state.xp + amount);
        // A new row stores the cached total. An existing row adds amount to its own stored xp,
        // clamped at zero, and the two trailing amount values fill the two ? in the CASE. fx_mode
        // is only written when the row is new.
        this.write("INSERT INTO cosmetic_players (player_uuid, xp, fx_mode) VALUES (?, ?, ?) "
                + "ON CONFLICT (player_uuid) DO UPDATE SET xp=CASE WHEN cosmetic_players.xp + ? < 0 THEN 0 "
                + "ELSE cosmetic_players.xp + ? END",
                playerId.toString(), state.xp, state.fx.name(), amount, amount);
        return state.xp;
    }

    private void write(final String sql, final Object... values) {
        if (this.repository == null) return;
        try (Connection c = this.repository.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1.
            for (int index = 0; index < values.length; index++) ps.setObject(index + 1, values[index]);
            ps.executeUpdate();
        } catch (final SQLException | RuntimeException failed) {
            this.warnOnce("write", "Could not save cosmetic state: " + failed.getMessage());
        }
    }

    private synchronized void warnOnce(final String key, final String message) {
        if (this.warned.add(key)) this.warn.accept(message);
    }
}
