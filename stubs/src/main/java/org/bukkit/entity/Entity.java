// Stand-in for the Bukkit 1.12 API (org.bukkit.entity.Entity): a declaration.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();

    World getWorld();
}
