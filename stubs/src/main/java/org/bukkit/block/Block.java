// Stand-in for the Bukkit 1.12 API (org.bukkit.block.Block): a declaration.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();
}
