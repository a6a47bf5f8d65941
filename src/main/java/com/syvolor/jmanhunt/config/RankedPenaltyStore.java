/*
 * Persists each player's ranked leave-penalty state in the ranked_penalties table, keyed by the
 * player UUID as text. load reads a single row and save upserts one. Each call opens its own
 * connection from the repository and closes it with try-with-resources. Both methods are
 * synchronized on the store instance. A null repository turns load into an empty result and save
 * into a no-op. SQL errors propagate to the caller.
 */
package com.syvolor.jmanhunt.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

public final class RankedPenaltyStore {
    private final EngineStateRepository repository;

    public RankedPenaltyStore(EngineStateRepository repository) {
        this.repository = repository;
    }

    /**
     * Strikes plus two expiry values. Both load and save clamp all three to zero or above.
     */
    public record RankedPenaltyRow(int strikes, long windowExpires, long cooldownExpires) {}

    public synchronized Optional<RankedPenaltyRow> load(UUID playerId) throws SQLException {
        // An empty result here looks the same as a player with no row.
        if (repository == null) return Optional.empty();
        try (Connection connection = repository.connection();
             PreparedStatement select = connection.prepareStatement(
                     "SELECT strikes, window_expires, cooldown_expires FROM ranked_penalties"
                             + " WHERE player_uuid=?")) {
            select.setString(1, playerId.toString());
            try (ResultSet result = select.executeQuery()) {
                if (!result.next()) return Optional.empty();
                // Clamps on read, so a stored -2 strikes comes back as 0.
                return Optional.of(new RankedPenaltyRow(Math.max(0, result.getInt(1)),
                        Math.max(0L, result.getLong(2)), Math.max(0L, result.getLong(3))));
            }
        }
    }

    public synchronized void save(
            UUID playerId, int strikes, long windowExpires, long cooldownExpires) throws SQLException {
        if (repository == null) return;
        // ON CONFLICT (player_uuid) needs a unique or primary key on player_uuid. It updates the
        // existing row instead of adding a second one.
        try (Connection connection = repository.connection();
             PreparedStatement update = connection.prepareStatement(
                     "INSERT INTO ranked_penalties (player_uuid, strikes, window_expires,"
                             + " cooldown_expires) VALUES (?, ?, ?, ?) ON CONFLICT (player_uuid)"
                             + " DO UPDATE SET strikes=EXCLUDED.strikes,"
                             + " window_expires=EXCLUDED.window_expires,"
                             + " cooldown_expires=EXCLUDED.cooldown_expires")) {
            update.setString(1, playerId.toString());
            // Clamping on write matches load, so saved rows read back unchanged.
            update.setInt(2, Math.max(0, strikes));
            update.setLong(3, Math.max(0L, windowExpires));
            update.setLong(4, Math.max(0L, cooldownExpires));
            update.executeUpdate();
        }
    }
}
