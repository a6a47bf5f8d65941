// Stand-in for the Paper scheduler: tasks run as the stand-in server ticks. Asynchronous tasks
// run on the tick too, so a run is repeatable.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1, true); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1, true); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period, true); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1, false); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1, false); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period, false); }

    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(t -> t.id == taskId);
    }

    /**
     * Tasks removed here keep isCancelled() false, and any already picked as due in the running
     * tick still run; Paper marks them cancelled.
     */
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.owner == plugin);
    }

    public synchronized long getCurrentTick() { return currentTick; }

    /** Advances one tick and runs every task due by then, in the order they were scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task t : tasks) if (t.due <= currentTick) due.add(t);
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.body.run();
            } catch (RuntimeException failed) {
                // Paper reports a failing task through the plugin's logger; this stub prints to
                // standard error.
                System.err.println("Task #" + t.id + " threw: " + failed);
                failed.printStackTrace();
            }
            synchronized (this) {
                if (t.period < 0 || t.cancelled) tasks.remove(t);
                else t.due = currentTick + Math.max(1, t.period);
            }
        }
    }

    /**
     * Tasks are accepted for a disabled plugin in this stub; Paper throws
     * IllegalPluginAccessException.
     */
    private synchronized Task schedule(Plugin plugin, Runnable body, long delay, long period, boolean sync) {
        Task t = new Task(nextId++, plugin, body, currentTick + Math.max(1, delay), period, sync);
        tasks.add(t);
        return t;
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private final boolean sync;
        private long due;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, long due, long period, boolean sync) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.due = due;
            this.period = period;
            this.sync = sync;
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            cancelTask(id);
        }
    }
}
