package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.config.EngineStateRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;
import java.util.logging.Logger;

/**
 * The crash flag in the engine state: set while the plugin runs and cleared by a clean shutdown,
 * so a flag found set at boot means the last run ended without one. The flag stays set while a
 * crash cleanup is still waiting to run. Without an engine state database there is no flag.
 */
public final class CrashFlagService {
    private static final String CRASH_FLAG_KEY = "crash_flag";

    private final EngineStateRepository states;
    private final BooleanSupplier pendingCrashWipes;
    private final JManhuntLogger log;
    private final Logger bukkitLog;

    /**
     * @param states            the engine state database, or null when it did not open
     * @param pendingCrashWipes whether a crash cleanup is still waiting to run
     * @param log               the plugin logger
     * @param bukkitLog         the plain server logger, used at shutdown
     */
    public CrashFlagService(EngineStateRepository states, BooleanSupplier pendingCrashWipes,
                            JManhuntLogger log, Logger bukkitLog) {
        this.states = states;
        this.pendingCrashWipes = pendingCrashWipes;
        this.log = log;
        this.bukkitLog = bukkitLog;
    }

    /**
     * Boot check: reports a flag left set by the last run, then sets it for this run. A database
     * failure is reported and tolerated.
     */
    public void checkCrashFlag() {
        // Without the database the check is skipped silently, with no warning logged.
        if (states == null) {
            return;
        }
        try {
            // Read before writing: writing first would overwrite the last run's value, and the
            // warning could never fire.
            if (readFlag()) {
                log.warning("The last run did not shut down cleanly; leftover match worlds are"
                        + " cleaned up as their records allow.");
            }
            // Set for this run even after a warning, so a crash during this run is caught at the
            // next boot too.
            writeFlag(true);
        } catch (SQLException exception) {
            log.warning("Could not check the crash flag: " + exception.getMessage());
        }
    }

    /**
     * Clean shutdown: clears the flag, unless a crash cleanup is still pending, in which case the
     * flag stays set so the next boot reports it again.
     */
    public void clearCrashFlag() {
        // A pending crash cleanup keeps the flag set, and a missing database skips the write
        // entirely.
        if (states == null || pendingCrashWipes.getAsBoolean()) {
            return;
        }
        try {
            writeFlag(false);
        } catch (SQLException exception) {
            // Shutdown failures go to the plain server logger, as the constructor's parameters
            // note.
            bukkitLog.warning("Could not clear the crash flag: " + exception.getMessage());
        }
    }

    /**
     * Synchronized so a read and a write from this service never interleave. Each call opens and
     * closes its own connection through try-with-resources.
     */
    private synchronized boolean readFlag() throws SQLException {
        try (Connection connection = states.connection();
             PreparedStatement select = connection.prepareStatement(
                     "SELECT state_value FROM engine_state WHERE state_key=?")) {
            select.setString(1, CRASH_FLAG_KEY);
            try (ResultSet result = select.executeQuery()) {
                // A missing row reads as unset; any non-zero value counts as set.
                return result.next() && result.getLong(1) != 0L;
            }
        }
    }

    private synchronized void writeFlag(boolean set) throws SQLException {
        try (Connection connection = states.connection();
             PreparedStatement update = connection.prepareStatement(
                     "INSERT INTO engine_state (state_key, state_value) VALUES (?, ?) "
                             + "ON CONFLICT (state_key) DO UPDATE SET state_value=EXCLUDED.state_value")) {
            update.setString(1, CRASH_FLAG_KEY);
            // Stored as 1 or 0, matching the non-zero test in readFlag.
            update.setLong(2, set ? 1L : 0L);
            update.executeUpdate();
        }
    }
}
