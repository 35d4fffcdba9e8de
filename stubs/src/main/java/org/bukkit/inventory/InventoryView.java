// Stand-in for the Bukkit 1.12 API (org.bukkit.inventory.InventoryView): the open menu above the
// player's own inventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    /**
     * Raw slots past the top inventory are the player's: 27 storage slots, then the hotbar.
     */
    public int convertSlot(int rawSlot) {
        int numInTop = getTopInventory().getSize();
        if (rawSlot < numInTop) {
            return rawSlot;
        }
        int slot = rawSlot - numInTop;
        return slot >= 27 ? slot - 27 : slot + 9;
    }
}
