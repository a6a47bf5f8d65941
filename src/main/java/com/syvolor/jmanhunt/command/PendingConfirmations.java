package com.syvolor.jmanhunt.command;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * Two-step confirmations: the first ask for a key opens a window, and asking again for the same
 * key before the window closes confirms it. A confirmed or expired key starts over.
 */
public final class PendingConfirmations {

    private final LongSupplier clock;
    /** The expiry time of each open key, in the clock's milliseconds. */
    private final Map<String, Long> pending = new HashMap<>();

    public PendingConfirmations() {
        this(System::currentTimeMillis);
    }

    public PendingConfirmations(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Asks for {@code key}: true when a window for it was open (the action is confirmed and the
     * window closes), false when this ask opened a new window of {@code windowMillis}.
     */
    public synchronized boolean confirm(String key, long windowMillis) {
        long now = clock.getAsLong();
        // Removing first means a confirmed key leaves no window behind, and an expired key falls
        // through to open a fresh one.
        Long expiry = pending.remove(key);
        // An ask landing exactly on the expiry time still confirms.
        if (expiry != null && now <= expiry) {
            return true;
        }
        // Every newly opened window sweeps out the expired ones, so keys asked only once do not
        // pile up.
        pending.entrySet().removeIf(entry -> entry.getValue() < now);
        pending.put(key, now + windowMillis);
        return false;
    }
}
