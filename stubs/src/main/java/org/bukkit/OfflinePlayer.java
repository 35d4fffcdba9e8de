// Stand-in for the Bukkit 1.12 API (org.bukkit.OfflinePlayer): a declaration.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    Player getPlayer();
}
