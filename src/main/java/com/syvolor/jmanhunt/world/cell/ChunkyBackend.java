package com.syvolor.jmanhunt.world.cell;

/**
 * Narrow view of a Chunky-shaped preloading backend.
 * The live impl is {@code paid.ChunkyHook}; the free edition binds
 * nothing, so the cell service skips preloading there.
 */
public interface ChunkyBackend {

    /**
     * Whether the hooked plugin is installed and enabled right now.
     *
     * @return true when fetches can run
     */
    boolean available();

    /**
     * Starts one cancellable prepare for the given square; refused or
     * unavailable is {@code false} and counts as a skip, never a crash.
     *
     * @param worldName target world
     * @param x         block X center
     * @param z         block Z center
     * @param radius    chunk radius
     * @return true when the start was accepted
     */
    boolean start(String worldName, double x, double z, double radius);

    /**
     * Whether an accepted fetch is still running for the world.
     *
     * @param worldName target world
     * @return true while running
     */
    boolean running(String worldName);

    /**
     * Cancels the running fetch for the world.
     *
     * @param worldName target world
     */
    void cancel(String worldName);
}
