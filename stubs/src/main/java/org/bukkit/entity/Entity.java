// Stand-in for the Bukkit 1.12 API (org.bukkit.entity.Entity): a declaration.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
    Location getLocation();
}
