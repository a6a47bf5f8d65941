/*
 * Stores one boolean, whether the last run was paid, as a row in the engine_state table under the
 * key last_run_paid, with the value 0 or 1. Each call opens its own connection from the repository
 * and closes it through try-with-resources. Both methods are synchronized on the store, so a read
 * and a write on the same instance never overlap.
 */
package com.syvolor.jmanhunt.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

/** Edition state persisted in the engine_state table. */
public final class EditionStateStore {

    private static final String LAST_RUN_PAID_KEY = "last_run_paid";

    private final EngineStateRepository repository;

    public EditionStateStore(EngineStateRepository repository) {
        this.repository = repository;
    }

    /**
     * Returns empty when no row exists yet, which tells a first run apart from a stored false. Any
     * non-zero value reads as true.
     */
    public synchronized Optional<Boolean> getLastRunPaid() throws SQLException {
        try (Connection connection = repository.connection();
             PreparedStatement select = connection.prepareStatement(
                     "SELECT state_value FROM engine_state WHERE state_key=?")) {
            select.setString(1, LAST_RUN_PAID_KEY);
            try (ResultSet result = select.executeQuery()) {
                return result.next()
                        ? Optional.of(result.getLong(1) != 0L)
                        : Optional.empty();
            }
        }
    }

    public synchronized void setLastRunPaid(boolean paid) throws SQLException {
        // An upsert: the first call inserts the row and later calls overwrite its value. ON
        // CONFLICT needs a unique constraint or key on state_key to match against.
        try (Connection connection = repository.connection();
             PreparedStatement update = connection.prepareStatement(
                     "INSERT INTO engine_state (state_key, state_value) VALUES (?, ?) " +
                             "ON CONFLICT (state_key) DO UPDATE SET state_value=EXCLUDED.state_value")) {
            update.setString(1, LAST_RUN_PAID_KEY);
            update.setLong(2, paid ? 1L : 0L);
            update.executeUpdate();
        }
    }
}
