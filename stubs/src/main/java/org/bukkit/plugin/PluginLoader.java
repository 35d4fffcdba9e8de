// Stand-in for the Bukkit 1.12 API (org.bukkit.plugin.PluginLoader): a declaration.
package org.bukkit.plugin;

public interface PluginLoader {
    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);
}
