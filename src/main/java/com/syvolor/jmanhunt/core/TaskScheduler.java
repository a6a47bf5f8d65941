package com.syvolor.jmanhunt.core;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * The plugin-side scheduling port: runs work on the server's scheduler on behalf of
 * {@link #plugin()}. Delays and periods are in server ticks.
 */
public interface TaskScheduler {
  /**
   * @return the plugin the tasks are scheduled for
   */
  Plugin plugin();

  /** Runs {@code task} on the main thread on the next tick. */
  default BukkitTask run(Runnable task) {
    return Bukkit.getScheduler().runTask(plugin(), task);
  }

  /** Runs {@code task} off the main thread. */
  default BukkitTask runAsync(Runnable task) {
    return Bukkit.getScheduler().runTaskAsynchronously(plugin(), task);
  }

  /** Runs {@code task} on the main thread after {@code delayTicks}. */
  default BukkitTask runLater(Runnable task, long delayTicks) {
    return Bukkit.getScheduler().runTaskLater(plugin(), task, delayTicks);
  }

  /** Runs {@code task} on the main thread every {@code periodTicks}, first after {@code delayTicks}. */
  default BukkitTask runTimer(Runnable task, long delayTicks, long periodTicks) {
    return Bukkit.getScheduler().runTaskTimer(plugin(), task, delayTicks, periodTicks);
  }

  /**
   * Like {@link #runTimer(Runnable, long, long)}, but each run is handed its own task handle so
   * the body can cancel itself.
   */
  default BukkitTask runTimer(Consumer<BukkitTask> task, long delayTicks, long periodTicks) {
    // A local captured by the lambda must be effectively final, so the handle goes in a
    // one-element array that can be filled after the timer is created.
    BukkitTask[] handle = new BukkitTask[1];
    // The handle is set before the first run: a timer never runs inside the scheduling call.
    handle[0] = runTimer(() -> task.accept(handle[0]), delayTicks, periodTicks);
    // This is the same handle every run receives, so cancelling it here or inside the body stops
    // the same timer.
    return handle[0];
  }
}
