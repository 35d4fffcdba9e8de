// Stand-in for the Bukkit 1.12 API (org.bukkit.World): a declaration.
package org.bukkit;

public interface World {
    String getName();
}
