// Stand-in for the Bukkit 1.12 API (org.bukkit.inventory.InventoryHolder): a declaration.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
