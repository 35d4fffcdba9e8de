// Stand-in for the Bukkit 1.12 API (org.bukkit.event.inventory.InventoryAction).
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    MOVE_TO_OTHER_INVENTORY,
    COLLECT_TO_CURSOR
}
