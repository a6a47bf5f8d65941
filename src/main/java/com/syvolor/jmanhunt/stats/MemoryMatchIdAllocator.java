/*
 * Hands out ids 1, 2, 3 and so on within this process only.
 */
package com.syvolor.jmanhunt.stats;

/** In-process match id allocator. */
public final class MemoryMatchIdAllocator implements MatchIdAllocator {
    private long next;

    @Override
    public synchronized long nextId() {
        return ++next;
    }
}
