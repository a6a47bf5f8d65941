package com.syvolor.jmanhunt.message;

import com.syvolor.jmanhunt.config.EngineStateRepository;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Facade over the stored player languages in {@link EngineStateRepository}, so
 * callers never see persistence exceptions. A read or write failure is warned
 * about once per kind; a failed read returns no language.
 */
public final class PlayerLanguage {

    private final EngineStateRepository states;
    private final Consumer<String> warn;
    /**
     * Keys are failure kinds, "read" and "write", so each kind warns at most once for this
     * object's lifetime.
     */
    private final Set<String> warned = new HashSet<>();

    public PlayerLanguage(EngineStateRepository states, Consumer<String> warn) {
        this.states = states;
        // A null warn sink becomes a no-op, so warnOnce never has to check for null.
        this.warn = warn == null ? message -> {} : warn;
    }

    /** The player's normalized language, or null if unset or unreadable. */
    public synchronized String get(UUID playerId) {
        if (playerId == null || states == null) {
            return null;
        }
        try {
            // Languages are normalized on read as well as on write, so values stored in any form
            // come back the same.
            return states.language(playerId).map(MessageLanguages::normalize).orElse(null);
        } catch (RuntimeException | SQLException failed) {
            warnOnce("read", "Could not read player language: "
                    + failed.getClass().getSimpleName());
            return null;
        }
    }

    /** Stores the player's language (normalized), or clears it when blank. */
    public synchronized void set(UUID playerId, String fileCode) {
        if (playerId == null || states == null) {
            return;
        }
        try {
            // A blank or null code clears the stored language rather than storing an empty value.
            if (fileCode == null || fileCode.isBlank()) {
                states.clearLanguage(playerId);
            } else {
                states.setLanguage(playerId, MessageLanguages.normalize(fileCode));
            }
        } catch (RuntimeException | SQLException failed) {
            warnOnce("write", "Could not save player language: "
                    + failed.getClass().getSimpleName());
        }
    }

    private void warnOnce(String key, String message) {
        if (warned.add(key)) {
            warn.accept(message);
        }
    }
}
