package com.syvolor.jmanhunt.stats;

/** Hands out the numeric id for the next match. */
public interface MatchIdAllocator {
    /**
     * Each call yields the id for a new match; this service treats larger ids as later matches.
     */
    long nextId();
}
