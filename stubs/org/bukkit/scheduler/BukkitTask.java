// Stand-in for the Paper API: a scheduled task's handle.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    boolean isCancelled();
    void cancel();
}
