// Stand-in for the Chunky plugin's API (a server plugin no registry serves): only the calls
// jmanhunt's ChunkyHook makes. One task per world is held in memory; Chunky publishes it through
// the Bukkit services manager.
package org.popcraft.chunky.api;

import java.util.HashMap;
import java.util.Map;

public class ChunkyAPI {
    private final Map<String, double[]> running = new HashMap<>();

    /** Starts a generation task; false when the world already has one running. */
    public boolean startTask(String world, String shape, double centerX, double centerZ,
                             double radiusX, double radiusZ, String pattern) {
        if (world == null || running.containsKey(world)) return false;
        running.put(world, new double[] {centerX, centerZ, radiusX, radiusZ});
        return true;
    }

    public boolean isRunning(String world) {
        return running.containsKey(world);
    }

    public boolean cancelTask(String world) {
        return running.remove(world) != null;
    }

    // ---- driving the stand-in ----

    /** Ends the world's task as if generation completed. */
    public void finish(String world) {
        running.remove(world);
    }
}
