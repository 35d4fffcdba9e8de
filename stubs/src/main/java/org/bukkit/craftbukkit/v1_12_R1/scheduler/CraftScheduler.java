// Stand-in server (not Bukkit API): a scheduler that runs in ticks. Asynchronous tasks run in the
// tick too, so that every run is repeatable.
package org.bukkit.craftbukkit.v1_12_R1.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {

    private class CraftTask implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        CraftTask(Plugin owner, Runnable task, boolean sync, long delay, long period) {
            this.id = ++lastId;
            this.owner = owner;
            this.task = task;
            this.sync = sync;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }

    private final List<CraftTask> tasks = new ArrayList<CraftTask>();
    private int lastId = 0;
    private long currentTick = 0;

    private BukkitTask schedule(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        // Null and disabled plugins both throw IllegalArgumentException here; the server rejects
        // null with its own message and throws IllegalPluginAccessException for a disabled plugin.
        if (plugin == null || !plugin.isEnabled()) {
            throw new IllegalArgumentException("Plugin attempted to register task while disabled");
        }
        CraftTask craftTask = new CraftTask(plugin, task, sync, delay, period);
        tasks.add(craftTask);
        return craftTask;
    }

    /**
     * Runs one tick: each task due in it, in the order they were scheduled. What they schedule runs
     * in a later tick.
     */
    public void mainThreadHeartbeat() {
        currentTick++;
        for (CraftTask task : new ArrayList<CraftTask>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.task.run();
            } catch (Throwable t) {
                task.owner.getLogger().log(java.util.logging.Level.WARNING, "Task #" + task.id + " for " + task.owner.getName() + " generated an exception", t);
            }
        }
    }

    public int getPendingTaskCount() {
        return tasks.size();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period gives a task that repeats each tick here, as in the asynchronous
        // timer; the server turns a period below -1 into -1, which runs once.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void cancelTask(int taskId) {
        for (CraftTask task : new ArrayList<CraftTask>(tasks)) {
            if (task.id == taskId) {
                task.cancelled = true;
                tasks.remove(task);
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (CraftTask task : new ArrayList<CraftTask>(tasks)) {
            if (task.owner == plugin) {
                cancelTask(task.id);
            }
        }
    }
}
