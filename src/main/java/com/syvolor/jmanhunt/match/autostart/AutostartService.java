package com.syvolor.jmanhunt.match.autostart;

import com.syvolor.jmanhunt.match.autostart.paid.PaidAutostartService;

import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The gate in front of the autostart: while no lobby has autostart on (it is off whenever the
 * edition locks it) nothing runs and no autostart backend is built; once one has, the backend is
 * built on first use and does the counting, countdowns and shortfall broadcasts.
 */
public final class AutostartService {
    private final BooleanSupplier anyEnabled;
    private final Supplier<PaidAutostartService> factory;
    /**
     * Stays null until the first update or broadcast made while some lobby has autostart on.
     */
    private PaidAutostartService backend;
    /** Players the playlist queues hold; they never count toward an autostart. */
    private Predicate<UUID> queueFilter = id -> false;

    public AutostartService(BooleanSupplier anyEnabled, Supplier<PaidAutostartService> factory) {
        this.anyEnabled = anyEnabled;
        this.factory = factory;
    }

    /** Late-wires the playlist queue check. */
    public void setQueueFilter(Predicate<UUID> queued) {
        // Null means nobody is queued. A built backend gets the filter now; otherwise backend()
        // hands it over when it builds one.
        this.queueFilter = queued == null ? id -> false : queued;
        if (backend != null) {
            backend.setQueueFilter(queueFilter);
        }
    }

    /**
     * Re-evaluates every lobby's autostart (after a start, an end, a join or a setting change);
     * with autostart off everywhere a running autostart countdown is stopped.
     */
    public void update() {
        if (!anyEnabled.getAsBoolean()) {
            // When autostart is off, a backend is never built just to stop it. If none exists, no
            // countdown of it can be running.
            if (backend != null) {
                backend.stopAll();
            }
            return;
        }
        backend().update();
    }

    /** Tells each lobby's waiting players what its autostart still lacks; nothing while it is off. */
    public void broadcastShortfalls() {
        if (!anyEnabled.getAsBoolean()) {
            return;
        }
        backend().broadcastShortfalls();
    }

    private PaidAutostartService backend() {
        if (backend == null) {
            backend = factory.get();
            // The filter is handed over at build time because setQueueFilter may have run before
            // the backend existed.
            backend.setQueueFilter(queueFilter);
        }
        return backend;
    }
}
