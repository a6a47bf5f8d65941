package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.core.TaskScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

import org.bukkit.scheduler.BukkitTask;

/**
 * Named second-by-second countdowns. Each tick reports the seconds left (from the start value down
 * to 1), then the finish runs; starting a countdown under a running name replaces it.
 */
public final class CountdownService {
    private final TaskScheduler tasks;
    private final Map<String, BukkitTask> running = new HashMap<>();

    public CountdownService(TaskScheduler tasks) {
        this.tasks = tasks;
    }

    /**
     * Starts the countdown: {@code onTick} gets the seconds left once a second, then {@code onDone}
     * runs. A non-positive length runs {@code onDone} at once.
     */
    public void start(String key, int seconds, IntConsumer onTick, Runnable onDone) {
        // A countdown already running under the key stops first, without its finish.
        cancel(key);
        if (seconds <= 0) {
            // Runs synchronously, and nothing is registered under the key.
            onDone.run();
            return;
        }
        int[] left = {seconds};
        // No delay and a 20-tick period mean that a start of 3 reports 3 at once, then 2 and 1 a
        // second apart, and finishes one second after 1.
        BukkitTask task = tasks.runTimer(handle -> {
            if (left[0] <= 0) {
                handle.cancel();
                // Removes only if the key still maps to this handle, so a replacement started
                // under the same key stays registered.
                running.remove(key, handle);
                onDone.run();
                return;
            }
            onTick.accept(left[0]);
            left[0]--;
        }, 0L, 20L);
        running.put(key, task);
    }

    /** Stops the named countdown without running its finish; false when none ran. */
    public boolean cancel(String key) {
        BukkitTask task = running.remove(key);
        if (task == null) {
            return false;
        }
        task.cancel();
        return true;
    }

    public boolean isRunning(String key) {
        return running.containsKey(key);
    }
}
