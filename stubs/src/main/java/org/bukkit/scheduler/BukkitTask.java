// Stand-in for the Bukkit 1.12 API (org.bukkit.scheduler.BukkitTask): a declaration.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();

    Plugin getOwner();

    boolean isSync();

    void cancel();
}
