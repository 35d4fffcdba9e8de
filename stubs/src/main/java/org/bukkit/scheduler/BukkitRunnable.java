// Stand-in for the Bukkit 1.12 API (org.bukkit.scheduler.BukkitRunnable): a runnable that schedules
// and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Has none of Bukkit's asynchronous variants, only runTask, runTaskLater and runTaskTimer.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() throws IllegalStateException {
        Bukkit.getScheduler().cancelTask(getTaskId());
    }

    public synchronized BukkitTask runTask(Plugin plugin) {
        checkNotYetScheduled();
        return setupTask(Bukkit.getScheduler().runTask(plugin, this));
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return setupTask(Bukkit.getScheduler().runTaskLater(plugin, this, delay));
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return setupTask(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }

    public synchronized int getTaskId() throws IllegalStateException {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        return task.getTaskId();
    }

    private void checkNotYetScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
    }

    private BukkitTask setupTask(BukkitTask task) {
        this.task = task;
        return task;
    }
}
