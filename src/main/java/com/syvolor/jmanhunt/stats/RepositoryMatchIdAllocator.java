package com.syvolor.jmanhunt.stats;

import com.syvolor.jmanhunt.core.JManhuntLogger;

/**
 * Match id allocator backed by the statistics repository, falling back to an
 * in-memory counter when the repository is missing or fails.
 */
public final class RepositoryMatchIdAllocator implements MatchIdAllocator {
    private final StatisticsRepository repository;
    private final JManhuntLogger log;
    private final MemoryMatchIdAllocator fallback = new MemoryMatchIdAllocator();
    /**
     * Guarded by the method lock, so the fallback warning is logged at most once per failure
     * streak.
     */
    private boolean warnedFallback;

    public RepositoryMatchIdAllocator(StatisticsRepository repository, JManhuntLogger log) {
        this.repository = repository;
        this.log = log;
    }

    @Override
    public synchronized long nextId() {
        // With no repository the memory counter is used silently, without a warning.
        if (repository == null) return fallback.nextId();
        try {
            long id = repository.allocateMatchId();
            warnedFallback = false;
            return id;
        } catch (Exception e) {
            // Use the local counter, warning once until the repository succeeds again.
            if (!warnedFallback) {
                warnedFallback = true;
                log.warning("Match id allocation fell back to memory: " + e.getMessage());
            }
            // Ids from memory restart at 1 and can overlap ids the repository already handed out.
            return fallback.nextId();
        }
    }
}
